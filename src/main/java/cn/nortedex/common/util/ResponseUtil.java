/*
 * String cleanup for server and push responses.
 */
package cn.nortedex.common.util;

/**
 * 服务器/推送返回字符串处理
 */
public class ResponseUtil {

	/**
	 * 去掉 JSON 外层多余的引号并还原转义的引号，例如 "{\"a\":\"b\"}" 变为 {"a":"b"}
	 */
	public static String quotationMarkFilter(String str) {
		if (str == null) {
			return null;
		}
		String result = str.trim();
		// The length > 1 check keeps a lone quote character from being cut to nothing.
		if (result.length() > 1 && result.startsWith("\"") && result.endsWith("\"")) {
			result = result.substring(1, result.length() - 1);
		}
		// Unescaping runs whether or not outer quotes were removed.
		return result.replace("\\\"", "\"");
	}
}
