/*
 * Declares five title style constants, with names only and no fields or behaviour.
 */
package cn.nortedex.common.style;

public enum TitleStyle {
    NEITHER,
    LEFT,
    RIGHT,
    BOTH,
    REFUND
}
