package com.calleria.user.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.calleria.user.Activities.SignUpActivity;

import io.paperdb.Paper;

/**
 * Social sign-out, the browser links and the app's logout.
 */
public class Utility {

    /** A connected client for signing out of Google. */
    public static GoogleApiClient GetGoogleClient(Activity activity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity).build();
        googleApiClient.connect();
        return googleApiClient;
    }

    /** Signs out of Google and clears the flag that prefills the sign-up form from Google. */
    public static void LogOutGmail(GoogleApiClient googleApiClient, SharedPrefUtility pref, Activity activity) {
        pref.setIsGoogleFirstTime(false);
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }

    /** Logs out of Facebook and clears the flag that prefills the sign-up form from Facebook. */
    public static void LogoutFb(SharedPrefUtility pref) {
        pref.setIsFBfirstTime(false);
        LoginManager.getInstance().logOut();
    }

    public static void OpenBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Forgets the stored profile, login flag, selected card and saved places, signs out of Google
     * and Facebook, and opens the onboarding as a new task. showProgress shows the progress bar
     * while this runs.
     */
    public static void logOutFromApp(Activity activity, ProgressBar progress, boolean showProgress) {
        if (showProgress) {
            progress.setVisibility(View.VISIBLE);
        }
        MyUtils.saveUserProfile(null, activity);
        MyUtils.putBoolInSharedPreference(activity, "LOGIN_STATUS", false);
        MyUtils.putInSharedPreference(activity, "SELECTED_CARD_TOKEN", "");
        Paper.init(activity);
        Paper.book().destroy();

        SharedPrefUtility pref = new SharedPrefUtility(activity);
        LogoutFb(pref);
        LogOutGmail(GetGoogleClient(activity), pref, activity);

        progress.setVisibility(View.GONE);
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
