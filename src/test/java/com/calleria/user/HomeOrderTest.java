/*
 * Tests ordering from the home screen. readyToOrder fills pickup and destination from the home and
 * office shortcuts, a receiver and a card token, and order clicks a button and captures the
 * FindingDriverActivity intent started for result. Robolectric starts no activity itself, so tests
 * launch the captured intent and, through returnResult, hand the finished screen's result back to
 * home. Each test sets the server's billing answer or driver availability before ordering, then
 * checks the resulting dialog, status or store contents.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.backend.Store;
import com.calleria.user.Activities.FindingDriverActivity;
import com.calleria.user.Activities.HelpActivity;
import com.calleria.user.Activities.HomeMapsActivity;
import com.calleria.user.Activities.MyDeliveriesActivity;
import com.calleria.user.Activities.ProfileActivity;
import com.calleria.user.Activities.SettingsActivity;
import com.calleria.user.Activities.SourceAndDestActivity;
import com.calleria.user.Activities.WalletActivity;
import com.calleria.user.Models.OrderModel.Order;
import com.calleria.user.utilities.MyUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

public class HomeOrderTest extends AppTestBase {

    @Test
    public void placesAreChosenByTypingAndByFavourite() {
        Store.Customer c = customer("secret1");
        // Stored before login, so it is row 0 of the picker's favourites.
        c.favouriteAddresses.add(new Store.FavouriteAddress("Marienplatz 8", 48.13744, 11.57551));
        HomeMapsActivity home = login(c, "secret1");

        click(home, R.id.pickup_tv_home);
        IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        // The picker is launched from the captured intent and returns its choice through
        // returnResult.
        SourceAndDestActivity picker = launch(SourceAndDestActivity.class, r.intent);
        type(picker, R.id.current_Location, "Friedrichstraße 43");
        // clickRow waits until a place row for the typed text exists.
        clickRow(picker.findViewById(R.id.places_recyclerView), 0);
        returnResult(home, r, picker);
        assertEquals("Friedrichstraße 43", text(home, R.id.pickup_tv_home));
        // A typed place is then saved as a favourite on the server, so the list grows from one to
        // two.
        waitUntil("the place saved as a favourite", () -> c.favouriteAddresses.size() == 2);
        // The continue panel stays hidden with only a pickup set; it shows once the destination is
        // chosen.
        assertEquals(View.GONE, home.findViewById(R.id.continue_fragment_home).getVisibility());

        click(home, R.id.destination_tv_home);
        r = shadowOf(home).getNextStartedActivityForResult();
        picker = launch(SourceAndDestActivity.class, r.intent);
        clickRow(picker.findViewById(R.id.source_dest_fav_rv), 0);
        returnResult(home, r, picker);
        assertEquals("Marienplatz 8", text(home, R.id.destination_tv_home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.continue_fragment_home).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_home)).getMapAsync(m -> map[0] = m);
        idle();
        // Two markers once both places are set.
        assertEquals(2, map[0].getMarkers().size());
    }

    @Test
    public void paidUrgentOrderFindsADriverAndShowsItsStatus() {
        // Approves every charge; startHost resets billing to declining all.
        backend.setBilling((customer, card, amount) -> true);
        Store.Customer c = customer("secret1");
        HomeMapsActivity home = readyToOrder(c);
        click(home, R.id.size_m_continue);
        IntentForResult r = order(home, R.id.order_now_btn_continue);
        FindingDriverActivity finding = launch(FindingDriverActivity.class, r.intent);
        // The finding screen finishes itself once a driver is assigned, with RESULT_OK.
        waitUntil("a driver found", finding::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(finding).getResultCode());
        returnResult(home, r, finding);
        assertEquals(View.VISIBLE, home.findViewById(R.id.order_status_layout_home).getVisibility());
        assertEquals(home.getString(R.string.orderStatusHome, "accepted"), text(home, R.id.order_status_tv_home));

        // The stored shipment shows the chosen size M as type m, and the same 14.9 as its total
        // and as the charged amount found through paymentIntentId.
        Store.Shipment s = backend.store().shipments(c).get(0);
        assertEquals("accepted", s.status);
        assertNotNull(s.driverId);
        assertEquals("m", s.parcels.get(0).type);
        assertEquals(14.9, s.totalPrice, 0.001);
        assertEquals(14.9, backend.store().payment(s.paymentIntentId).amount, 0.001);
        // Passes once anything is logged under this tag.
        waitUntil("the socket's init acknowledged", () -> !ShadowLog.getLogsForTag("SocketHomeMapsUser").isEmpty());
    }

    @Test
    public void unpaidUrgentOrderShowsThePaymentDialog() {
        // Billing still declines here, so the payment dialog shows and no shipment is stored.
        Store.Customer c = customer("secret1");
        FindingDriverActivity finding = launch(FindingDriverActivity.class, order(readyToOrder(c), R.id.order_now_btn_continue).intent);
        waitUntil("the payment dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(finding.getString(R.string.paymentErrorTxt), message(ShadowDialog.getLatestDialog()));
        assertTrue(backend.store().shipments(c).isEmpty());
    }

    @Test
    public void offlineOrderClosesOnItsDialog() {
        // paid, then the connection goes before the order call
        backend.setBilling((customer, card, amount) -> networkLost());
        Store.Customer c = customer("secret1");
        // Because the billing callback returns true, the charge goes through, yet the network is
        // reported lost during it.
        Intent urgent = order(readyToOrder(c), R.id.order_now_btn_continue).intent;
        closesOnItsDialog(launch(FindingDriverActivity.class, urgent));
        // Nothing calls networkUp again before the next startHost, so the network stays lost for
        // the launches below.
        assertTrue(backend.store().shipments(c).isEmpty());

        // urgent and future orders placed offline
        closesOnItsDialog(launch(FindingDriverActivity.class, urgent));
        Order future = (Order) urgent.getSerializableExtra("ORDER_DETAILS");
        future.setShipmentType("future");
        // Only the shipment type differs: new Intent(urgent) copies the extras and the order is
        // replaced in the copy.
        closesOnItsDialog(launch(FindingDriverActivity.class, new Intent(urgent).putExtra("ORDER_DETAILS", future)));
        assertTrue(backend.store().shipments(c).isEmpty());
    }

    /**
     * Calls onLost on every registered callback and returns true, so it can serve as an approving
     * billing answer.
     */
    private static boolean networkLost() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        return true;
    }

    private static void closesOnItsDialog(FindingDriverActivity finding) {
        // Waits for a dialog that is showing, not merely created; its positive button must finish
        // the screen.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(finding.isFinishing());
    }

    @Test
    public void noDriverShowsItsDialog() {
        backend.setBilling((customer, card, amount) -> true);
        // With all drivers busy the shipment is still stored, with status unavailable, and the
        // dialog's ok button cancels the screen.
        backend.store().setAllDriversBusy(true);
        Store.Customer c = customer("secret1");
        FindingDriverActivity finding = launch(FindingDriverActivity.class, order(readyToOrder(c), R.id.order_now_btn_continue).intent);
        waitUntil("the no-driver dialog", () -> ShadowDialog.getLatestDialog() != null);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok_dailog_driver);
        assertNotNull(ok);
        assertEquals("unavailable", backend.store().shipments(c).get(0).status);
        ok.performClick();
        assertTrue(finding.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finding).getResultCode());
    }

    @Test
    public void futureOrderIsScheduledAndListedInMyDeliveries() {
        Store.Customer c = customer("secret1");
        HomeMapsActivity home = readyToOrder(c);
        // Scheduling opens a date picker, then a time picker. Each is confirmed and idled so the
        // next dialog appears.
        click(home, R.id.schedule_btn_continue);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, as DatePickerDialog counts months from zero, so together with 14:30
        // this is stored as 2031-01-15 14:30.
        date.updateDate(2031, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        FindingDriverActivity finding = launch(FindingDriverActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        // The time picker is an android.app AlertDialog, not the androidx one tested here, so this
        // waits for the next dialog.
        waitUntil("the scheduled dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(finding.getString(R.string.shipmentScheduledFindDriver), message(ShadowDialog.getLatestDialog()));
        Store.Shipment s = backend.store().shipments(c).get(0);
        assertEquals("future", s.type);
        assertEquals("2031-01-15 14:30", s.pickupDate + " " + s.pickupTime);

        // The drawer is not opened first; clickRow lays the list out itself, so the row can still
        // be clicked.
        clickRow(home.findViewById(R.id.nav_rv_home), 1);
        MyDeliveriesActivity deliveries = next(MyDeliveriesActivity.class);
        RecyclerView list = deliveries.findViewById(R.id.deliveries_recycler_view);
        waitUntil("the deliveries loaded", () -> list.getVisibility() == View.VISIBLE);
        // The future shipment is absent from the default tab and is the only row on the schedule
        // tab.
        assertEquals(0, list.getAdapter().getItemCount());
        click(deliveries, R.id.schedule_btn_deliveries);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        HomeMapsActivity home = login(customer("secret1"), "secret1");
        // Order matches the drawer rows 0 to 4.
        Class<?>[] screens = {ProfileActivity.class, MyDeliveriesActivity.class, WalletActivity.class,
                SettingsActivity.class, HelpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(home, R.id.menu_btn_home);
            clickRow(home.findViewById(R.id.nav_rv_home), i);
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void orderIsRefusedWithoutReceiverOrCard() {
        Store.Customer c = customer("secret1");
        HomeMapsActivity home = readyToOrder(c);
        // With no card token and empty receiver fields, both receiver errors are expected and no
        // screen starts.
        MyUtils.putInSharedPreference(app(), "SELECTED_CARD_TOKEN", "");
        type(home, R.id.receiver_name_continue, "");
        type(home, R.id.receiver_phone_continue, "");
        click(home, R.id.order_now_btn_continue);
        assertNotNull(((EditText) home.findViewById(R.id.receiver_name_continue)).getError());
        assertNotNull(((EditText) home.findViewById(R.id.receiver_phone_continue)).getError());
        assertNull(shadowOf(home).getNextStartedActivity());

        type(home, R.id.receiver_name_continue, "Erika Muster");
        type(home, R.id.receiver_phone_continue, "+4915100000000");
        click(home, R.id.order_now_btn_continue);
        // With a receiver but no card, a toast asks for a card and the Wallet opens.
        assertEquals(home.getString(R.string.selectCardHome), ShadowToast.getTextOfLatestToast());
        assertEquals(WalletActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** Home with pickup and destination from the home and office shortcuts, a receiver and a selected card. */
    private static HomeMapsActivity readyToOrder(Store.Customer c) {
        // Set on the server customer before login; the shortcut clicks then fill pickup and
        // destination.
        c.homeAddress = new Store.Address("Friedrichstraße 43", 52.507453, 13.390366);
        c.officeAddress = new Store.Address("Kurfürstendamm 21", 52.503435, 13.331826);
        HomeMapsActivity home = login(c, "secret1");
        click(home, R.id.home_shortcut_home);
        click(home, R.id.office_shortcut_home);
        assertEquals("Kurfürstendamm 21", text(home, R.id.destination_tv_home));
        type(home, R.id.receiver_name_continue, "Erika Muster");
        type(home, R.id.receiver_phone_continue, "+4915100000000");
        // as the Wallet stores a tapped card
        MyUtils.putInSharedPreference(app(), "SELECTED_CARD_TOKEN", backend.store().addCard(c, "Visa", "4242").id);
        return home;
    }

    private static IntentForResult order(HomeMapsActivity home, int button) {
        click(home, button);
        // The button starts FindingDriverActivity for result. The record is returned so the test
        // can launch it and later pass the result back.
        IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FindingDriverActivity.class.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private static void returnResult(HomeMapsActivity home, IntentForResult r, Activity done) {
        waitUntil("the screen to close", done::isFinishing);
        // Delivers the finished screen's code and data to home's result handling, then idles for
        // what follows.
        shadowOf(home).receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    private static void clickRow(RecyclerView list, int position) {
        // RecyclerView makes view holders only while laying out, so each poll measures it and lays
        // it out at 1080 by 1920 until the row exists.
        waitUntil("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Reads an AlertDialog's text from android.R.id.message.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
