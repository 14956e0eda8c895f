/*
 * Sets up the application context: it applies a locale to the base context, creates three
 * notification channels on Android O and later, and keeps the shared Constants.isHasInternet flag
 * in step with connectivity. The class registers itself for activity lifecycle callbacks, so
 * mAcitivty tracks the current activity. The network callback uses that activity both for the
 * internet check and to show a snackbar. On Lollipop and later, a ConnectivityManager callback
 * records usable networks in a set; on older versions onCreate sets the flag from the active
 * network info. onCreate must build mBuilder and mNetworkCallBacks before calling
 * registerNetworkCallback, which reads both.
 */
package com.calleria.user;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.utilities.MyUtils;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String CHANNEL_ID_LOCATION = "Location";
    public static final String CHANNEL_ID_DISCOUNTS = "DISCOUNTS";
    public static final String CHANNEL_ID_UPDATES = "Updates";
    /**
     * Holds the unwrapped base context, not the locale-wrapped one that super receives.
     */
    Context context;

    private ConnectivityManager.NetworkCallback mNetworkCallBacks;
    private NetworkRequest.Builder mBuilder;
    private ConnectivityManager connectivityManager;
    private Activity mAcitivty;
    private final Set<Network> networks = new HashSet<>();

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by LocaleHelper becomes the real base, so resources resolve through
        // whatever locale it applies.
        super.attachBaseContext(LocaleHelper.onAttach(base));
        context = base;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ConfiguartionChhh", "CinfigChnages");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // permitAll lifts every thread-policy check, so disk or network calls made on the calling
        // thread, including those inside MyUtils, are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());

        // From here on the lifecycle methods below keep mAcitivty updated, which the network
        // callback reads each time it fires.
        registerActivityLifecycleCallbacks(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new NetworkRequest.Builder();

            mNetworkCallBacks = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The network is recorded only when the check passes, so onLost acts only on a
                    // network that was reported as usable.
                    if (MyUtils.internetIsConnected(mAcitivty)) {
                        Constants.isHasInternet = true;
                        Log.d("sdfsdfdsfdsf", "HAs Net" + network.toString() + " OnAvailable");
                        networks.add(network);
                        // getLocalClassName gives the name relative to the app package, so this
                        // skips the snackbar only while the splash activity is current.
                        if (mAcitivty != null && !mAcitivty.getLocalClassName().equals("Activities.SplashActivity")) {
                            MyUtils.showSnack(mAcitivty, Constants.isHasInternet);
                        }

                    } else {
                        // A network that fails the check is never added to networks, so a later
                        // onLost for it returns early because remove reports false.
                        Constants.isHasInternet = false;
                        Log.d("sdfsdfdsfdsf", "not HAs Net" + network.toString() + " OnAvailable");
                        if (mAcitivty != null && !mAcitivty.getLocalClassName().equals("Activities.SplashActivity")) {
                            MyUtils.showSnack(mAcitivty, Constants.isHasInternet);
                        }

                    }


                }

                // Only losing the last of the networks reported as available marks the connection as
                // lost
                @Override
                public void onLost(Network network) {
                    Log.d("sdfsdfdsfdsf", "Not HAs Net" + network.toString() + " onLost");
                    // Example: with networks A and B recorded, losing A leaves B and returns here;
                    // losing B then empties the set and falls through to clear the flag. Losing a
                    // never-recorded network C also returns, since remove is false.
                    if (!networks.remove(network) || !networks.isEmpty()) {
                        Log.d("sdfsdfdsfdsf", networks + " on Lost " + network.toString());
                        return;
                    }

                    // The flag is cleared even when no activity is tracked; only the snackbar is
                    // skipped.
                    Constants.isHasInternet = false;
                    if (mAcitivty != null && !mAcitivty.getLocalClassName().equals("Activities.SplashActivity")) {
                        MyUtils.showSnack(mAcitivty, Constants.isHasInternet);
                    } else {
                        Log.d("sdfsdfdsfdsf", "Not HAs Net CTIVITY nULL" + network.toString());
                        return;
                    }


                }
            };
        }

        createNotificationsChannels();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkCallback();

        } else {
            // On the pre-Lollipop path, the flag changes only when an activity is tracked; with
            // mAcitivty null and an active network, it keeps its previous value.
            if (isNetworkConnected()) {
                if (mAcitivty != null) {
                    if (MyUtils.internetIsConnected(mAcitivty)) {
                        Constants.isHasInternet = true;
                    } else {
                        Constants.isHasInternet = false;
                    }


                }


            } else {
                Constants.isHasInternet = false;
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager counts as not connected; any non-null active network info counts as
        // connected.
        return connManager != null && connManager.getActiveNetworkInfo() != null;
    }

    private void createNotificationsChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // These ids are the public constants, so code posting notifications can name the
            // channel. Creating a channel whose id already exists updates its name and description
            // but keeps its importance.
            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_ID_LOCATION,
                    "Using your location",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel1.setDescription("Used to notify you that Recipe Buddy is using your location when the app is visible, and from trip request to end of trip");

            NotificationChannel channel2 = new NotificationChannel(
                    CHANNEL_ID_DISCOUNTS,
                    "Discounts and news",
                    NotificationManager.IMPORTANCE_LOW);
            channel2.setDescription("Includes special offers, recommendations and product updates.");

            NotificationChannel channel3 = new NotificationChannel(
                    CHANNEL_ID_UPDATES,
                    "Accounts and order updates",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel3.setDescription("Includes trips status notifications and updates related to riding on your account");

            NotificationManager manager = getSystemService(NotificationManager.class);

            manager.createNotificationChannel(channel1);
            manager.createNotificationChannel(channel2);
            manager.createNotificationChannel(channel3);

        }
    }


    // Check internet
    public void registerNetworkCallback() {
        // Any exception from registration is logged and swallowed, leaving Constants.isHasInternet
        // unchanged.
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (connectivityManager != null) {
                    connectivityManager.registerNetworkCallback(
                            mBuilder.build(),
                            mNetworkCallBacks);
                }

            } else if (isNetworkConnected()) {
                // The else branches run only below Lollipop, where mBuilder is never built, so
                // they avoid touching it.
                Constants.isHasInternet = MyUtils.internetIsConnected(mAcitivty);
            } else {
                Constants.isHasInternet = false;
            }

        } catch (Exception e) {
            Log.d("sdfsdfdsfdsf", ("Not HAs Net" + e.getMessage()));
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("sdfsdfdsfdsf", activity.getLocalClassName());

        // mAcitivty follows the most recently created or resumed activity until it is destroyed.
        mAcitivty = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Updating on resume as well as on create makes returning to an earlier activity point
        // mAcitivty back at it.
        mAcitivty = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps a newer activity tracked when an older one is destroyed after
        // the newer one has resumed.
        if (mAcitivty == activity) {
            mAcitivty = null;
        }
    }


}
