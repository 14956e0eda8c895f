/*
 * Checks the notification side of the app: the channels it registers at startup, a Firebase push
 * turned into a notification on the Updates channel that opens the splash screen, and connectivity
 * callbacks driving the global internet flag and the wallet screen's snackbars. The offline case
 * also verifies that a confirmed card delete removes neither the row nor the backend card.
 */
package com.calleria.user;

import static com.calleria.user.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.backend.Store;
import com.calleria.user.Activities.SplashActivity;
import com.calleria.user.Activities.WalletActivity;
import com.calleria.user.Global.Constants;
import com.calleria.user.PushNotification.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

public class NotificationsTest extends AppTestBase {

    @Test
    public void appCreatesItsChannelsAndAPushIsPostedOnUpdates() {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // A TreeSet sorts the ids, so the comparison does not depend on the order the manager
        // returns channels in.
        Set<String> channels = new TreeSet<>();
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            channels.add(channel.getId());
        }
        assertEquals("[DISCOUNTS, Location, Updates]", channels.toString());

        // The intent carries the action a Firebase messaging service handles, with title and msg
        // as data extras that become the notification's title and text.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Driver found").putExtra("msg", "Lukas is on his way");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Updates", n.getChannelId());
        assertEquals("Driver found", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lukas is on his way", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Idles the main looper first so a pending snackbar is shown or dismissed, then returns its
     * text, or null when no snackbar view is on screen.
     */
    private static String snack(Activity screen) {
        idle();
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void networkCallbackTracksTheConnectionAndOfflineADeleteSendsNothing() {
        Store.Customer c = customer("secret1");
        backend.store().addCard(c, "Visa", "4242");
        WalletActivity wallet = drawer(login(c, "secret1"), 2, WalletActivity.class).get();
        RecyclerView list = wallet.findViewById(R.id.cards_recycler_view);
        row(list, 0);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Every registered callback is told network 1 is lost, which must clear the flag and
            // show the no-internet snackbar.
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        assertFalse(Constants.isHasInternet);
        assertEquals(wallet.getString(R.string.noInternetConnection), snack(wallet));
        // Advancing the clock five seconds lets the snackbar time out, so its view is gone and
        // snack returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(snack(wallet));

        // A long press opens the delete dialog; confirming it offline must show the no-internet
        // snackbar again and keep the card in the list and on the server.
        row(list, 0).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(wallet.getString(R.string.noInternetConnection), snack(wallet));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, backend.store().cards(c).size());

        // Restoring connectivity must show the connected snackbar.
        networkUp();
        assertEquals(wallet.getString(R.string.internetConnected), snack(wallet));
    }
}
