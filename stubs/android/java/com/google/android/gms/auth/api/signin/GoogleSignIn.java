// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin), which signs
// in through Google Play services. Here the sign-in resolves to the first account of type
// "com.google" in the device's AccountManager: email = account name, given and family name from
// its user data "given_name" / "family_name" (null when absent). No account fails with an
// ApiException (status 12501).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String ACCOUNT_TYPE = "com.google";
    private static final int SIGN_IN_CANCELLED = 12501;

    private static Context appContext;
    static GoogleSignInOptions pendingOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    /** The account of the last sign-in, or null when none happened or it was signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /** Completed at once, as the SDK's is; null data (nothing came back) fails with an internal error. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        AccountManager accountManager = AccountManager.get(appContext);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "no Google account on this device")));
        }
        Account account = accounts[0];
        signedInAccount = new GoogleSignInAccount(
                pendingOptions.isEmailRequested() ? account.name : null,
                accountManager.getUserData(account, "given_name"),
                accountManager.getUserData(account, "family_name"));
        return Tasks.forResult(signedInAccount);
    }

    static void signOut() {
        signedInAccount = null;
    }
}
