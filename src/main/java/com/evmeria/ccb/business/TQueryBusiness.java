/*
 * Serializable holder for a branch number, a business type, and customer total and finished
 * counts, all kept as strings.
 */
package com.evmeria.ccb.business;

import java.io.Serializable;

public class TQueryBusiness implements Serializable {

	private static final long serialVersionUID = 1L;
	public String branchNo    = "";
	public String businessType    = "";
	public String custTotal   = "";
	public String custFinish   = "";
		
}
