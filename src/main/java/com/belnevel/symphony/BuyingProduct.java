package com.belnevel.symphony;

/**
 * A purchase that has been started and waits for its result, keyed by its request code.
 */
public class BuyingProduct
{
	private String mProductId;
	private String mDeveloperPayload;

	/**
	 * Both values are stored as given, without checks; either may be null.
	 */
	public BuyingProduct(String productId, String developerPayload)
	{
		mProductId = productId;
		mDeveloperPayload = developerPayload;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
