/*
 * Serializable holder for one network site row, with flags, area, map ids, x and y coordinates
 * kept as strings, names, business name and aum.
 */
package com.evmeria.ccb.business;

import java.io.Serializable;

public class TQueryList implements Serializable{
	public String netFlag = "";
	public String netArea = "";
	public String bankMapId = "";
	public String bankObjId = "";
	public String xCoordinate = "";
	public String yCoordinate = "";		
	public String netId = "";
	public String netName = "";
	public String netDcc = "";
	public String businessName = "";
	public String aum = ""; //cunkuan 存款	
	/**
	 * The field is a double initialised from a float literal, so it starts at 0.0.
	 */
	public double distance = 0.0f;
}
