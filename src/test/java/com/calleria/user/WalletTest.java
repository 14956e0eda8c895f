/*
 * Tests the wallet screen, reached from drawer entry 2 after login, against cards added in the
 * backend's Store. On load the first card is selected, a tap selects a card and closes the screen,
 * and a long press offers deletion and moves the selection. The card widget adds a card only when
 * a token is issued. The current choice is read from the SELECTED_CARD_TOKEN shared preference
 * through selected. row and delete each wait until the list has caught up, so one test can chain
 * several deletions.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.backend.Store;
import com.calleria.user.Activities.WalletActivity;
import com.calleria.user.utilities.MyUtils;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WalletTest extends AppTestBase {

    static View row(RecyclerView list, int position) {
        // Scrolling first gets the row laid out. Until then findViewHolderForAdapterPosition gives
        // null, which is why the wait checks for non-null.
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String selected() {
        return MyUtils.getFromSharedPreference(app(), "SELECTED_CARD_TOKEN");
    }

    @Test
    public void cardsLoadWithTheFirstSelectedPromoIsStoredAndATapSelects() {
        Store.Customer c = customer("secret1");
        Store.Card first = backend.store().addCard(c, "Visa", "4242");
        Store.Card second = backend.store().addCard(c, "Mastercard", "4444");
        WalletActivity wallet = drawer(login(c, "secret1"), 2, WalletActivity.class).get();
        RecyclerView list = wallet.findViewById(R.id.cards_recycler_view);
        // Row 1 shows the second card added, with only its last four digits in the masked number.
        assertEquals("xxxx xxxx xxxx 4444", text(row(list, 1), R.id.rv_card_number));
        assertEquals(first.id, selected());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_round_icon).getVisibility());

        type(wallet, R.id.promocode_tv, "SPRING5");
        click(wallet, R.id.submit_promo_wallet);
        // The code is kept under PROMO_CODE even though the toast reports an invalid code.
        assertEquals("SPRING5", MyUtils.getFromSharedPreference(wallet, "PROMO_CODE"));
        assertEquals(wallet.getString(R.string.InvalidcodeenteredVerifyPhoneCodeActivity), ShadowToast.getTextOfLatestToast());

        // Tapping another card selects it, stores its brand under SELECTED_CARD_URL and closes the
        // wallet.
        row(list, 1).performClick();
        assertEquals(second.id, selected());
        assertEquals("Mastercard", MyUtils.getFromSharedPreference(wallet, "SELECTED_CARD_URL"));
        assertTrue(wallet.isFinishing());
    }

    /** Deleting the selected card selects the last one left; the only one left is selected; none clears it. */
    @Test
    public void longPressDeletesAndTheSelectionMoves() {
        Store.Customer c = customer("secret1");
        backend.store().addCard(c, "Visa", "4242");
        Store.Card b = backend.store().addCard(c, "Visa", "1881");
        Store.Card d = backend.store().addCard(c, "Visa", "0005");
        WalletActivity wallet = drawer(login(c, "secret1"), 2, WalletActivity.class).get();
        RecyclerView list = wallet.findViewById(R.id.cards_recycler_view);
        // Waiting for the last row makes sure all three cards are listed before any deletion.
        row(list, 2);

        // Cards are 4242 (selected), b and d. Deleting position 0 removes the selected 4242,
        // toasts, and selects the last one left, d. The list is then b, d, and position 1 is d, so
        // b becomes selected. Deleting b leaves none, and the preference is the empty string.
        delete(list, 0);
        assertEquals(wallet.getString(R.string.SelectedCardWalletActivity), ShadowToast.getTextOfLatestToast());
        assertEquals(d.id, selected());
        delete(list, 1);
        assertEquals(b.id, selected());
        delete(list, 0);
        assertEquals("", selected());
        assertTrue(backend.store().cards(c).isEmpty());
    }

    /** A held touch only asks to delete: the card is not selected and the screen stays. */
    @Test
    public void holdingACardOnlyAsksToDelete() {
        Store.Customer c = customer("secret1");
        Store.Card first = backend.store().addCard(c, "Visa", "4242");
        backend.store().addCard(c, "Visa", "1881");
        WalletActivity wallet = drawer(login(c, "secret1"), 2, WalletActivity.class).get();
        View card = row(wallet.findViewById(R.id.cards_recycler_view), 1);
        // The event times 0 and 1000, with a second of looper time between them, make this a hold.
        // The long-press callback runs before the release arrives.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(first.id, selected());
        assertFalse(wallet.isFinishing());
    }

    static void delete(RecyclerView list, int position) {
        // The count is read before the long press so the wait can tell when exactly one row is
        // gone. The trailing idle runs work posted after the removal before the caller asserts.
        int before = list.getAdapter().getItemCount();
        row(list, position).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", () -> list.getAdapter().getItemCount() == before - 1);
        idle();
    }

    @Test
    public void withNoCardsTheWidgetOpensAndOnlyAnApprovedCardIsAdded() {
        Store.Customer c = customer("secret1");
        WalletActivity wallet = drawer(login(c, "secret1"), 2, WalletActivity.class).get();
        CardInputWidget widget = wallet.findViewById(R.id.stripe_card_widget);
        // With no cards, the widget must become visible and enabled without any tap.
        waitUntil("the card widget", () -> widget.getVisibility() == View.VISIBLE && widget.isEnabled());
        enterCard(widget);
        // Before tokenIssuer is set, entering the card ends in the decline toast and no card
        // reaches the Store.
        waitUntil("the decline", () -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store().cards(c).isEmpty());

        // From here each card gets a token built from its last four digits, so the second entry is
        // approved and listed as a Visa ending in 4242.
        Stripe.tokenIssuer = (card, key) -> new Token("tok_visa_" + card.getLast4() + "_x", card);
        click(wallet, R.id.add_new_card_click);
        enterCard(widget);
        RecyclerView list = wallet.findViewById(R.id.cards_recycler_view);
        assertEquals("xxxx xxxx xxxx 4242", text(row(list, 0), R.id.rv_card_number));
        // rv_card_img holds the card brand as text, so it can be compared as a string.
        assertEquals("Visa", text(row(list, 0), R.id.rv_card_img));
        assertEquals(1, backend.store().cards(c).size());
    }

    private static void enterCard(CardInputWidget widget) {
        ((EditText) widget.getChildAt(0)).setText("4242424242424242");
        ((EditText) widget.getChildAt(1)).setText("12/40");
        ((EditText) widget.getChildAt(2)).setText("123");
    }
}
