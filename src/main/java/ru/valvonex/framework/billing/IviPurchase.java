/*
 * Models a purchase record. Most fields bind to JSON through @Value keys, while six timestamps are
 * parsed from ISO 8601 strings in read and formatted back in write. The predicates below classify
 * the purchase from ownership_type and object_type and compare timestamps against
 * System.currentTimeMillis(), so their answers change with the clock. isTemporal feeds isExpired,
 * isEst and isTvod, and isExpired feeds isOnRenewalRetryPhase.
 */
package ru.valvonex.framework.billing;

import org.json.JSONException;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class IviPurchase extends BaseValue implements CustomJsonable {

    private static final String STATUS = "status";
    private static final String ID = "id";
    private static final String OBJECT_ID = "object_id";
    private static final String OBJECT_INFO = "object_info";
    private static final String PAYMENT_INFO = "payment_info";
    private static final String OBJECT_TYPE = "object_type";
    private static final String USER_ID = "user_id";
    private static final String IS_PREORDER = "is_preorder";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String RENEW_ENABLED = "renew_enabled";
    private static final String FINISH_TIME = "finish_time";
    private static final String PURCHASE_TIME = "purchase_time";
    private static final String UPDATE_TIME = "update_time";
    private static final String FIRSH_WATCH_TIME = "first_watch_time";
    private static final String IS_TRIAL_ACTIVE = "is_trial_active";
    private static final String RENEW_PERIOD_SECONDS = "renew_period_seconds";
    private static final String RENEWAL_PRICE = "renewal_price";
    private static final String START_TIME = "start_time";
    private static final String OBJECT_TITLE = "object_title";
    private static final String OPTIONS = "options";
    private static final String RENEWAL_INITIAL_PERIOD = "renewal_initial_period";
    private static final String NEXT_RENEWAL_TRY_TIME = "next_renewal_try_time";
    private static final String RENEWAL_STATUS_CHANGE = "renewal_status_change";

    @Value(jsonKey = STATUS)
    public BillingObjectStatus status;

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = OBJECT_INFO)
    public ShortContentInfo object_info;

    @Value(jsonKey = PAYMENT_INFO)
    public PaymentInfo paymentInfo;

    @Value(jsonKey = OBJECT_TYPE)
    public ObjectType object_type;

    @Value(jsonKey = USER_ID)
    public int user_id;

    @Value(jsonKey = IS_PREORDER)
    public boolean is_preorder;

    @Value(jsonKey = OWNERSHIP_TYPE)
    public OwnershipType ownership_type;

    @Value(jsonKey = RENEW_ENABLED)
    public boolean renew_enabled;

    @Value(jsonKey = OBJECT_TITLE)
    public String object_title;

    @Value(jsonKey = RENEW_PERIOD_SECONDS)
    public int renew_period_seconds;

    @Value(jsonKey = RENEWAL_PRICE)
    public float renewal_price;

    @Value(jsonKey = OPTIONS)
    public CustomParams options;

    @Value(jsonKey = RENEWAL_INITIAL_PERIOD)
    public int renewal_initial_period;

    @Value(jsonKey = IS_TRIAL_ACTIVE)
    public boolean is_trial_active;

    @Value
    public long start_time;

    @Value
    public long finish_time;

    @Value
    public long purchase_time;

    @Value
    public long update_time;

    @Value
    public long first_watch_time;

    @Value
    public long next_renewal_try_time;

    /**
     * Delegates to BillingObjectStatus, so NEW and OK count as success. status must be non-null,
     * or this throws a NullPointerException.
     */
    public boolean isSuccessful(){
        return status.isSuccessful();
    }

    @Override
    public void read(JsonableReader jsonReader) throws JSONException {
        // The six timestamps are parsed only when the reader's AllFields flag is false.
        // FIRSH_WATCH_TIME maps to the first_watch_time key.
        if (!jsonReader.AllFields) {
            finish_time = Jsoner.optIso8601Timestamp(jsonReader, FINISH_TIME);
            purchase_time = Jsoner.optIso8601Timestamp(jsonReader, PURCHASE_TIME);
            update_time = Jsoner.optIso8601Timestamp(jsonReader, UPDATE_TIME);
            first_watch_time = Jsoner.optIso8601Timestamp(jsonReader, FIRSH_WATCH_TIME);
            start_time = Jsoner.optIso8601Timestamp(jsonReader, START_TIME);
            next_renewal_try_time = Jsoner.optIso8601Timestamp(jsonReader, NEXT_RENEWAL_TRY_TIME);
        }
    }

    @Override
    public void write(JsonableWriter jsonWriter) throws JSONException {
        if (!jsonWriter.AllFields) {
            // Each timestamp that is zero is skipped, so an unset time is left out of the JSON
            // rather than written as a date.
            if (finish_time != 0) {
                jsonWriter.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
            }
            if (purchase_time != 0) {
                jsonWriter.writeString(PURCHASE_TIME, DateUtils.formatIso8601Date(purchase_time));
            }
            if (update_time != 0) {
                jsonWriter.writeString(UPDATE_TIME, DateUtils.formatIso8601Date(update_time));
            }
            if (first_watch_time != 0) {
                jsonWriter.writeString(FIRSH_WATCH_TIME, DateUtils.formatIso8601Date(first_watch_time));
            }
            if (start_time != 0) {
                jsonWriter.writeString(START_TIME, DateUtils.formatIso8601Date(start_time));
            }
            if (next_renewal_try_time != 0) {
                jsonWriter.writeString(NEXT_RENEWAL_TRY_TIME, DateUtils.formatIso8601Date(next_renewal_try_time));
            }
        }
    }

    public boolean hasFirstWatchTime() {
        return (first_watch_time > 0);
    }

    public boolean isTemporal() {
        return (ownership_type == OwnershipType.TEMPORAL);
    }

    /**
     * Only temporal purchases can expire, so an eternal or unknown one is never expired. A
     * temporal purchase with finish_time 1000 checked at time 2000 is expired, and so is one whose
     * finish_time was never set (0).
     */
    public boolean isExpired() {
        return (isTemporal() && (finish_time < System.currentTimeMillis()));
    }

    /**
     * True only while all five conditions hold: renewal is enabled, the next retry lies in the
     * future, the purchase has expired, versionInfo is non-null, and rebilling is not disabled in
     * it. For example, finish_time 1000 and next_renewal_try_time 3000, checked at 2000 with
     * renew_enabled true, gives true. At 3000 or later the retry time is no longer ahead, so it
     * gives false.
     */
    public boolean isOnRenewalRetryPhase(VersionInfo versionInfo){
        return renew_enabled
                && (next_renewal_try_time > System.currentTimeMillis())
                && isExpired()
                && (versionInfo != null)
                && !versionInfo.disabled_rebilling;
    }

    /**
     * Content purchases split by ownership. TEMPORAL makes the purchase isTvod, and any other
     * ownership, including ETERNAL, UNKNOWN or null, makes it isEst, so for CONTENT exactly one of
     * the two is true.
     */
    public boolean isEst() {
        return (!isTemporal()) && (object_type == ObjectType.CONTENT);
    }

    public boolean isTvod() {
        return isTemporal() && (object_type == ObjectType.CONTENT);
    }

    /**
     * Depends only on object_type, so a subscription counts whatever its ownership_type is.
     */
    public boolean isSvod() {
        return object_type == ObjectType.SUBSCRIPTION;
    }
}
