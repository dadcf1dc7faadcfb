package com.belnevel.symphony;

/**
 * Response codes of the in-app billing service, API version 3.
 */
public class InAppStoreConstants
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	// Descriptions of the codes 0..8, by code.
	private static final String[] RESPONSE_DESCS = {
		"0:OK",
		"1:User Canceled",
		"2:Service Unavailable",
		"3:Billing Unavailable",
		"4:Item unavailable",
		"5:Developer Error",
		"6:Error",
		"7:Item Already Owned",
		"8:Item not owned"
	};

	static public String getResponseDesc(int code)
	{
		// The array is indexed by code, so its entries must stay in code order; 12, say, gives
		// "12:Unknown".
		if(code >= 0 && code < RESPONSE_DESCS.length)
			return RESPONSE_DESCS[code];
		return code + ":Unknown";
	}
}
