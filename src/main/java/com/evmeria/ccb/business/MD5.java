package com.evmeria.ccb.business;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 以小写十六进制字符串返回; 下载文件以它命名.
 */
public class MD5 {
	public static String strMD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits: byte -1 becomes 255 and prints as ff, and 10 prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path should not occur; the exception
			// is rethrown unchecked so callers need not catch it.
			throw new IllegalStateException(e);
		}
	}
}
