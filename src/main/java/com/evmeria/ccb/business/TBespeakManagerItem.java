/*
 * Holds a manager id and name. Both fields are package-private, unlike the public fields of the
 * sibling holders.
 */
package com.evmeria.ccb.business;

public class TBespeakManagerItem{
	String managerid = "";
	String name = "";
}
