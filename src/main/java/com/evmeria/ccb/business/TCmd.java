/*
 * Integer command codes, one for each request the client can make. Each value is distinct. In the
 * service block every group starts at a multiple of ten (100, 110, 120 and so on up to 160), and
 * gaps are left between groups.
 */
package com.evmeria.ccb.business;

public class TCmd {

	/**
	 * The SMS request sits at 99, just below the block that starts at login.
	 */
	public static final int SERVICE_GETSMS = 99;
	
	public static final int SERVICE_LOGIN = 100;
	public static final int SERVICE_REGISTER = 101;
	public static final int SERVICE_CHECKBESPEAK = 110;
	public static final int SERVICE_GETBESPEAKSITE = 111;
	public static final int SERVICE_SENDBESPEAK = 112;
	public static final int SERVICE_CANCELBESPEAK = 113;
	public static final int SERVICE_GETSERVICEPRICE = 120;
	public static final int SERVICE_GETMANAGER = 121;
	public static final int SERVICE_GETNEWS = 122;
	public static final int SERVICE_GETDISCOUNT = 130;
	public static final int SERVICE_SEARCHDISCOUNT = 131;
	public static final int SERVICE_GETZONE = 140;
	public static final int SERVICE_LIFESERVICE = 150;
	public static final int SERVICE_CREDITSERVICE = 151;
	public static final int SERVICE_APPLYCREDIT = 152; //I'm interested
	public static final int SERVICE_APPLYE = 160;
	public static final int SERVICE_GETCOMMENT = 161;
	public static final int SERVICE_SENDCOMMENT = 162;
	public static final int SERVICE_CHECKVERSION = 163;
	public static final int SERVICE_FEEDBACK = 164;
	
	/**
	 * API commands form their own block, starting at 180.
	 */
	public static final int API_BESPEAK = 180;
	public static final int API_CANCEL = 181;
	public static final int API_RECORD = 182;
	public static final int API_METAL = 183;	
}
