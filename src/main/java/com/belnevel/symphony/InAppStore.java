/*
 * Wraps the in-app billing service (API version 3) for a SymphonyActivity. create binds to the
 * service and the connection callbacks fill mService; isStoreEnabled, fetchProductInfo, buyProduct
 * and restoreProducts then call through it. Binding is asynchronous, so mIsCreated stays false
 * until a connection callback runs, and the query methods report false or throw before then.
 * destroy unbinds and resets the connection state, and create calls it first so a repeated create
 * doesn't leave an older binding behind. Failures surface as InAppException carrying a response
 * description, or as RemoteException from the service.
 */
package com.belnevel.symphony;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppStore
{
	/**
	 * Product type passed to every billing call in this class.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	
	// Fetch details for multiple products
	public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	/**
	 * Bundle key under which getSkuDetails expects the list of product ids.
	 */
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	
	public InAppStore(SymphonyActivity currentActivity)
	{
		mActivity = currentActivity;
	}
	
	/**
	 * Must run before any query. The service becomes usable only once onServiceConnected fires in
	 * a later callback.
	 */
	public void create()
	{
		destroy();

	    Log.d(LOG_TAG, "create 1");
		// Create connection for the specified service on Google Play for this application and activity
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				Log.d(LOG_TAG, "Service Off");
				synchronized (this)
				{
					// A disconnect still counts as created but clears mService, so queries fail
					// with "Service is not available" rather than "not created".
					mIsCreated = true;
					mService = null;
				}
			}
	
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				Log.d(LOG_TAG, "Service On");
				synchronized (this)
				{
					mIsCreated = true;
					// Converts the raw binder into the billing interface. If the conversion yields
					// nothing, mService stays null and the store reports as unavailable.
					mService = IInAppBillingService.Stub.asInterface(service);
					if (mService != null)
					{
						Log.d(LOG_TAG, "Service OK");
					}
					else
					{
						Log.d(LOG_TAG, "Service Error");
					}
				}
			}
		};

		Log.d(LOG_TAG, "create 2");
		// try to create connection
		mActivity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
		Log.d(LOG_TAG, "create 3");
	}

	public boolean isStoreEnabled()
	{
		// if at the moment store service is turned off
		synchronized (this)
		{
			if (mIsCreated == false)
			{
				return false;
			}
		}

		// Copied into a local so a disconnect that clears mService between the check and the call
		// can't cause a null dereference.
		IInAppBillingService service = mService;
		if (service == null)
		{
			return false;
		}

		try
		{
			// Any response other than OK, including an unsupported one, counts as disabled.
			int response = service.isBillingSupported(3, mActivity.getPackageName(), ITEM_TYPE_INAPP);
			return (response == InAppStoreConstants.BILLING_RESPONSE_RESULT_OK);
		}
		catch (RemoteException e)
		{
			return false;
		}
	}

	public ProductInfo fetchProductInfo(String productId) throws RemoteException, InAppException
	{
		Log.d(LOG_TAG, "fetchProductInfo 1");
		synchronized (this)
		{
			if (mIsCreated == false)
			{
				throw new InAppException("Service is not created");
			}
		}
		
		if (mService == null)
		{
			throw new InAppException("Service is not available");
		}

		ArrayList<String> skuList = new ArrayList<String>();
		// Asks for a single id. The reply can still hold several entries, so each entry is matched
		// by productId below.
		skuList.add(productId);
		
		Log.d(LOG_TAG, "fetchProductInfo 2");
		
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		
		Log.d(LOG_TAG, "fetchProductInfo 3");
		
		Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		
		Log.d(LOG_TAG, "fetchProductInfo 4");
		
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response != InAppStoreConstants.BILLING_RESPONSE_RESULT_OK)
		{
			String error = String.format("Bad response %s", InAppStoreConstants.getResponseDesc(response));
		    Log.d(LOG_TAG, error);
			throw new InAppException(error);
		}
		
		Log.d(LOG_TAG, "fetchProductInfo 5");
		
		boolean found = false;
		String price = "";
		String name = "";
		String desc = "";
		
		ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		
		// Each entry is a JSON string with productId, price, title and description. The first
		// entry with a matching productId is used, and any parse failure aborts the whole lookup.
		for (String thisResponse : responseList)
		{
			try
			{
				JSONObject object = new JSONObject(thisResponse);
				String sku = object.getString("productId");

			    if (sku.equals(productId) == false)
			    {
			    	continue;
			    }

				String tempPrice = object.getString("price");
				String tempName = object.getString("title");
				String tempDesc = object.getString("description");

			    found = true;
			    price = tempPrice;
			    name = tempName;
			    desc = tempDesc;
			    break;
			}
			catch (JSONException e)
			{
				throw new InAppException("Bad JSON format");
			}			
		}
		
		Log.d(LOG_TAG, "fetchProductInfo 6");
		
		// Reached when the response is OK but no entry matched the id.
		if (found == false)
		{
			throw new InAppException("No product with such id: " + productId);
		}
		
		Log.d(LOG_TAG, "fetchProductInfo 7");
		
		Log.d(LOG_TAG, productId);
		Log.d(LOG_TAG, price);
		Log.d(LOG_TAG, name);
		Log.d(LOG_TAG, desc);
	    return new ProductInfo(productId, price, name, desc);
	}
	
	public boolean buyProduct(String productId, int requestCode, String developerPayload) throws RemoteException,
																								  IntentSender.SendIntentException,
																								  InAppException
	{
	    Log.d(LOG_TAG, "buyProduct 1");
		synchronized (this)
		{
			if (mIsCreated == false)
			{
				throw new InAppException("Service is not created");
			}
		}
		
		if (mService == null)
		{
			throw new InAppException("Service is not available");
		}
		
	    Log.d(LOG_TAG, "buyProduct 2");
		Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(), productId, ITEM_TYPE_INAPP, developerPayload);
		
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// An already owned item returns true without starting a purchase flow. A false return
		// means the flow was launched and its outcome arrives later, through the activity result
		// for requestCode.
		if (response == InAppStoreConstants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
		{
			return true;
		}
		if (response != InAppStoreConstants.BILLING_RESPONSE_RESULT_OK)
		{
			String error = String.format("Bad response %s", InAppStoreConstants.getResponseDesc(response));
		    Log.d(LOG_TAG, error);
			throw new InAppException(error);
		}
	    Log.d(LOG_TAG, "buyProduct 3");
		
		// The pending intent opens the store's purchase screen; all flag arguments below are zero.
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		int flagsMask = 0;
		int flagsValues = 0;
		int extraFlags = 0;
		
		// requestCode is also the key under which the product id and payload are recorded just
		// after this call.
		mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(flagsMask).intValue(), Integer.valueOf(flagsValues).intValue(), Integer.valueOf(extraFlags).intValue());
		
	    Log.d(LOG_TAG, "buyProduct 4");
	    
		// remember that this request has been executed
	    mActivity.AddBuyingProduct(requestCode, new BuyingProduct(productId, developerPayload));
		
	    Log.d(LOG_TAG, "buyProduct 5");
	    
		return false;
	}
	
	/**
	 * Collects the ids of every owned in-app item, paging with the continuation token until the
	 * service returns none.
	 */
	public ArrayList<String> restoreProducts() throws RemoteException, IntentSender.SendIntentException, InAppException
	{
	    Log.d(LOG_TAG, "restoreProducts 1");
		synchronized (this)
		{
			if (mIsCreated == false)
			{
				throw new InAppException("Service is not created");
			}
		}
		
	    Log.d(LOG_TAG, "restoreProducts 2");
		ArrayList<String> ids = new ArrayList<String>();
		// A null token requests the first page.
		String continuationToken = null;
		
		for (;;)
		{
			Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			
		    Log.d(LOG_TAG, "restoreProducts 3");
			
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != InAppStoreConstants.BILLING_RESPONSE_RESULT_OK)
			{
				String error = String.format("Bad response %s", InAppStoreConstants.getResponseDesc(response));
			    Log.d(LOG_TAG, error);
				throw new InAppException(error);
			}
			
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			// A non-null token means more owned items remain, and it is passed to the next
			// getPurchases call.
			continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			 
			// Ids from all pages build up in order: 3 on the first page and 2 on the second give a
			// list of 5.
			for (int i = 0; i < ownedSkus.size(); ++i)
			{
			    Log.d(LOG_TAG, ownedSkus.get(i));
				ids.add(ownedSkus.get(i));
			}
			 
			if (continuationToken == null)
			{
				break;
			}
		}
		
	    Log.d(LOG_TAG, "restoreProducts 4");
		return ids;
	}
	
	/**
	 * Unbinds only when a connection exists. The fields are reset in every case, so later queries
	 * fail with "Service is not created".
	 */
	public void destroy()
	{
	    Log.d(LOG_TAG, "destroy 1");
		synchronized (this)
		{
			if (mServiceConn != null)
			{
				mActivity.unbindService(mServiceConn);
			}
			mServiceConn = null;
			mService = null;
			mIsCreated = false;
		}
	    Log.d(LOG_TAG, "destroy 2");
	}
	
    /**
     * Connection handle, kept so destroy can unbind it.
     */
    private ServiceConnection mServiceConn = null;
	private SymphonyActivity mActivity = null;
	/**
	 * Set by either connection callback and cleared by destroy; each public query method checks it
	 * first.
	 */
	private boolean mIsCreated = false;
    private IInAppBillingService mService = null;
    
    private static final String LOG_TAG = "SymphonyJava";
}
