/*
 * Pairs an area id and name with a list of TIdName entries. toString joins the id, the name and
 * the list's own string form for logging.
 */
package com.evmeria.ccb.business;

import java.util.ArrayList;

public class TAreaItem {
	public String areaid = "";
	public String areaname = "";
	public ArrayList<TIdName> mlist = new ArrayList<TIdName>();
	
	public String toString()
	{
		return "TAreaItem [areaid=" + areaid + ", areaname=" + areaname
				+ ", mlist=" + mlist + "]";
	}
}
