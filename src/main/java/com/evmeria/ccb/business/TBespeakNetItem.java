/*
 * Holds one netid and netname pair, both starting as empty strings.
 */
package com.evmeria.ccb.business;

public class TBespeakNetItem {
	public String netid = "";
	public String netname = "";
}
