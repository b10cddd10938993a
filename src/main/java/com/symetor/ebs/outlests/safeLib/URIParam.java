/*
 * Holds one parameter definition of a transaction: key, description, default value and a
 * RequiredFields marker. OutletsSafeLib compares the marker ignoring case: "YES" makes a value
 * required, and "HIDDEN" on the M_SIGN key makes it the list of fields to sign.
 */
package com.symetor.ebs.outlests.safeLib;

public class URIParam {
	private String Key; 
	private String Description;
	private String Default;
	private String RequiredFields;

	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getDefault() {
		return Default;
	}
	public void setDefault(String defaultValue) {
		this.Default = defaultValue;
	}
	/**
	 * Any value other than "YES" or "HIDDEN" means the parameter is neither checked for presence
	 * nor used for signing.
	 */
	public String getRequiredFields() {
		return RequiredFields;
	}
	public void setRequiredFields(String requiredFields) {
		RequiredFields = requiredFields;
	}
	@Override
	public String toString() {
		return "URIParam [Key=" + Key + ", Description=" + Description
				+ ", Default=" + Default + ", RequiredFields="
				+ RequiredFields + "]";
	}
	public URIParam(String key, String description, String defaultValue,
			String requiredFields) {
		super();
		this.Key = key;
		this.Description = description;
		this.Default = defaultValue;
		this.RequiredFields = requiredFields;
	}
	/**
	 * Leaves every field null. A null marker matches neither branch in OutletsSafeLib, because
	 * equalsIgnoreCase on a literal returns false for null.
	 */
	public URIParam(){
		
	}

}
