/*
 * Stand-in for the Play Store's billing service, which a billing service is not rebuilt for: it
 * answers as a store where nothing has been paid for. Products and their details come from
 * stubs/data/store-products.json; no purchase is ever owned, unless a test's own call to
 * setOwned says so. A buy intent opens the store's purchase screen, which is not here.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;

    private final Context mContext;
    private final Set<String> mOwned = new LinkedHashSet<>();

    public PlayStoreBilling(Context context) {
        mContext = context;
    }

    /** For a test only: the store then answers that this product is owned. */
    public void setOwned(String sku) {
        mOwned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") always get BILLING_UNAVAILABLE here, unlike Play's service, where
        // they are supported.
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = product(sku);
            if (product != null)
                details.add(product.toString());
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (mOwned.contains(sku))
            return response(ITEM_ALREADY_OWNED);
        if (product(sku) == null)
            return response(ITEM_UNAVAILABLE);
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(OK);
        // Only the SKU list is filled; Play's service also returns INAPP_PURCHASE_DATA_LIST and
        // INAPP_DATA_SIGNATURE_LIST.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mOwned));
        return answer;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static JSONObject product(String sku) {
        try {
            File file = new File(System.getProperty("stubserver.data", "stubs/data"), "store-products.json");
            JSONArray products = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++)
                if (products.getJSONObject(i).getString("productId").equals(sku))
                    return products.getJSONObject(i);
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
