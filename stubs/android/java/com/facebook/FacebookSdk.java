// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): holds the application context the
// login and Graph stand-ins read the device's accounts through; LoginManager sets it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
