/*
 * Holds one char constant, the multiplication sign, written as a Unicode escape.
 */
package cn.nortedex.user.constants;

public class Symbol {

    /**
     * 乘号
     */
    public static final char MULTIPLE_SIGN = '\u00D7';
}
