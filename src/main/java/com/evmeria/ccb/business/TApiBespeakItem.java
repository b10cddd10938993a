/*
 * Plain data holder for one bespeak record exchanged through the API, with every text field
 * starting as an empty string rather than null.
 */
package com.evmeria.ccb.business;

public class TApiBespeakItem {
	public int id = 0;
	public String username = ""; 
	public String pctcode = ""; 
	public String pcttype = ""; 
	public String pctname = "";
	public String customtype = "";
	public String sitecode = "";
	public String remark = "";   
	public String status = "";   
	public String ordertime = "";     
}
