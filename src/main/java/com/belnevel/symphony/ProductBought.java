/*
 * Holds one purchase as six plain strings, set once by the constructor and only read back through
 * getters. Nothing here parses purchaseData or checks dataSignature; the two travel on exactly as
 * the constructor got them.
 */
package com.belnevel.symphony;

/**
 * A completed purchase, handed to the engine through SymphonyActivity.getProductBoughtAndRemove.
 * The engine checks the data and its signature.
 */
public class ProductBought
{
	private String mProductId;
	private String mOrderId;
	private String mToken;
	private String mDeveloperPayload;
	private String mPurchaseData;
	private String mDataSignature;

	/**
	 * Arguments are stored as given, nulls included; all six are strings, so the compiler can't
	 * catch two swapped arguments.
	 */
	public ProductBought(String productId, String orderId, String token, String developerPayload, String purchaseData, String dataSignature)
	{
		mProductId = productId;
		mOrderId = orderId;
		mToken = token;
		mDeveloperPayload = developerPayload;
		mPurchaseData = purchaseData;
		mDataSignature = dataSignature;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getPurchaseData()
	{
		return mPurchaseData;
	}

	public String getDataSignature()
	{
		return mDataSignature;
	}
}
