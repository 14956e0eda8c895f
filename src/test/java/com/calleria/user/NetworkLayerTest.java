/*
 * Exercises the Volley network manager singleton against the test backend. Each test fires a call,
 * then installs a response listener and waits for it to record a success or failure body. It also
 * checks that progress bars end hidden and that replies come on the main looper. Other tests drive
 * the Socket.IO channel to see a driver search reach the customer's socket, feed network callbacks
 * to the global internet flag, and check that a language change persists and recreates the
 * settings screen. The fields kind, body and offMain are shared between the listener and the
 * assertions, so every awaited reply needs a fresh listen first.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.calleria.backend.Store;
import com.calleria.user.Activities.SettingsActivity;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Global.RequestURL;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

public class NetworkLayerTest extends AppTestBase {
    /**
     * The one shared manager; every listen call installs a new listener on this same instance.
     */
    private final NetworkManagerVolley net = NetworkManagerVolley.getNetworkManagerVolley();
    /**
     * Holds "success" or "failure" once a reply has arrived, and null while one is awaited; reply
     * polls it.
     */
    private String kind;
    private JSONObject body;
    /**
     * Sticky: once any callback runs off the main looper, got ORs true in and it stays true for
     * the rest of the test.
     */
    private boolean offMain;

    /** Sets the listener as the screens do, right after the call. */
    private void listen() {
        // Clearing kind first means the wait that follows can only be ended by a reply delivered
        // after this point.
        kind = null;
        net.setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject o) {
                got("success", o);
            }

            @Override
            public void onFailure(JSONObject o) {
                got("failure", o);
            }
        });
    }

    private void got(String k, JSONObject o) {
        offMain |= Looper.myLooper() != Looper.getMainLooper();
        kind = k;
        body = o;
    }

    /**
     * Returns the next reply's body after asserting its kind; the body's text is the assertion
     * message, so a mismatch shows what the server sent. Since the listener is set only here,
     * after the request is queued, this works only when the reply is delivered later through the
     * main looper that waitUntil advances.
     */
    private JSONObject reply(String expected) {
        listen();
        waitUntil("a reply", () -> kind != null);
        assertEquals(String.valueOf(body), expected, kind);
        assertFalse("reply off the main thread", offMain);
        return body;
    }

    @Test
    public void successErrorBodyWrongTokenAndNoServerReachTheListener() throws Exception {
        Store.Customer c = customer("secret1");
        ProgressBar bar = new ProgressBar(app());
        net.doesPhoneExist(app(), c.phone, bar);
        assertEquals("customer", reply("success").getString("role"));
        assertEquals(View.GONE, bar.getVisibility());

        // the token goes with the call: the server checks the password, not the token
        bar.setVisibility(View.VISIBLE);
        net.verifyPassword(bar, app(), "wrong1", backend.store().issueToken(c));
        assertEquals("incorrect password", reply("failure").getString("message"));
        assertEquals(View.GONE, bar.getVisibility());

        // A malformed token is refused by the server with its own message, passed through as is,
        // so the body lacks the Error key that marks a transport failure.
        net.getCreditCards(bar, app(), "not-a-token");
        JSONObject refused = reply("failure");
        assertEquals("Invalid token", refused.getString("message"));
        assertFalse(refused.has("Error"));

        int port;
        // Binding port 0 gets a free port from the system; closing the socket right away leaves
        // nothing listening there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Pointing the static base URL at that closed port makes the next call fail to connect,
        // and the failure body then carries an Error key.
        RequestURL.BASE_URL = "http://127.0.0.1:" + port + "/";
        bar.setVisibility(View.VISIBLE);
        net.getCreditCards(bar, app(), backend.store().issueToken(c));
        assertTrue(reply("failure").has("Error"));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void findDriverTellsTheCustomersSocketOrAnswersNoDriver() throws Exception {
        Store.Customer c = customer("secret1");
        AtomicReference<Object> ack = new AtomicReference<>();
        AtomicReference<Object> accepted = new AtomicReference<>();
        Socket socket = IO.socket(backend.socketUrl());
        socket.on("customer-accepted-order", args -> accepted.set(args[0]));
        socket.connect();
        try {
            // The test waits for the init ack before creating the shipment, so the customer's
            // socket is registered when the server announces the acceptance.
            socket.emit("init", new JSONObject().put("id", c.id).put("role", "customer"), (Ack) args -> ack.set(args[0]));
            waitUntil("init to be acked", () -> ack.get() != null);

            Store.Shipment shipment = backend.store().addShipment(c, "urgent", "posted", null);
            RequestQueue queue = net.findDriver(app(), shipment.id, "findDriver");
            List<Object> tags = new ArrayList<>();
            // cancelAll asks the filter about each queued request; add always returns true, so the
            // negated filter records every tag and cancels nothing, leaving the request to run.
            queue.cancelAll(request -> !tags.add(request.getTag()));
            assertEquals(List.of("findDriver"), tags);
            assertTrue(reply("success").getBoolean("success"));
            waitUntil("customer-accepted-order", () -> accepted.get() != null);
            assertEquals(shipment.id, ((JSONObject) accepted.get()).getJSONObject("shipment").getString("_id"));
            assertEquals("accepted", shipment.status);

            // With every driver busy, the reply still comes through onSuccess, but with success
            // false.
            backend.store().setAllDriversBusy(true);
            net.findDriver(app(), backend.store().addShipment(c, "urgent", "posted", null).id, "findDriver");
            assertFalse(reply("success").getBoolean("success"));
        } finally {
            socket.disconnect();
        }
    }

    @Test
    public void losingOneOfTwoNetworksKeepsTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // For each registered callback, network 2 is added and lost again, which must leave the
        // flag true; only losing network 1 too clears it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(2));
            callback.onLost(ShadowNetwork.newInstance(2));
            assertTrue(Constants.isHasInternet);
            callback.onLost(ShadowNetwork.newInstance(1));
            assertFalse(Constants.isHasInternet);
        }
    }

    @Test
    public void changeLanguageStoresItAndRecreatesTheScreenInIt() {
        Store.Customer c = customer("secret1");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity before = screen.get();
        ProgressBar bar = before.findViewById(R.id.progressBar_settings);
        listen();
        net.changeLanguage(bar, before, "de", backend.store().issueToken(c));
        // The bar is shown as soon as the call is made, before any reply.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Recreation yields a new activity instance, so a change in get() shows the screen was
        // rebuilt.
        waitUntil("the screen to be recreated", () -> screen.get() != before);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("de", LocaleHelper.getLanguage(app()));
        assertEquals("de", c.language);
        // The rebuilt screen must resolve its strings in the stored language.
        assertEquals("Zuhause", screen.get().getString(R.string.settingsHome));
        assertNull("changeLanguage handles its own reply", kind);
    }
}
