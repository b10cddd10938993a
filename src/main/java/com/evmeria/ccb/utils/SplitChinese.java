package com.evmeria.ccb.utils;

import java.nio.charset.Charset;

/**
 * 按 UTF-8 字节数截取字符串, 不截断任何字符.
 */
public class SplitChinese {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** str 的最长前缀, 其 UTF-8 编码不超过 maxBytes 字节. */
	public static String splitString(String str, int maxBytes) {
		int bytes = 0;
		int end = 0;
		while (end < str.length()) {
			// Steps by code point, so a surrogate pair is measured and kept or dropped as one
			// character. With maxBytes 4, "中文" keeps "中", since each character takes 3 bytes; a
			// maxBytes of 0 or less returns "".
			int next = str.offsetByCodePoints(end, 1);
			bytes += str.substring(end, next).getBytes(UTF8).length;
			if (bytes > maxBytes) {
				break;
			}
			end = next;
		}
		return str.substring(0, end);
	}
}
