/*
 * Drives the settings screen under Robolectric against the test backend's Store. Each test creates
 * a customer, logs in with that customer's password and opens settings from the drawer. It then
 * taps rows and checks both the views and the customer record in the Store. Address and favourite
 * rows hand off to the place picker through pick, which waits for the picker's search list to fill
 * before tapping the first hit. Pausing and resuming the settings controller afterwards is what
 * the text checks rely on to see what the picker saved. Dialogs are answered through
 * ShadowDialog's latest dialog, and started activities are read from the shadowed application.
 */
package com.calleria.user;

import static com.calleria.user.ProfileTest.drawer;
import static com.calleria.user.ProfileTest.text;
import static com.calleria.user.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.backend.Store;
import com.calleria.user.Activities.SettingsActivity;
import com.calleria.user.Activities.SignUpActivity;
import com.calleria.user.Activities.SourceAndDestActivity;
import com.calleria.user.utilities.MyUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.paperdb.Paper;

import java.time.Duration;

public class SettingsTest extends AppTestBase {

    /**
     * The password passed to login must be the one the customer was created with, and every test
     * in this class creates its customer with "secret12".
     */
    private static ActivityController<SettingsActivity> settings(Store.Customer customer) {
        return drawer(login(customer, "secret12"), 3, SettingsActivity.class);
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Taps the row, searches the place on the picker and picks the first answer. */
    private static SourceAndDestActivity pick(Activity from, int row, String place) {
        click(from, row);
        SourceAndDestActivity picker = next(SourceAndDestActivity.class);
        type(picker, R.id.current_Location, place);
        RecyclerView places = list(picker, R.id.places_recyclerView);
        // Search results arrive asynchronously, so the test waits for at least one place. idle
        // then runs the pending layout so that position 0 has a view holder, since
        // findViewHolderForAdapterPosition gives null for a row not yet laid out.
        waitUntil("places", () -> places.getAdapter().getItemCount() > 0);
        idle();
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        return picker;
    }

    @Test
    public void homeOfficeAndBillingAddressesArePickedAndShownOnReturn() {
        Store.Customer c = customer("secret12");
        ActivityController<SettingsActivity> s = settings(c);
        // The three arrays run in parallel: rows[i] opens the picker, places[i] is searched and
        // expected back, and names[i] is the view that must show it.
        int[] rows = {R.id.home_relative_settings, R.id.office_relative_settings, R.id.billing_address_settings};
        int[] names = {R.id.home_addr_settinhs, R.id.office_addr_settinhs, R.id.billing_TV};
        String[] places = {"Friedrichstraße 43", "Marienplatz 8", "Kurfürstendamm 21"};
        for (int i = 0; i < 3; i++) {
            SourceAndDestActivity picker = pick(s.get(), rows[i], places[i]);
            // The picker finishing is the sign that the choice was saved; the settings screen is
            // only checked after that.
            waitUntil("the address saved", picker::isFinishing);
            // Pausing and resuming the same settings instance runs its resume path, which is what
            // the text check depends on, because the address changed on another screen after
            // settings was created.
            s.pause().resume();
            assertEquals(places[i], text(s.get(), names[i]));
        }
        // Besides the view, the Store record is checked for the office row, which is index 1 of
        // places.
        assertEquals("Marienplatz 8", c.officeAddress.address);
    }

    @Test
    public void favouritesStopAtFiveAndALongPressDeleteBringsTheAddRowBack() {
        Store.Customer c = customer("secret12");
        // Four stored favourites leave the add row visible. The fifth, picked below, makes five,
        // at which point the row must be GONE.
        for (int i = 0; i < 4; i++) {
            c.favouriteAddresses.add(new Store.FavouriteAddress("Favourite " + i, 52.5, 13.4));
        }
        ActivityController<SettingsActivity> s = settings(c);
        assertEquals(View.VISIBLE, s.get().findViewById(R.id.add_btn_layout).getVisibility());
        pick(s.get(), R.id.add_btn_layout, "Marienplatz 8");
        // Adding a favourite opens a new SettingsActivity rather than returning to s, so the later
        // checks use that new screen.
        SettingsActivity full = next(SettingsActivity.class);
        assertEquals(5, c.favouriteAddresses.size());
        RecyclerView favourites = list(full, R.id.my_favourite_rv);
        assertEquals(5, favourites.getAdapter().getItemCount());
        View add = full.findViewById(R.id.add_btn_layout);
        assertEquals(View.GONE, add.getVisibility());

        favourites.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes one favourite, five down to four, and the add row coming
        // back is the signal the removal finished.
        waitUntil("the add row back", () -> add.getVisibility() == View.VISIBLE);
        assertEquals(4, c.favouriteAddresses.size());
        assertEquals(4, favourites.getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteDeletedOnALongPressInThePickerStaysThereAndIsGoneOnReturn() {
        Store.Customer c = customer("secret12");
        for (int i = 0; i < 2; i++) {
            c.favouriteAddresses.add(new Store.FavouriteAddress("Favourite " + i, 52.5, 13.4));
        }
        ActivityController<SettingsActivity> s = settings(c);
        click(s.get(), R.id.add_btn_layout);
        SourceAndDestActivity picker = next(SourceAndDestActivity.class);
        RecyclerView favourites = list(picker, R.id.source_dest_fav_rv);
        // The picker's favourite list is read at once, without the waits pick needs for search
        // results.
        View row = favourites.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // A down event, one second of main-looper time, then an up event imitate a held finger.
        // The long-press timeout fires, and the release still reaches the row, so the check below
        // shows the release did not also pick the favourite and finish the picker.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertFalse(picker.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two favourites minus the deleted one leaves 1.
        waitUntil("the favourite deleted", () -> favourites.getAdapter().getItemCount() == 1);
        // No place was picked, so the picker is closed by hand before settings is resumed to show
        // the deletion made on the other screen.
        picker.finish();
        s.pause().resume();
        assertEquals(1, list(s.get(), R.id.my_favourite_rv).getAdapter().getItemCount());
    }

    @Test
    public void privacyTermsAndRateOpenTheBrowser() {
        SettingsActivity s = settings(customer("secret12")).get();
        int[] rows = {R.id.privacy_policy_settings, R.id.terms_conditions_settings, R.id.rate_us_settings};
        // Only the ends of the opened URLs are compared. For the rate row, this is the app's
        // package name as a details?id query.
        String[] pages = {"privacy-policy", "terms-conditions", "details?id=com.calleria.user"};
        for (int i = 0; i < 3; i++) {
            click(s, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own row.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(true, view.getDataString().endsWith(pages[i]));
        }
    }

    /**
     * Opens the language dialog and taps one flag in it. idle runs the work the tap posts before
     * the caller checks anything.
     */
    private static void language(ActivityController<SettingsActivity> s, int flag) {
        click(s.get(), R.id.change_language_settings);
        ShadowDialog.getLatestDialog().findViewById(flag).performClick();
        idle();
    }

    @Test
    public void languageDialogSwitchesTheTextsAndTheCurrentOneOnlyToasts() {
        Store.Customer c = customer("secret12");
        ActivityController<SettingsActivity> s = settings(c);
        int[] flags = {R.id.germany_iv, R.id.turkish_iv, R.id.english_iv};
        String[] codes = {"de", "tr", "en"};
        String[] logout = {"Abmelden", "Çıkış yap", "Log out"};
        for (int i = 0; i < 3; i++) {
            String shown = logout[i];
            language(s, flags[i]);
            // The check waits rather than asserts at once because the texts change only after
            // posted work runs. The Store's customer language code must follow too.
            waitUntil("the texts in " + codes[i], () -> shown.equals(text(s.get(), R.id.logout_text_settings)));
            assertEquals(codes[i], c.language);
        }
        // English is already the current language after the loop, so tapping it again must only
        // show the AppInEnglish toast.
        language(s, R.id.english_iv);
        toast(s.get(), R.string.AppInEnglish);
    }

    @Test
    public void logoutClearsTheAccountAndOpensTheOnboardingInANewTask() {
        Store.Customer c = customer("secret12");
        // A home address is set so the home name is stored at login and logout has something to
        // clear, which the last check confirms.
        c.homeAddress = new Store.Address("Friedrichstraße 43", 52.5, 13.39);
        SettingsActivity s = settings(c).get();
        assertEquals("Friedrichstraße 43", text(s, R.id.home_addr_settinhs));
        click(s, R.id.logout_settings);
        Intent onboarding = nextIntent();
        assertEquals(SignUpActivity.class.getName(), onboarding.getComponent().getClassName());
        // Masking with both flags checks that each of them is set while ignoring any other flags
        // the intent carries.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, onboarding.getFlags() & newTask);
        assertNull(MyUtils.getUserProfile(app()));
        assertFalse(MyUtils.getBoolFromSharedPreference(app(), "LOGIN_STATUS"));
        assertNull(Paper.book().read("HOME_NAME"));
    }
}
