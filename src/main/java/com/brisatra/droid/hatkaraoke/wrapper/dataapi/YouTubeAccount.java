package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.util.StringUtil;

import java.io.IOException;

/**
 * Helper class to get an account, authentication and request access.
 */
public class YouTubeAccount implements AccountManagerCallback<Bundle> {
    /**
     * Holds the name of the last account that got a token; logout stores "".
     */
    private static final String KEY_ACCOUNT = "key_youtube_account_name";

    private static final String TAG = "YouTubeAccount";

    /** Type of authentication. */
    private static final String AUTH_TOKEN_TYPE =
            "oauth2:https://www.googleapis.com/auth/youtube";

    /** Interface to notify request results. */
    public interface OnRefreshTokenListener {
        public void onFinish(ResultCode result);
    }

    /** Result code of method request */
    public static enum ResultCode {
        SUCCESS, FAILURE, REQUEST_AUTHORIZATION
    }

    /** Interface to notify login results. */
    public interface OnLoginListener {
        public void onFinish(ResultCode result, Intent intent);
    }

    private ResultCode mResult = ResultCode.FAILURE;
    private OnLoginListener mOnLoginListener = null;
    private OnRefreshTokenListener mOnRefreshTokenListener = null;

    /** Shared preferences */
    private SharedPreferences mSharedPreferences = null;

    /** Hold account data */
    private AccountManager mAccountManager = null;
    private Account mAccount = null;

    /** Hold token data */
    private String mToken = null;

    /** Authorization request in progress */
    private boolean mIsReqAuth = false;

    public YouTubeAccount(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAccountManager = AccountManager.get(context);
        // An empty token means logged out; see isLoggedIn.
        mToken = "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        Intent intent = null;
        try {
            // Account Auth process
            Bundle bundle = future.getResult();
            // The first KEY_INTENT response hands the consent intent to the caller and sets
            // mIsReqAuth. A second one while that flag is set is reported as FAILURE, so the user
            // is not prompted twice in a row.
            if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                if (!mIsReqAuth) {
                    mIsReqAuth = true;
                    mResult = ResultCode.REQUEST_AUTHORIZATION;
                    intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                    // Clearing FLAG_ACTIVITY_NEW_TASK keeps the activity in the caller's task.
                    // Started for a result with that flag, it would return a cancel at once.
                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    mIsReqAuth = false;
                    mResult = ResultCode.FAILURE;
                }
            } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                mIsReqAuth = false;
                mToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                // A null token leaves mResult at FAILURE, as set in requestAuthToken.
                if (null != mToken) {
                    mResult = ResultCode.SUCCESS;
                    // mAccount must already be set, by setAccountName or isAccountStored, before
                    // login or refresh.
                    saveAccount(mAccount.name);
                }
            }
        } catch (OperationCanceledException e) {
            mIsReqAuth = false;
            Log.e(TAG, e.getMessage(), e);
        } catch (AuthenticatorException e) {
            mIsReqAuth = false;
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            mIsReqAuth = false;
            Log.e(TAG, e.getMessage(), e);
        }

        // REQUEST_AUTHORIZATION always sets mIsReqAuth, so the consent intent goes to the login
        // listener even during a refresh. The login listener must therefore be set. The refresh
        // listener stays registered for that case and is dropped after the next final result.
        if (mIsReqAuth || null == mOnRefreshTokenListener) {
            mOnLoginListener.onFinish(mResult, intent);
        } else {
            mOnRefreshTokenListener.onFinish(mResult);
            if (mResult != ResultCode.REQUEST_AUTHORIZATION) {
                mOnRefreshTokenListener = null;
            }
        }
    }

    /** Check whether the account is stored or not. */
    public boolean isAccountStored() {
        // When the saved account is found, mAccount is also set, so login() can follow. Returns
        // false if that account is no longer on the device.
        boolean ret = false;
        String accName;

        accName = mSharedPreferences.getString(KEY_ACCOUNT, null);
        if (!StringUtil.isEmpty(accName)) {
            Account[] account = getAccounts();
            for (Account acc : account) {
                if (accName.equals(acc.name)) {
                    ret = true;
                    mAccount = acc;
                    break;
                }
            }
        }

        return ret;
    }

    /** Save the account name to preferences. */
    private void saveAccount(String accName) {
        // Writes only when the name changes; commit() writes synchronously.
        if (!StringUtil.isEquals(accName,
                mSharedPreferences.getString(KEY_ACCOUNT, null))) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(KEY_ACCOUNT, accName);
            editor.commit();
        }
    }

    /** Return the list of account names. */
    public String[] getAccountNames() {
        // Returns null, not an empty array, when there are no accounts.
        String[] ret = null;
        Account[] accounts = getAccounts();
        if (null != accounts && accounts.length > 0) {
            ret = new String[accounts.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = accounts[i].name;
            }
        }
        return ret;
    }

    /** Return the list of accounts. */
    private Account[] getAccounts() {
        return mAccountManager.getAccountsByType("com.google");
    }

    /** Set the specified account as active account */
    public void setAccountName(String accName) {
        // An unknown or empty name sets mAccount to null.
        mAccount = toAccount(accName);
    }

    /** Convert the specified name to an account */
    private Account toAccount(String accName) {
        Account ret = null;
        if (!StringUtil.isEmpty(accName)) {
            Account[] accounts = getAccounts();
            for (Account account : accounts) {
                if (accName.equals(account.name)) {
                    ret = account;
                    break;
                }
            }
        }
        return ret;
    }

    /** Set a listener to receive login results. */
    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    /** Login an account that has been set as Active Account */
    public void login() {
        requestAuthToken();
    }

    /** Logout the current account */
    public void logout() {
        // Clears only the local token and the stored name. AccountManager still holds the token.
        mToken = "";
        saveAccount("");
    }

    /** Check if the current account is logged in */
    public boolean isLoggedIn() {
        return !StringUtil.isEmpty(mToken);
    }

    /** Returns the authentication token */
    public String getAuthToken() {
        return mToken;
    }

    /**
     * Refresh the authentication token of the specified account.
     *
     * Note: The authentication token has a validity period.
     */
    public void refreshAuthToken(OnRefreshTokenListener listener) {
        mOnRefreshTokenListener = listener;
        mAccountManager.invalidateAuthToken(mAccount.type, mToken);
        requestAuthToken();
    }

    /** Request authentication token from the server */
    private void requestAuthToken() {
        // Reset so that a response with neither intent nor token reports FAILURE. The null handler
        // makes run() execute on the main thread.
        mResult = ResultCode.FAILURE;
        mAccountManager.getAuthToken(mAccount, AUTH_TOKEN_TYPE, new Bundle(),
                true, this, null);
    }
}
