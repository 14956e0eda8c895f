package com.calleria.user.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags telling the sign-up form that it was reached from a Google or Facebook sign-in the first
 * time, so it fills itself from that account.
 */
public class SharedPrefUtility {
    private static final String PREFS_NAME = "com.calleria.user.SOCIAL_PREFS";
    private static final String KEY_GOOGLE_FIRST_TIME = "IS_GOOGLE_FIRST_TIME";
    private static final String KEY_FB_FIRST_TIME = "IS_FB_FIRST_TIME";

    private final SharedPreferences mPreferences;

    public SharedPrefUtility(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setIsGoogleFirstTime(boolean isFirstTime) {
        mPreferences.edit().putBoolean(KEY_GOOGLE_FIRST_TIME, isFirstTime).apply();
    }

    public boolean getIsGoogleFirstTime() {
        return mPreferences.getBoolean(KEY_GOOGLE_FIRST_TIME, false);
    }

    public void setIsFBfirstTime(boolean isFirstTime) {
        mPreferences.edit().putBoolean(KEY_FB_FIRST_TIME, isFirstTime).apply();
    }

    public boolean getIsFBfirstTime() {
        return mPreferences.getBoolean(KEY_FB_FIRST_TIME, false);
    }
}
