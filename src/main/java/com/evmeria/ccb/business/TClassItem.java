/*
 * Pairs a class id and name with a list of TIdName entries. toString lists all three for logging.
 */
package com.evmeria.ccb.business;

import java.util.ArrayList;

public class TClassItem {

	public String classid = "";
	public String classname = "";
	public ArrayList<TIdName> mlist = new ArrayList<TIdName>();
	
	public String toString()
	{
		return "TClassItem [calssid=" + classid + ", classname=" + classname
				+ ", mlist=" + mlist + "]";
	}
}
