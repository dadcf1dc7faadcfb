/*
 * Finds the first Google-type account on the device and, when there is none, asks AccountManager
 * to add one, reporting the outcome through OnAccountHelperListener. checkAccount,
 * isGoogleAccountExists and getPrimaryGmailAddress all rely on the single lookup in
 * getGoogleAccount. A SecurityException from the account manager is caught in both checkAccount
 * and getGoogleAccount rather than passed on to callers.
 */
package ru.valvonex.framework.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;

import java.util.regex.Pattern;

public class AccountHelper {
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    /**
     * Calls onExist at once when an account is found; otherwise it starts the add-account flow on
     * the given activity, and the callback reports the result later.
     */
    public static void checkAccount(final Activity activity, final OnAccountHelperListener listener) {
        if (isGoogleAccountExists(activity)) {
            listener.onExist();
        } else {
            try {
                AccountManager.get(activity).addAccount(ACCOUNT_TYPE_GOOGLE, null, null, null, activity, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                        try {
                            // getResult throws if the flow was cancelled or failed, and the catch
                            // below turns that into onCreateFailed.
                            Bundle bundle = accountManagerFuture.getResult();
                            // These are the bundle keys AccountManager uses for the new account's
                            // name and type; if either is missing, the creation counts as failed.
                            String accountName = bundle.getString("authAccount");
                            String accountType = bundle.getString("accountType");
                            if (accountName == null || accountType == null) {
                                L.d("account wasn't create");
                                listener.onCreateFailed();
                                return;
                            }
                            L.d("Account: ", accountName, " has been created.");
                            L.d("Account: ", accountType, " has been created.");
                            if (ACCOUNT_TYPE_GOOGLE.equals(accountType)) {
                                listener.onCreated(accountName, accountType);
                            }
                        } catch (Exception e) {
                            L.e(e);
                            listener.onCreateFailed();
                        }
                    }
                }, null);
            } catch (SecurityException sec) {
                // empty
            }
        }
    }

    public static Account getGoogleAccount(Context context) {
        Account account = null;
        Account[] accounts;
        try {
            // A SecurityException, for example from a missing accounts permission, returns null,
            // the same result as having no account.
            accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
        } catch (SecurityException sec) {
            return account;
        }
        // When several Google accounts exist, only the first in the returned array is used.
        if (!ArrayUtils.isEmpty(accounts)) {
            return accounts[0];
        }
        return account;
    }

    public static boolean isGoogleAccountExists(Context context) {
        return getGoogleAccount(context) != null;
    }

    /**
     * Returns the first Google account's name only if it matches Patterns.EMAIL_ADDRESS; a name
     * without an address form gives null, as does having no account.
     */
    public static String getPrimaryGmailAddress(Context context) {
        String str = null;
        Account gAccount = getGoogleAccount(context);
        if (gAccount == null) {
            return str;
        }
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (emailPattern.matcher(gAccount.name).matches()) {
            return str = gAccount.name;
        }
        return str;
    }

    /**
     * Callbacks for checkAccount: onExist for an account already present, onCreated with the new
     * account's name and type, and onCreateFailed when those values are missing or getting the
     * result throws.
     */
    public interface OnAccountHelperListener {
        void onCreateFailed();

        void onCreated(String accountName, String accountType);

        void onExist();
    }
}
