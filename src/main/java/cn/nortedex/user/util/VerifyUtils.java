/*
 * Basic format checks for phone numbers and nicknames, each returning a boolean.
 */
package cn.nortedex.user.util;

/**
 * ClassName: VerifyUtils
 * Description: 校验工具类
 */
public class VerifyUtils {

    /**
     * 验证手机号码是否正确
     */
    public static boolean verifyPhoneNumber(String phoneNumberString) {

        // Only a length of 11 and a leading "1" are checked; the other characters are not tested.
        if (phoneNumberString != null && phoneNumberString.length() == 11 &&
                phoneNumberString.startsWith("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证昵称是否正确
     */
    public static boolean verifyNewName(String newName) {
        // Accepts 2 to 16 characters, so "a" fails and "ab" passes; a null name throws
        // NullPointerException.
        if (!newName.isEmpty() && newName.length() > 1 && newName.length() < 17) {
            return true;
        } else {
            return false;
        }
    }
}
