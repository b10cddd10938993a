/*
 * Holds one comment's score, mobile number, text, average and time, all kept as strings.
 */
package com.evmeria.ccb.business;

public class TCommentItem {

	public String score = "";
	public String mobile = "";
	public String content = "";
	public String average = "";
	public String time = "";
}
