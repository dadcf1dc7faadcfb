/*
 * Carries a store product's four strings unchanged; the price is text as the store gave it, not a
 * number, so no currency math happens here.
 */
package com.belnevel.symphony;

/**
 * A product's details from the store, for the engine.
 */
public class ProductInfo
{
	private String mProductId;
	private String mPrice;
	private String mName;
	private String mDesc;

	public ProductInfo(String productId, String price, String name, String desc)
	{
		mProductId = productId;
		mPrice = price;
		mName = name;
		mDesc = desc;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getName()
	{
		return mName;
	}

	public String getDesc()
	{
		return mDesc;
	}
}
