/*
 * Integer result codes for request outcomes. Zero means success and 1 means nothing was found.
 * Negative codes report server, login, account, comment and bespeak failures. The 700 to 717 band
 * covers connection and transport states, and it also holds non-error states such as connected or
 * sending, so not every nonzero code is a failure.
 */
package com.evmeria.ccb.business;

public class TResult {
	public static final int ERR_OK = 0;
	/**
	 * The positive value 1 keeps an empty result apart from real errors, which are negative.
	 */
	public static final int ERR_NOTHING = 1;
	public static final int ERR_SERVER = -1;
	public static final int ERR_NEEDLOGIN = -2;
	public static final int ERR_VERSION = -3;
	public static final int ERR_SERVICENO = -4;
	/**
	 * Account and user-action errors start at -10, leaving a gap after -4.
	 */
	public static final int ERR_USERNAMEPWD = -10;
	public static final int ERR_USERDISABLED = -13;
    public static final int ERR_REPEATLIKE = -14;
    public static final int ERR_COMMENT = -15;
    public static final int ERR_CANCELBESPEAK = -16;
    public static final int ERR_MOBILEVERIFY = -17;
    public static final int ERR_USERNAMEEXISTS = -18;
    public static final int ERR_SIGNUP = -19;
    public static final int ERR_FAILCOMMENT = -20;
    public static final int ERR_FAILBESPEAK = -21;
	/**
	 * Codes from -99 downward form a separate block, well apart from the -1 to -21 range.
	 */
	public static final int ERR_UNKNOWN          = -99;
	public static final int ERR_FILEOPEN          = -100;
	public static final int ERR_DATA          = -101;
	public static final int ERR_PROTOCOL          = -102;
	public static final int ERR_PARSE          = -103;
	
    /**
     * Transport codes are positive and start at 700, so they never collide with 0, 1 or any of the
     * negative codes above.
     */
    public static final int ERR_CONN_REFUSED = 700;
    public static final int ERR_HOST_CLOSED = 701;
    public static final int ERR_HOST_NO_FOUND = 702;
    public static final int ERR_SOCKET_TIMEOUT = 703;
    public static final int ERR_ERROR = 704;
    public static final int ERR_NOT_CONNECTED = 705; //没有连接，
    public static final int ERR_SENDING = 706; //正在发送
    public static final int ERR_RECVING = 707;
    public static final int ERR_CONNECTED = 708; //已连接
    public static final int ERR_WRONG_PARAM = 709; //参数错误
    public static final int ERR_PART = 710; //部分的
    public static final int ERR_INITIALIZE = 711; //初始错误
    public static final int ERR_WRONG_RSP = 712; //返回不正确的数据
    public static final int ERR_NOT_REQ = 713;
    public static final int ERR_RECV_FAILED = 714;
    public static final int ERR_TIMEOUT = 715;//超时
    public static final int ERR_ACCEPT = 716; //接受错误
    public static final int ERR_CONN_CLOSED = 717; //连接关闭
}
