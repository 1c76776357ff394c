package com.ralverio.companionutil.web;

/**
 * Account record parsed from the account endpoint's response.
 * 
 */
public class CompanionUtilAccount implements Cloneable {
	public String accountId = null;
	public String mAccountId = null;
	public String onlineId = null;
	public String region = null;
	public String language = null;
	public String accountName = null;
	public boolean ps4Available = false;
	public String originalJson = null;

	/**
	 * Returns a copy of the member values.
	 * 
	 * @return the copied CompanionUtilAccount
	 */
	public CompanionUtilAccount copy() {
		try {
			// A shallow copy, which is enough because every field is a String or a boolean.
			return (CompanionUtilAccount) super.clone();
		} catch (CloneNotSupportedException e) {
			// unexpected
		}
		// Reached only if clone throws, which implementing Cloneable rules out.
		return null;
	}
}
