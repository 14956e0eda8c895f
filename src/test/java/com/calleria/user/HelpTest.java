/*
 * Tests the Help screen reached through drawer item 4: the About and FAQ links, the contact form's
 * checks and the query it sends, and the form kept after a failed send. help() logs in with
 * secret12, so customers here are made with that password.
 */
package com.calleria.user;

import static com.calleria.user.ProfileTest.drawer;
import static com.calleria.user.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calleria.backend.Store;
import com.calleria.user.Activities.ContactUsActivity;
import com.calleria.user.Activities.HelpActivity;
import com.calleria.user.Global.RequestURL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HelpTest extends AppTestBase {

    private static HelpActivity help(Store.Customer customer) {
        return drawer(login(customer, "secret12"), 4, HelpActivity.class).get();
    }

    @Test
    public void aboutAndFaqOpenTheBrowser() {
        // Both links are clicked before reading. getNextStartedActivity returns intents in start
        // order, so about comes first.
        HelpActivity h = help(customer("secret12"));
        click(h, R.id.about_us_help);
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        click(h, R.id.faq_help);
        Intent faq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(true, about.getDataString().endsWith("about-us"));
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(true, faq.getDataString().endsWith("faq"));
    }

    @Test
    public void contactUsNeedsTitleAndMessageThenSendsThemWithTheProfile() {
        Store.Customer c = customer("secret12");
        click(help(c), R.id.contact_us_help);
        ContactUsActivity form = next(ContactUsActivity.class);
        // Counting first proves that the two rejected submits below add no query.
        int before = backend.store().queries().size();
        // The title is checked first; the message error shows only once a title is typed.
        click(form, R.id.submit_contact_us);
        assertEquals(form.getString(R.string.enterTitleContactUs), ((TextView) form.findViewById(R.id.contact_us_title)).getError().toString());
        type(form, R.id.contact_us_title, "Late parcel");
        click(form, R.id.submit_contact_us);
        assertEquals(form.getString(R.string.enterMessageContactUs), ((TextView) form.findViewById(R.id.contact_us_msg)).getError().toString());
        assertEquals(before, backend.store().queries().size());

        type(form, R.id.contact_us_msg, "Where is it?");
        click(form, R.id.submit_contact_us);
        // The form finishes itself after a successful send, and the toast is checked after that.
        waitUntil("the form to close", form::isFinishing);
        toast(form, R.string.queryContactUs);
        List<Store.Query> queries = backend.store().queries();
        Store.Query q = queries.get(queries.size() - 1);
        // All fields are joined into one string, so a mismatch shows every value. The name joins
        // the customer's first and last name.
        assertEquals("Mia Berg|" + c.email + "|" + c.phone + "|Late parcel|Where is it?",
                q.name + "|" + q.email + "|" + q.phone + "|" + q.title + "|" + q.message);
    }

    /** A query that fails shows the error and keeps the form for another try. */
    @Test
    public void aFailedQueryKeepsTheForm() {
        click(help(customer("secret12")), R.id.contact_us_help);
        ContactUsActivity form = next(ContactUsActivity.class);
        type(form, R.id.contact_us_title, "Late parcel");
        type(form, R.id.contact_us_msg, "Where is it?");
        // Nothing is expected to listen on port 1 of this machine, so the request fails. startHost
        // resets BASE_URL before the next test.
        RequestURL.BASE_URL = "http://127.0.0.1:1/";
        click(form, R.id.submit_contact_us);
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.somethingWentWrong), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Closing the error dialog must leave the form open, its progress bar hidden and submit
        // clickable again.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(false, form.isFinishing());
        assertEquals(View.GONE, form.findViewById(R.id.contact_us_progress_bar).getVisibility());
        assertEquals(true, form.findViewById(R.id.submit_contact_us).isClickable());
    }
}
