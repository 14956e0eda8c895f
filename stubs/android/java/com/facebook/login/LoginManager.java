// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), which logs in through Facebook's
// login screen. Here the login takes the first account of type "com.facebook.auth.login" in the
// device's AccountManager (its user data "id" names the user; GraphRequest reads the rest). No such
// account cancels. The registered callback runs on the main thread, after the call has returned.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public final class LoginManager {

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        AccountManager accountManager = AccountManager.get(FacebookSdk.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        final FacebookCallback<LoginResult> target = callback;
        final LoginResult result;
        if (accounts.length == 0) {
            result = null;
        } else {
            String userId = accountManager.getUserData(accounts[0], "id");
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId == null ? accounts[0].name : userId, new HashSet<>(permissions));
            AccessToken.setCurrentAccessToken(token);
            result = new LoginResult(token);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (result == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
