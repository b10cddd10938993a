/*
 * Generic id and name pair, used as the list element of TAreaItem and TClassItem.
 */
package com.evmeria.ccb.business;

public class TIdName {
	public String id = "";
	public String name = "";
}
