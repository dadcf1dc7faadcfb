/*
 * Checks InAppStore against a PlayStoreBilling object bound as the store's billing service, and
 * checks how MainActivity sorts the purchase results it receives in onActivityResult. In the cases
 * tried, a result counts as bought only when the activity result is OK and the data holds signed
 * purchase JSON. Its response code must also be 0 or absent, and its payload must match the one
 * recorded for that request code. Every other case counts as a failed buying.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.belnevel.mediaapp.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InAppStoreTest {
    private MainActivity activity;
    private PlayStoreBilling billing;
    private InAppStore store;

    /** The host connects the app to the store's billing service, here its unpaid stand-in. */
    @Before
    public void connect() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        billing = new PlayStoreBilling(activity);
        // Robolectric hands billing back as the binder for a bindService call on this component
        // name.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        store = new InAppStore(activity);
        // create binds the service, and the looper must then run so the connection arrives before
        // any test calls isStoreEnabled.
        store.create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds result data with RESPONSE_CODE always set. Purchase JSON for movie_rent, with order
     * GPA.1 and token token-1, is added only when a payload is given, and a signature only when
     * signed is true.
     */
    private static Intent purchase(int responseCode, String developerPayload, boolean signed) throws Exception {
        Intent data = new Intent().putExtra("RESPONSE_CODE", responseCode);
        if (developerPayload != null)
            data.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("orderId", "GPA.1").put("productId", "movie_rent")
                    .put("purchaseToken", "token-1").put("developerPayload", developerPayload).toString());
        if (signed)
            data.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        return data;
    }

    @Test
    public void theStoreConnectsAndAnswersUnpaid() throws Exception {
        assertTrue(store.isStoreEnabled());
        // Product details come from the bound billing service, and an unknown id throws
        // InAppException.
        ProductInfo info = store.fetchProductInfo("subscription_month");
        assertEquals(Arrays.asList("subscription_month", "299,00 ₽", "Подписка на месяц", "Все каналы на 30 дней"),
                Arrays.asList(info.getProductId(), info.getPrice(), info.getName(), info.getDesc()));
        try {
            store.fetchProductInfo("no_such_product");
            fail();
        } catch (InAppException expected) {
        }
        assertEquals(Arrays.asList(), store.restoreProducts());

        // A product not yet owned opens the purchase screen through an IntentSender with the given
        // request code and returns false. An owned product returns true, as checked below.
        assertFalse(store.buyProduct("subscription_month", 1001, "payload-1"));
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, screen.requestCode);
        // The cancelled screen is delivered straight to onActivityResult and is queued as a failed
        // buying of subscription_month.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(1, ((SymphonyActivity) activity).getNumBuyingsFailed());
        assertEquals("subscription_month", activity.getBuyingFailedAndRemove());
        assertEquals(0, ((SymphonyActivity) activity).getNumProductsBought());

        billing.setOwned("movie_rent");
        assertEquals(Arrays.asList("movie_rent"), store.restoreProducts());
        assertTrue(store.buyProduct("movie_rent", 1002, "payload-2"));

        // After destroy, the store reports itself disabled.
        store.destroy();
        assertFalse(store.isStoreEnabled());
    }

    @Test
    public void purchaseResultsAreTakenOnlyWhenOkSignedAndForTheirPayload() throws Exception {
        int[] codes = {2001, 2002, 2003, 2004, 2005, 2006};
        // Each request code is recorded with payload-<code>, so that results can be matched to
        // their purchase.
        for (int code : codes)
            activity.AddBuyingProduct(code, new BuyingProduct("movie_rent", "payload-" + code));

        // Five results are rejected: a cancelled one, another purchase's payload, no data, no
        // signature, and response code 6. Each adds one failed buying, for a total of 5.
        activity.onActivityResult(2001, Activity.RESULT_CANCELED, purchase(0, "payload-2001", true));
        activity.onActivityResult(2002, Activity.RESULT_OK, purchase(0, "someone-else", true));
        activity.onActivityResult(2003, Activity.RESULT_OK, null);
        activity.onActivityResult(2004, Activity.RESULT_OK, purchase(0, "payload-2004", false));
        activity.onActivityResult(2005, Activity.RESULT_OK, purchase(6, "payload-2005", true));
        assertEquals(5, ((SymphonyActivity) activity).getNumBuyingsFailed());
        assertEquals(0, ((SymphonyActivity) activity).getNumProductsBought());

        Intent paid = purchase(0, "payload-2006", true);
        // Removing RESPONSE_CODE shows that an absent code counts as success.
        paid.removeExtra("RESPONSE_CODE");
        activity.onActivityResult(2006, Activity.RESULT_OK, paid);
        ProductBought bought = activity.getProductBoughtAndRemove();
        assertEquals(Arrays.asList("movie_rent", "GPA.1", "token-1", "payload-2006", "c2lnbmF0dXJl"),
                Arrays.asList(bought.getProductId(), bought.getOrderId(), bought.getToken(), bought.getDeveloperPayload(), bought.getDataSignature()));
        // The bought product can be taken only once, and a second take returns null.
        assertNull(activity.getProductBoughtAndRemove());
    }
}
