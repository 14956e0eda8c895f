package com.calleria.user.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.utilities.MyUtils;

/**
 * Launcher. A logged-in user goes straight to the map screen, anyone else to the onboarding
 * slider. It has no layout of its own.
 */
public class SplashActivity extends AppCompatActivity {

    // SignUpActivity finishes this screen once the onboarding is up.
    public static Activity mSplash;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSplash = this;

        if (MyUtils.getBoolFromSharedPreference(getContext(), "LOGIN_STATUS")) {
            startActivity(new Intent(getContext(), HomeMapsActivity.class));
            finish();
        } else {
            startActivity(new Intent(getContext(), SignUpActivity.class));
        }
    }

    private Context getContext() {
        return this;
    }
}
