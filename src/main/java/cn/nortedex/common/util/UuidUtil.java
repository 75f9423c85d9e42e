/*
 * Builds 8-character random ids from a random UUID.
 */
package cn.nortedex.common.util;

import java.util.UUID;

/**
 * 短 UUID
 */
public class UuidUtil {

	private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/**
	 * 8 位短 UUID：把 32 位 UUID 每 4 位十六进制映射为一个字符
	 */
	public static String generateShortUuid() {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Each 4-digit hex group ranges from 0 to 65535 and is reduced modulo 62 to pick one
			// of CHARS. For example, group 00ff is 255, and 255 % 62 = 7 gives 'h'.
			int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
			sb.append(CHARS[x % CHARS.length]);
		}
		return sb.toString();
	}
}
