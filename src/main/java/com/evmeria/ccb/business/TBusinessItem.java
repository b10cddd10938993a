/*
 * Serializable data holder describing one business entry, with text details, discount and range
 * fields, images and a map position. Most values are strings defaulting to empty; only distance
 * and the two coordinates are numeric.
 */
package com.evmeria.ccb.business;

import java.io.Serializable;

public class TBusinessItem implements Serializable {

	/**
	 * A fixed version id keeps serialized instances compatible while the field layout stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String id = "";
    public String name = "";
    public String branchname = "";//分行信息
    public String introduce = "";
    public String contact = "";
    public String address = ""; 
    public String range = "";
    public String rangediscount = ""; 
    public String ratediscount = "";
    public String rangestart = "";
    public String rangeend = "";
    public String discount = "";
    public String end = "";
    public String image = "";
    public String thumb = "";
    /**
     * Integer distance that stays zero until assigned.
     */
    public int distance = 0;  
    public String remark = "";
    public String zone = "";
    public String score = "";
    public String price = "";
    public String commentcount = "";
    public String apply = ""; //参与活动
    /**
     * Coordinates are stored as float and start at zero, so an unset position reads as 0,0.
     */
    public float longitude = 0; 
    public float latitude = 0;

}
