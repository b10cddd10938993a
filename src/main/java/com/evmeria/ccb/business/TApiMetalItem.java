/*
 * Plain data holder for one metal product entry. Numeric-looking values such as purity, weight and
 * price are kept as strings, and an unset picture slot stays empty.
 */
package com.evmeria.ccb.business;

public class TApiMetalItem{
	public int id = 0;
	public String pctname = "";   
	public String pctcode = ""; 
	public String pcttype = ""; 
	public String intro   = ""; 
	public String purity = "";  
	public String weight = "";  
	public String price = "";   
	public String label = "";
	public String customlabel = "";
	public String picpath1 = "";  
	public String picpath2 = "";   
	public String picpath3 = "";     
}
