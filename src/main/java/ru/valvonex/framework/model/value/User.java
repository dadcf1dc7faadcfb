/*
 * Holds a user's profile fields, bound to JSON keys through @Value annotations, together with
 * login joins grouped by type and subscription data kept in a ProductOptions object. The custom
 * read and write handle only the "joined" array: read clears the per-type map and refills it
 * through addJoin, and write flattens every group into one array when the writer asks for all
 * fields. The name helpers build display names from firstname, lastname and email. Every
 * subscription accessor goes through mSubscriptionOptions and yields null or false while it is
 * unset, so setSubscriptionOptions must run before subscription queries return anything.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.SubscriptionProvider;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class User extends BaseValue implements CustomJsonable, SubscriptionProvider {

    private static final String BASIC = "basic";
    private static final String ID = "id";
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String EMAIL = "email";
    private static final String EMAIL_REAL = "email_real";
    private static final String MSISDN = "msisdn";
    private static final String CONFIRMED = "confirmed";
    private static final String GENDER = "gender";
    private static final String SESSION = "session";
    private static final String AVATAR = "avatar";
    private static final String SUBSCRIBED = "subscribed";
    private static final String BONUS = "bonus";
    /**
     * Login joins keyed by LoginJoinType ordinal; each slot holds an ArrayList in insertion order,
     * created on first use by addJoinInner, and duplicate joins are kept.
     */
    public final SparseArray<Collection<LoginJoin>> joined = new SparseArray<>();
    @Value(jsonKey = ID)
    public int id = 0;
    @Value(jsonKey = FIRSTNAME)
    public String firstname = null;
    @Value(jsonKey = LASTNAME)
    public String lastname = null;
    @Value(jsonKey = EMAIL)
    public String email = null;
    @Value(jsonKey = EMAIL_REAL)
    public int email_real = 0;
    @Value(jsonKey = MSISDN)
    public String msisdn = null;
    @Value(jsonKey = CONFIRMED)
    public int confirmed = 0;
    @Value(jsonKey = GENDER)
    public int gender = 0;
    @Value(jsonKey = "birthday")
    public String birthday = null;
    @Value(jsonKey = SESSION)
    public String session = null;
    @Value(jsonKey = AVATAR)
    public String avatar = null;
    @Value(jsonKey = SUBSCRIBED)
    public boolean subscribed = false;
    @Value(jsonKey = "personalizable")
    public boolean personalizable = false;
    @Value(jsonKey = "is_debug")
    public boolean is_debug = false;
    @Value(jsonKey = BASIC)
    public float basic;
    @Value(jsonKey = BONUS)
    public float bonus;
    private Balance mBalance;
    private ProductOptions mSubscriptionOptions;

    /**
     * Delegates with a null id, so a null type again adds nothing and returns null.
     */
    public LoginJoin addJoin(LoginJoinType type) {
        return addJoin(type, null);
    }

    public LoginJoin addJoin(LoginJoinType type, String id) {
        // Returns the created join so the caller can use it; a null type adds nothing and yields
        // null.
        LoginJoin result = null;
        if (type != null) {
            result = new LoginJoin(type, id);
            addJoinInner(result);
        }
        return result;
    }

    /**
     * Callers must check join and join.type first, since the asserts throw an AssertionFailedError
     * otherwise; for example, two joins of the same type end up in one list of size 2.
     */
    private void addJoinInner(LoginJoin join) {
        Assert.assertNotNull(join);
        Assert.assertNotNull(join.type);
        Collection<LoginJoin> joins = joined.get(join.type.ordinal());
        if (joins == null) {
            joins = new ArrayList<>();
            joined.put(join.type.ordinal(), joins);
        }
        joins.add(join);
    }

    /**
     * Unlike addJoinInner, this tolerates a null join or a null type by returning false instead of
     * asserting, which lets read and readJoin skip bad entries.
     */
    private boolean addJoin(LoginJoin join) {
        boolean result = false;
        if (join != null && join.type != null) {
            addJoinInner(join);
            result = true;
        }
        return result;
    }

    /**
     * Parses one JSONObject into a LoginJoin via Jsoner and registers it; returns null for null
     * input or for a join without a type.
     */
    private LoginJoin readJoin(JSONObject obj) throws JSONException {
        if (obj != null) {
            LoginJoin join = Jsoner.read(obj, LoginJoin.class);
            if (addJoin(join)) {
                return join;
            }
        }
        return null;
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        // Clearing first makes read replace the joins rather than merge them; a missing or empty
        // "joined" array leaves the map empty.
        joined.clear();
        LoginJoin[] joins = reader.readObjectArray("joined", LoginJoin.class);
        if (!ArrayUtils.isEmpty(joins)) {
            for (LoginJoin join : joins) {
                addJoin(join);
            }
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        // Joins are written only in all-fields mode; otherwise this method writes nothing.
        if (writer.AllFields) {
            Collection<LoginJoin> joins = new ArrayList<>();
            // Groups are concatenated in SparseArray key order, that is by type ordinal, so across
            // types the written order can differ from insertion order.
            for (int i = 0; i < joined.size(); i++) {
                Collection<LoginJoin> values = joined.valueAt(i);
                Assert.assertNotNull(joins);
                joins.addAll(values);
            }
            // An empty map writes no "joined" key at all rather than an empty array.
            if (joins.size() > 0) {
                writer.writeObjectArray("joined", joins.toArray(new LoginJoin[joins.size()]));
            }
        }
    }

    /**
     * Falls back in order: "first last", or whichever part is present, then email, then the
     * literal "User"; for example firstname "Ann" with no lastname gives "Ann", and both names
     * empty with email "a@b" gives "a@b".
     */
    public String getUserName() {
        String name = "";
        String delim = "";
        if (!TextUtils.isEmpty(firstname)) {
            name = firstname;
            // The delimiter is set only after a first name, so a lone last name gets no leading
            // space.
            delim = " ";
        }
        if (!TextUtils.isEmpty(lastname)) {
            name += delim + lastname;
        }
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(email)) {
                name = email;
            } else {
                name = "User";
            }
        }
        return name;
    }

    /**
     * Same join of names as getUserName but without the fallbacks; returns "" when both names are
     * empty, never null.
     */
    @NonNull
    public String getUserNameForProfile() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(firstname)) {
            sb.append(firstname);
        }
        if (!TextUtils.isEmpty(lastname)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(lastname);
        }

        return sb.toString();
    }

    public Balance getBalance() {
        return mBalance;
    }

    public void setBalance(Balance balance) {
        this.mBalance = balance;
    }

    @Override
    public ProductOptions getSubscriptionOptions() {
        return mSubscriptionOptions;
    }

    public void setSubscriptionOptions(ProductOptions subscriptionOptions) {
        this.mSubscriptionOptions = subscriptionOptions;
    }

    @Override
    public boolean hasSubscriptionPaymentOptions(PsMethod[] paymentMethods) {
        // False while options are unset; otherwise the options decide for the given payment
        // methods.
        return (this.mSubscriptionOptions != null) && this.mSubscriptionOptions.hasPaymentOptions(paymentMethods);
    }

    public PurchaseOption[] getSubscriptionPurchaseOptions() {
        return (mSubscriptionOptions != null) ? mSubscriptionOptions.purchase_options : null;
    }

    @Override
    public PurchaseOption getSubscriptionPurchaseOption() {
        PurchaseOption[] purchaseOptions = getSubscriptionPurchaseOptions();
        return ArrayUtils.isEmpty(purchaseOptions) ? null : purchaseOptions[0];
    }

    @Override
    public IviPurchase[] getSubscriptionPurchases() {
        return (mSubscriptionOptions != null) ? mSubscriptionOptions.purchases : null;
    }

    /**
     * Does nothing while options are unset, so purchases passed before setSubscriptionOptions are
     * dropped.
     */
    public void setSubscriptionPurchases(IviPurchase[] purchases) {
        if (mSubscriptionOptions != null) {
            mSubscriptionOptions.purchases = purchases;
        }
    }

    @Override
    public IviPurchase getActiveSubscription() {
        // The first purchase is treated as the active one; hasActiveSubscription then adds the
        // expiry check.
        IviPurchase[] purchases = getSubscriptionPurchases();
        return ArrayUtils.isEmpty(purchases) ? null : purchases[0];
    }

    @Override
    public boolean hasActiveSubscription() {
        IviPurchase activeSubscription = getActiveSubscription();
        return activeSubscription != null && !activeSubscription.isExpired();
    }

    // Returns the collection of logins of specified type.
    // Will return null for invalid or missing type, or when there are none.
    public Collection<LoginJoin> getJoined(LoginJoinType type) {
        Collection<LoginJoin> result = null;
        if (type != null) {
            result = joined.get(type.ordinal());
            if (result != null && result.size() <= 0) {
                result = null;
            }
        }
        return result;
    }

    // Returns true if the user has logins of specified type.
    // Will return false for invalid or missing type.
    public boolean hasJoined(LoginJoinType type) {
        return getJoined(type) != null;
    }

}
