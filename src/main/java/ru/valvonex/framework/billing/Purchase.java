/*
 * Wraps one billing purchase record. The constructor stores the item type, signature and raw JSON,
 * and extracts the order, product, payload and token strings from that JSON once. All fields are
 * public and final.
 */
package ru.valvonex.framework.billing;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.L;

/**
 * Represents an in-app billing purchase.
 * Example dataobject:
 * <pre>
 * {
 * "orderId":"12999763169054705758.1371079406387615",
 * "packageName":"com.example.app",
 * "productId":"exampleSku",
 * "purchaseTime":1345678900000,
 * "purchaseState":0,
 * "developerPayload":"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ",
 * "purchaseToken":"rojeslcdyyiapnqcynkjyyjh"
 * }
 * </pre>
 */
public class Purchase {

    /**
     * Payload keys written by PurchaseOption.generatePayload.
     */
    public static final String APP_VERSION = "app_version";
    public static final String USER_ID = "user_id";
    public static final String CONTENT_ID = "content_id";
    public static final String PRODUCT_ID = "product_identifier";
    public final String ItemType;
    public final String OrderId;
    public final String Signature;
    public final String ProductId;
    public final String DeveloperPayload;
    public final String Token;
    public final String OriginalJson;

    public Purchase(final String itemType, final String jsonPurchaseInfo, final String signature) throws JSONException {
        L.d("Creating Purchase. JsonPurchaseInfo: ", jsonPurchaseInfo);
        ItemType = itemType;
        Signature = signature;
        OriginalJson = jsonPurchaseInfo;
        // Malformed input throws JSONException, so no Purchase is created. A missing key yields
        // optString's empty default rather than null.
        final JSONObject o = new JSONObject(OriginalJson);
        OrderId = o.optString("orderId");
        ProductId = o.optString("productId");
        DeveloperPayload = o.optString("developerPayload");
        // Prefers the "token" key and falls back to "purchaseToken" when it is absent, so either
        // JSON shape fills Token.
        Token = o.optString("token", o.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + ItemType + "):" + OriginalJson;
    }
}
