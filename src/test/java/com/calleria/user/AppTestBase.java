package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleria.backend.Backend;
import com.calleria.backend.Store;
import com.calleria.user.Activities.EnterPassword;
import com.calleria.user.Activities.HomeMapsActivity;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.RequestURL;
import com.stripe.android.Stripe;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the backend replacement, started once in this JVM, and
 * does the host's part: the network comes up through the callback App registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    private static final AtomicInteger phones = new AtomicInteger(1000000);

    @Before
    public void startHost() throws Exception {
        if (backend == null) {
            backend = Backend.start(0, 0);
        }
        RequestURL.BASE_URL = backend.baseUrl();
        RequestURL.SOCKET_URL = backend.socketUrl();
        backend.setBilling(Backend.DECLINE_ALL);
        backend.store().setAllDriversBusy(false);
        Stripe.tokenIssuer = null;
        networkUp();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a device does when a network comes up: it calls the callbacks that were registered. */
    protected static void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertEquals(true, Constants.isHasInternet);
    }

    /** Runs the main thread (and its clock) until the condition holds, while replies come in. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next screen the app starts, checks it, and brings it up as the system would. */
    protected static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    protected static Intent nextIntent() {
        final Intent[] started = new Intent[1];
        waitUntil("a screen to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        return started[0];
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String newPhone() {
        return "+49151" + phones.incrementAndGet();
    }

    /** A customer on the server, with an FCM token so that login goes straight to the home screen. */
    protected static Store.Customer customer(String password) {
        String phone = newPhone();
        Store.Customer customer = backend.store().addCustomer(phone, password, "Mia", "Berg", "mia" + phone.substring(1) + "@example.com");
        customer.fcmToken = "fcm-" + phone;
        return customer;
    }

    /** Opens the home screen's drawer, taps item i and brings up the screen it starts: 0 Profile, 1 My deliveries, 2 Wallet, 3 Settings, 4 Help. */
    protected static <T extends Activity> ActivityController<T> drawer(HomeMapsActivity home, int i, Class<T> screen) {
        click(home, R.id.menu_btn_home);
        ((RecyclerView) home.findViewById(R.id.nav_rv_home)).findViewHolderForAdapterPosition(i).itemView.performClick();
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Logs the customer in through the password screen, as after a phone check, and returns home. */
    protected static HomeMapsActivity login(Store.Customer customer, String password) {
        Intent intent = new Intent(app(), EnterPassword.class)
                .putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", customer.phone)
                .putExtra("COUNTRY_CODE", "+49");
        EnterPassword screen = launch(EnterPassword.class, intent);
        type(screen, R.id.enter_password, password);
        click(screen, R.id.singin_btn);
        return next(HomeMapsActivity.class);
    }
}
