/*
 * Phone-number format check with a regular expression.
 */
package cn.nortedex.common.util;

/**
 * 正则校验
 */
public class RegularUtils {

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean checkPhoneNumber(String phone) {
		// A null input gives false.
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
