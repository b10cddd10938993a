/*
 * Encrypts a parameter string through one shared static eSafeLib and URL-encodes the result for
 * use in OutletsSafeLib.
 */
package com.symetor.ebs.outlests.safeLib;

import CCB.NETBANK.SAFE.eSafeLib;

import android.content.Context;

import java.net.URLEncoder;

/**
 * @function 对URI明码加密
 *
 */

public class SecUtil {
	private static String tag = "SecUtil";
	public static boolean isSafe;
	private static eSafeLib esafelib;
		
	/**
	 * Replaces the shared instance with one bound to the given context.
	 */
	public static void validateSign(Context content) {
		esafelib = new eSafeLib(content);
	}
	
	public static String encrypt(String paramsStr,Context context)
	{
		// Creates the instance on first use. verify() then runs on every call and sets the static
		// flag, showing the exit dialog on failure. The static getEncryptString below is not gated
		// by that flag.
		if(esafelib==null){
			esafelib = new eSafeLib(context);
		}
		esafelib.verify();
		String paramsEncrypt = "";
		//加密之前信息
		byte[] info = paramsStr.getBytes();
		//密码控件加密
		paramsEncrypt = eSafeLib.getEncryptString(info);
		// A "fail" result passes through encoding unchanged; the one-argument encode uses the
		// platform default charset.
		paramsEncrypt = URLEncoder.encode(paramsEncrypt);
		if(!paramsEncrypt.equals("fail") && !paramsEncrypt.equals("error"))
		{
		}
		return paramsEncrypt;
	}
	
}
