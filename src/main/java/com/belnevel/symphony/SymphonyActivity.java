/*
 * Base activity that counts how many instances are resumed, which OSNotifications reads to choose
 * between posting notifications and sending intents directly, and remembers the most recently
 * created instance. It also turns in-app purchase results into records that callers poll: the
 * caller registers a request code with AddBuyingProduct, and onActivityResult checks that map
 * first, storing either a ProductBought or a failed product id. Other results go to the
 * superclass, the active Facebook session, and any mail composer waiting on
 * MailComposer.REQUEST_CODE.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.InputQueue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class SymphonyActivity extends BaseActivity
{
    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Set by startWaitingMailComposerResult and cleared once its result arrives, so only one
     * composer waits at a time.
     */
    private MailComposer mMailComposer = null;
    private InputQueue mInputQueue = null;
    
    // A map for requests used to buy a product.
    // The key is the request code and the value is the product to buy.
    private Map<Integer, BuyingProduct> mBuyingRequests = new TreeMap<Integer, BuyingProduct>();
    // An array for all the bought products.
    private ArrayList<ProductBought> mBoughtProducts = new ArrayList<ProductBought>();
    /**
     * Product ids of purchases that failed, read back newest first by getBuyingFailedAndRemove.
     */
    private ArrayList<String> mBuyingFailed = new ArrayList<String>();
    
    /**
     * Shared by all instances: it rises in onResume and falls in onPause, so 0 means none is in
     * the foreground.
     */
    static private int mNumRunnigActivities = 0;
    static private SymphonyActivity mLastCreatedActivity = null;
    
    /**
     * Permits every operation, such as disk or network access, on any thread for the whole process
     * once this class loads.
     */
    static
    {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    
	public View getGLView()
	{
		return null;
	}

	public View getVideoView()
	{
		return null;
	}

	public ViewGroup getMainLayout()
	{
		return null;
	}

	public void onEditTextUnfocused()
	{
	}

	public void onEditTextRemoved()
	{
	}
    
    /**
     * Must be called before the purchase flow starts, using the request code that flow will return
     * with; registering the same code again replaces the earlier product.
     */
    public void AddBuyingProduct(int requestCode, BuyingProduct product)
    {
        Log.d(LOG_TAG, String.format("AddBuyingProduct with request %d", requestCode));
        Log.d(LOG_TAG, String.format("AddBuyingProduct with developerPayload %s", product.getDeveloperPayload()));
        mBuyingRequests.put(new Integer(requestCode), product);
    }

    int getNumProductsBought()
    {
        return mBoughtProducts.size();
    }
    
    /**
     * Returns the most recent purchase first, or null when none is left, so callers can loop until
     * null.
     */
    public ProductBought getProductBoughtAndRemove()
    {
        if(mBoughtProducts.size() == 0)
            return null;
        return mBoughtProducts.remove(mBoughtProducts.size() - 1);
    }
    
    int getNumBuyingsFailed()
    {
        return mBuyingFailed.size();
    }
    
    public String getBuyingFailedAndRemove()
    {
        if(mBuyingFailed.size() == 0)
            return null;
        return mBuyingFailed.remove(mBuyingFailed.size() - 1);
    }
    
    public void startWaitingMailComposerResult(MailComposer mailComposer)
    {
        mMailComposer = mailComposer;
    }
    
    static public int getNumRunnigActivities()
    {
        return mNumRunnigActivities;
    }
    
    static public SymphonyActivity getLastCreated()
    {
        return mLastCreatedActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLastCreatedActivity = this;
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    
    /**
     * The count rises before notifications are cleared, so OSNotifications sees this activity as
     * running from this point on.
     */
    @Override
    protected void onResume()
    {
        mNumRunnigActivities++;
        OSNotifications.clearReceivedNotifications(this);
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        mNumRunnigActivities--;
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A registered purchase code is consumed here and never reaches the superclass or the
        // other handlers below.
        if(processIntentAsPurchase(requestCode, resultCode, data))
            return;
        
        super.onActivityResult(requestCode, resultCode, data);
        // A Facebook login answers through the active session.
        Session facebookSession = Session.getActiveSession();
        if(facebookSession != null)
            facebookSession.onActivityResult(this, requestCode, resultCode, data);
        // The composer is notified only if one is waiting, and is cleared so a later result with
        // the same code does not call it twice.
        if(requestCode == MailComposer.REQUEST_CODE)
        {
            if(mMailComposer != null)
            {
                mMailComposer.OnMailComposingFinished();
                mMailComposer = null;
            }
        }
    }

    /**
     * Returns false only when the request code was never registered. Otherwise it removes the
     * registration and records exactly one outcome, a ProductBought or the product id in
     * mBuyingFailed. Failures cover missing data, an unexpected response-code type, a non-zero
     * response, a result other than OK, missing purchase data or signature, invalid JSON, and a
     * developer payload mismatch.
     */
    private boolean processIntentAsPurchase(int requestCode, int resultCode, Intent data)
    {
        BuyingProduct product = mBuyingRequests.remove(new Integer(requestCode));
        if(product == null)
        {
            Log.d(LOG_TAG, "No request code!!!");
            return false;
        }
        else
        {
            Log.d(LOG_TAG, String.format("BuyingRequests size: %d", mBuyingRequests.size()));
            
            String productId = product.getProductId();
        
            if(data == null)
            {
                Log.d(LOG_TAG, "No data!!!");
                mBuyingFailed.add(productId);
                return true;
            }
            
            Log.d(LOG_TAG, String.format("Done for request code: %d", requestCode));
            int responseCode;
            try
            {
                responseCode = getResponseCodeFromIntent(data);
            }
            catch(RuntimeException e)
            {
                mBuyingFailed.add(productId);
                return true;
            }
            
            if(responseCode != 0)
            {
                Log.d(LOG_TAG, String.format("Bad response code: %s", InAppStoreConstants.getResponseDesc(responseCode)));
                mBuyingFailed.add(productId);
                return true;
            }
            else
            {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                
                Log.d(LOG_TAG, String.format("purchaseData received: %s", purchaseData != null));
                Log.d(LOG_TAG, String.format("dataSignature: %s", dataSignature));
                
                // responseCode is already known to be 0 here, so only the result code decides.
                if(resultCode == Activity.RESULT_OK && responseCode == 0)
                {
                    String orderId;
                    String developerPayload;
                    String token;
                    if(purchaseData == null || dataSignature == null)
                    {
                        Log.d(LOG_TAG, "Bad purchaseData or dataSignature");
                        mBuyingFailed.add(productId);
                        return true;
                    }
                    else
                    {
                        try
                        {
                            JSONObject o = new JSONObject(purchaseData);
                            orderId = o.optString("orderId");
                            developerPayload = o.optString("developerPayload");
                            // optString returns "" for a missing key, so orderId and
                            // developerPayload are never null; the token is taken from "token",
                            // falling back to "purchaseToken", then to "".
                            token = o.optString("token", o.optString("purchaseToken"));
                        }
                        catch (JSONException e)
                        {
                            mBuyingFailed.add(productId);
                            return true;
                        }
                        
                        // The payload must equal the one registered by AddBuyingProduct. Example:
                        // registered "abc" with no payload in the JSON compares "" with "abc" and
                        // counts as a failure.
                        if(!developerPayload.equals(product.getDeveloperPayload()))
                        {
                            mBuyingFailed.add(productId);
                            return true;
                        }
                    }
                    
                    mBoughtProducts.add(new ProductBought(productId, orderId, token, developerPayload, purchaseData, dataSignature));
                    
                    Log.d(LOG_TAG, "Product bought");
                    Log.d(LOG_TAG, "productId: " + productId);
                    Log.d(LOG_TAG, "orderId: " + orderId);
                    Log.d(LOG_TAG, "purchaseToken received: " + !token.isEmpty());
                    Log.d(LOG_TAG, "developerPayload: " + developerPayload);
                }
                else
                {
                    Log.d(LOG_TAG, "Bad result code and response code");
                    mBuyingFailed.add(productId);
                    return true;
                }
            }
        }
        return true;
    }
    
    // The response code may come as Integer or Long; a missing one counts as OK.
    private int getResponseCodeFromIntent(Intent intent)
    {
        // A null extras bundle throws a NullPointerException, which processIntentAsPurchase
        // catches as a RuntimeException and treats as a failure; a Long response code is narrowed
        // to int.
        Object responseCodeHobj = intent.getExtras().get("RESPONSE_CODE");
        if(responseCodeHobj == null)
            return 0;
        else if(responseCodeHobj instanceof Integer)
            return ((Integer)responseCodeHobj).intValue();
        else if(responseCodeHobj instanceof Long)
            return (int)((Long) responseCodeHobj).longValue();
        else
            throw new RuntimeException("Unexpected type for intent response code: " + responseCodeHobj.getClass().getName());
    }
}
