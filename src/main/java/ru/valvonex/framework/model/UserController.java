/*
 * Keeps the app's login state in two user slots, mIviUser and mVerimatrixUser, and saves each one
 * as JSON in PreferencesManager. The private constructor restores both slots and moves legacy
 * entries to the JSON keys. The current user is mIviUser when it is set, and mVerimatrixUser
 * otherwise. The id and session getters and every SubscriptionProvider method read from that
 * current user and return null, false or 0 when there is none. The setters write preferences and
 * pass the effective current user on to CpaManager.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.zendevia.asyncmvp.core.PreferencesManager;
import com.zendevia.asyncmvp.core.Presenter;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.value.LoginJoinType;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

@SuppressWarnings("unused")
public class UserController implements SubscriptionProvider {
	/**
	 * ISO-8859-1 maps each byte value 0–255 to exactly one char and back, so Parcel bytes stored
	 * as a String convert back to the same bytes.
	 */
	private static final String MARSHALL_ENCODING = "ISO-8859-1";

	private static final String PREF_CURRENT_USER_OLD = "pref_current_user";
	private static final String PREF_CURRENT_VERIMATRIX_USER_OLD = "pref_verimatrix_session";
    private static final String PREF_CURRENT_USER_JSON = "pref_current_user_json";
    private static final String PREF_CURRENT_VERIMATRIX_USER_JSON = "pref_verimatrix_session_json";

    private static final String PREF_TIME_UPDATE = "pref_time_update";

    private static final String PREF_CURRENT_VK_TOKEN = "pref_current_token";
    private static final String PREF_CURRENT_VK_MY_ID = "pref_current_my_id";

    public static final String PREF_VK_MID = "pref_vk_mid";
    public static final String PREF_VK_SID = "pref_vk_sid";
    public static final String PREF_VK_SECRET = "pref_vk_secret";

    private static final Object sync = new Object();
    private static UserController instance = null;

	private User mIviUser = null;
    private VerimatrixUser mVerimatrixUser = null;

	/**
	 * Creates the single instance lazily, so the first call also triggers the preference reads and
	 * any legacy migration in the constructor.
	 */
	public static UserController getInstance() {
		if (instance == null) {
			synchronized (sync) {
				if (instance == null) {
					instance = new UserController();
				}
			}
		}
		return instance;
	}

	private UserController() {
        mIviUser = readUserFromPreferences(PREF_CURRENT_USER_JSON, PREF_CURRENT_USER_OLD, User.class);
        mVerimatrixUser = readUserFromPreferences(PREF_CURRENT_VERIMATRIX_USER_JSON, PREF_CURRENT_VERIMATRIX_USER_OLD, VerimatrixUser.class);
        // Same precedence as getCurrentUser, applied at startup.
        CpaManager.getInstance().setUser(null != mIviUser ? mIviUser : mVerimatrixUser);
	}

	/**
	 * Только ради совместимости со старыми сессиями, сохранёнными как Parcel
	 */
	public static <T extends User> T unmarshallOld(String oldUser, Class<T> classOfUser) throws InstantiationException, IllegalAccessException {
		// oldUser must be non-null, because getBytes is called on it directly. Null is returned
		// only when the encoding is unsupported.
		byte[] user_array;
		try {
			user_array = oldUser.getBytes(MARSHALL_ENCODING);
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return null;
		}
		T user = null;
		Parcel p = Parcel.obtain();
		try {
			// The fields below are read in the exact order the legacy Parcel was written, so
			// reordering any read shifts every later value.
			p.unmarshall(user_array, 0, user_array.length);
			p.setDataPosition(0);
			// classOfUser needs an accessible no-arg constructor; otherwise the exception
			// propagates to the caller.
			user = classOfUser.newInstance();
			user.avatar = p.readString();
			user.basic = p.readFloat();
			user.birthday = p.readString();
			user.bonus = p.readFloat();
            user.confirmed = p.readInt();
			user.email = p.readString();
            user.email_real = p.readInt();
			user.firstname = p.readString();
            user.gender = p.readInt();
            user.id = p.readInt();
            user.joined.clear();
            // Each of the three linked-login flags is stored as one byte, and only the value 1
            // adds that join type.
            if (p.readByte() == 1) {
                user.addJoin(LoginJoinType.FACEBOOK);
            }
            if (p.readByte() == 1) {
                user.addJoin(LoginJoinType.VKONTAKTE);
            }
            if (p.readByte() == 1) {
                user.addJoin(LoginJoinType.TWITTER);
            }
			user.lastname = p.readString();
			user.session = p.readString();
		} finally {
            // Returns the Parcel to its pool even when a read throws.
            p.recycle();
        }
		return user;
	}

    private static <T extends User> T readUserFromPreferences(String jsonKey, String oldKey, Class<T> classOfUser) {
        T res = null;
        final PreferencesManager prefs = PreferencesManager.getInst();
        // The JSON key takes precedence. The legacy key is consulted only when the JSON value is
        // null or empty.
        String json = prefs.get(jsonKey, null);
        if (!TextUtils.isEmpty(json)) {
            res = Jsoner.read(json);
        } else {
            String oldStr = prefs.get(oldKey, null);
            if (!TextUtils.isEmpty(oldStr)) {
                try {
                	// A legacy value may already be JSON, so that is tried first; the raw Parcel
                	// format is the fallback.
                	res = Jsoner.read(oldStr, classOfUser);
                } catch (Exception e) {
                	L.e(e);
                    res = null;
                }
                if (null == res) {
                    try {
                        res = unmarshallOld(oldStr, classOfUser);
                    } catch (Exception e) {
	                    L.e(e);
	                    res = null;
                    }
                }
                if (null != res) {
                	// A restored user is rewritten under the JSON key. When both parses fail, the
                	// JSON key is removed.
                	prefs.put(jsonKey, Jsoner.toString(res));
                } else {
	                prefs.remove(jsonKey);
                }
            }
	        // Runs on every path where the JSON key was empty, even if the legacy key was empty
	        // too, so the migration is attempted only once.
	        prefs.remove(oldKey);
        }
        return res;
    }

    public boolean isRenewEnabled() {
        final IviPurchase active = getActiveSubscription();
        // False when there is no current user or no active subscription.
        return null != active && active.renew_enabled;
    }

    public void setTimeUpdate(long time) {
        PreferencesManager.getInst().put(PREF_TIME_UPDATE, time);
    }

    public long getTimeUpdate() {
        // Returns 0 until it is first set, and again after resetIviUser removes it.
        return PreferencesManager.getInst().get(PREF_TIME_UPDATE, 0L);
    }

    public void setCurrentVkToken(final String token, final String myId) {
        final PreferencesManager prefs = PreferencesManager.getInst();
        prefs.put(PREF_CURRENT_VK_TOKEN, token);
        prefs.put(PREF_CURRENT_VK_MY_ID, myId);
    }

    public String getCurrentToken() {
        // Empty string when no token has been stored or after resetIviUser.
        return PreferencesManager.getInst().get(PREF_CURRENT_VK_TOKEN, "");
    }

    public String getCurrentMyUid() {
        return PreferencesManager.getInst().get(PREF_CURRENT_VK_MY_ID, "");
    }

    /**
     * Persists changes made in place to one of the held user objects. The argument must be that
     * exact instance (identity, not equals), which the assert enforces.
     */
    public void saveUpdatedUserSettings(User us) {
    	Assert.assertTrue(us == mIviUser || us == mVerimatrixUser);
        // If both slots hold the same object, only the mIviUser key is written.
        if (mIviUser == us) {
            PreferencesManager.getInst().put(PREF_CURRENT_USER_JSON, Jsoner.toString(mIviUser));
        } else {
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER_JSON, Jsoner.toString(mVerimatrixUser));;
        }
    }

    public User getIviUser() {
        return mIviUser;
    }

    public void setIviUser(User us) {
        // Unlike resetIviUser, this clears only the field; PREF_CURRENT_USER_JSON stays in
        // preferences.
        if (us == null) {
            mIviUser = null;
            BaseUtils.DeviceParameters.INSTANCE.updateUserParams(Presenter.getInst().getApplicationContext());
            CpaManager.getInstance().setUser(mVerimatrixUser);
        } else if (!us.equals(mIviUser)) {
            mIviUser = us;
            BaseUtils.DeviceParameters.INSTANCE.updateUserParams(Presenter.getInst().getApplicationContext());
            Crashlytics.setUserEmail(mIviUser.email);
            // For example, id 42 is reported as "ivi_42".
            Crashlytics.setUserIdentifier("ivi_" + mIviUser.id);
            Crashlytics.setUserName(mIviUser.getUserName());
            PreferencesManager.getInst().put(PREF_CURRENT_USER_JSON, Jsoner.toString(mIviUser));
            CpaManager.getInstance().setUser(mIviUser);
        }
    }

    /**
     * Logs out the mIviUser slot. It clears the field, the update time, all VK keys and the stored
     * JSON, and asks db to drop session data. CpaManager then falls back to mVerimatrixUser.
     */
    public void resetIviUser(IDatabase db) {
        mIviUser = null;
        final PreferencesManager prefs = PreferencesManager.getInst();
        prefs.remove(PREF_TIME_UPDATE);
        prefs.remove(PREF_CURRENT_USER_JSON);
        prefs.remove(PREF_CURRENT_VK_TOKEN);
        prefs.remove(PREF_CURRENT_VK_MY_ID);
        prefs.remove(PREF_VK_MID);
        prefs.remove(PREF_VK_SID);
        prefs.remove(PREF_VK_SECRET);
        db.clearSessionData();
        Presenter.getInst().sendViewMessage(1187, false);
        CpaManager.getInstance().setUser(mVerimatrixUser);
    }

    public VerimatrixUser getVerimatrixUser() {
        return mVerimatrixUser;
    }

    /**
     * Passing null deletes the saved JSON. A non-null user overwrites it.
     */
    public void setVerimatrixUser(VerimatrixUser user) {
        mVerimatrixUser = user;
        if (null != mVerimatrixUser) {
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER_JSON, Jsoner.toString(user));
        } else {
            PreferencesManager.getInst().remove(PREF_CURRENT_VERIMATRIX_USER_JSON);
        }
        Presenter.getInst().sendViewMessage(1187, false);
        // mIviUser takes precedence, so CpaManager is only switched while that slot is empty.
        if (mIviUser == null) {
            CpaManager.getInstance().setUser(mVerimatrixUser);
        }
    }

    public User getCurrentUser() {
        return mIviUser != null ? mIviUser : mVerimatrixUser;
    }

    public void setCurrentUser(User user) {
        // Null is ignored, so this cannot clear either slot. The runtime type alone picks the
        // slot.
        if (user != null) {
            if (user instanceof VerimatrixUser) {
                setVerimatrixUser((VerimatrixUser) user);
            } else {
                setIviUser(user);
            }
        }
    }

    public boolean isCurrentUserIvi() {
        return mIviUser != null;
    }

	public boolean isUserSubscribed() {
		// Checks only mIviUser, unlike hasActiveSubscription, which uses whichever user is
		// current.
		return mIviUser != null && mIviUser.subscribed;
	}

    public int getCurrentUserId() {
        final User user = getCurrentUser();
        // 0 means no user is stored in either slot.
        return null != user ? user.id : 0;
    }

    public String getCurrentUserSession() {
        final User user = getCurrentUser();
        return null != user ? user.session : null;
    }

    /*
     * SubscriptionProvider
     */
    @Override
    public ProductOptions getSubscriptionOptions() {
        final User user = getCurrentUser();
        return null != user ? user.getSubscriptionOptions() : null;
    }

    @Override
    public boolean hasSubscriptionPaymentOptions(PsMethod[] paymentSystems) {
        final User user = getCurrentUser();
        return null != user && user.hasSubscriptionPaymentOptions(paymentSystems);
    }

    @Override
    public PurchaseOption getSubscriptionPurchaseOption() {
        final User user = getCurrentUser();
        return null != user ? user.getSubscriptionPurchaseOption() : null;
    }

    @Override
    public IviPurchase[] getSubscriptionPurchases() {
        final User user = getCurrentUser();
        return null != user ? user.getSubscriptionPurchases() : null;
    }

    @Override
    public IviPurchase getActiveSubscription() {
        final User user = getCurrentUser();
        return null != user ? user.getActiveSubscription() : null;
    }

    @Override
    public boolean hasActiveSubscription() {
        final User user = getCurrentUser();
        return null != user && user.hasActiveSubscription();
    }

    public void updateUserSubscriptionOptions(@NonNull Context context, int appVersion, @NonNull VersionInfo versionInfo, User user) {
        // A null user sends nothing. Otherwise the arguments are bundled into an IviContext and
        // posted as model message 1127.
        if (null != user) {
            Presenter.getInst().sendModelMessage(1127,
                    new IviContext(context, appVersion, versionInfo, user));
        }
    }

    public void updateCurrentUserSubscriptionOptions(@NonNull Context context, int appVersion, @NonNull VersionInfo versionInfo) {
        updateUserSubscriptionOptions(context, appVersion, versionInfo, getCurrentUser());
    }

    public void updateUserIsPersonalizable(User user) {
        if (null != user) {
            // Does nothing for null. Otherwise the user itself is the payload of model message
            // 1130.
            Presenter.getInst().sendModelMessage(1130, user);
        }
    }

    public void updateCurrentUserIsPersonalizable() {
        // Asks for a personalization refresh of whichever user getCurrentUser returns.
        updateUserIsPersonalizable(getCurrentUser());
     }
}
