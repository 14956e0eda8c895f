/*
 * Tests the Google and Facebook buttons on the phone sign-in screen, using accounts placed on the
 * shadowed AccountManager as what the sign-in classes read. signIn adds the account with its user
 * data and taps the button. For Google, it also answers the account picker by hand with RESULT_OK
 * under request code 101. A known email ends on the home map with the profile, login flag and home
 * name stored. An unknown email goes on to phone verification with the names and email filled in
 * from the account. The rest checks that a sign-in without an account, or offline, leaves the
 * screen usable, and that backing out of the phone step signs out of both providers.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.calleria.backend.Store;
import com.calleria.user.Activities.HomeMapsActivity;
import com.calleria.user.Activities.PhoneNumberActivity;
import com.calleria.user.Activities.ProfileAfterVerifyCodeActivity;
import com.calleria.user.Activities.SignInMobileActivity;
import com.calleria.user.Global.Constants;
import com.calleria.user.utilities.MyUtils;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.hbb20.CountryCodePicker;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SocialSignInTest extends AppTestBase {

    /** Puts a Google or Facebook account with this email on the device (none for null) and taps its button. */
    private static void signIn(SignInMobileActivity screen, boolean google, String email) {
        AccountManager am = AccountManager.get(app());
        if (email != null) {
            // The account type decides which provider finds the account; "com.facebook.auth.login"
            // is the type GraphRequest's me request searches.
            Account account = new Account(email, google ? "com.google" : "com.facebook.auth.login");
            shadowOf(am).addAccount(account);
            // The Facebook id is "fb-" plus the email, so it differs from the account name. Both
            // given_name/family_name and first_name/last_name are set so the names are present
            // under either naming.
            String[][] data = {{"id", "fb-" + email}, {"email", email}, {"given_name", "Lea"}, {"family_name", "Roth"},
                    {"first_name", "Lea"}, {"last_name", "Roth"}};
            for (String[] d : data) {
                am.setUserData(account, d[0], d[1]);
            }
        }
        click(screen, google ? R.id.gmail_btn : R.id.fb_btn);
        if (google) {
            // Google starts an activity for result with code 101. The test takes it off the
            // screen's list and also off the application's list, so later checks of started
            // activities do not see it. It then returns RESULT_OK with an empty intent.
            ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(101, picker.requestCode);
            PhoneSignInTest.shadowOfApp().getNextStartedActivity(); // the picker, played here
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        }
        idle();
    }

    private static void knownEmailLogsIn(boolean google) {
        // The password only creates the customer; the sign-in itself goes by the email on the
        // device account.
        Store.Customer c = customer("secret1");
        // A home address is stored so that logging in must write its name to the HOME_NAME Paper
        // key.
        c.homeAddress = new Store.Address("Home of " + c.phone, 52.5, 13.4);
        signIn(PhoneSignInTest.start(), google, c.email);
        next(HomeMapsActivity.class);
        assertEquals(c.id, MyUtils.getUserProfile(app()).getUser().getId());
        assertEquals("Home of " + c.phone, Paper.book().read("HOME_NAME"));
        assertTrue(MyUtils.getBoolFromSharedPreference(app(), "LOGIN_STATUS"));
    }

    private static PhoneNumberActivity phoneScreen(SignInMobileActivity screen, boolean google, String email) {
        signIn(screen, google, email);
        PhoneNumberActivity phoneScreen = next(PhoneNumberActivity.class);
        ((CountryCodePicker) phoneScreen.findViewById(R.id.countryCodePicker_phoneNumber)).setCountryForPhoneCode(49);
        return phoneScreen;
    }

    private static void unknownEmailSignsUpWithPhone(boolean google) {
        String phone = newPhone();
        // The email is built from the new phone number minus its first character, so it belongs to
        // no stored customer and the flow takes the sign-up path.
        String email = "new" + phone.substring(1) + "@example.com";
        // PhoneSignInTest.verified takes the phone screen through its number field and continue
        // button and ends on the profile form.
        ProfileAfterVerifyCodeActivity form = PhoneSignInTest.verified(phoneScreen(PhoneSignInTest.start(), google, email),
                R.id.Number_edt_phoneNumber, R.id.continue_btn, phone);
        assertEquals("Lea", PhoneSignInTest.text(form, R.id.first_name_profile_after));
        assertEquals("Roth", PhoneSignInTest.text(form, R.id.last_name_profile_after));
        assertEquals(email, PhoneSignInTest.text(form, R.id.email_profile_after));
        PhoneSignInTest.submit(form, R.id.password_profile_after, "pass1234", R.id.sign_up_btn_profile_after);
        next(HomeMapsActivity.class);
        // The customer stored under the verified phone carries the social account's email.
        assertEquals(email, backend.store().customerByPhone(phone).email);
    }

    @Test
    public void googleKnownEmailLogsIn() {
        knownEmailLogsIn(true);
    }

    @Test
    public void facebookKnownEmailLogsIn() {
        knownEmailLogsIn(false);
    }

    @Test
    public void googleUnknownEmailSignsUpThroughPhoneVerification() {
        unknownEmailSignsUpWithPhone(true);
    }

    @Test
    public void facebookUnknownEmailSignsUpThroughPhoneVerification() {
        unknownEmailSignsUpWithPhone(false);
    }

    @Test
    public void withoutAnAccountTheScreenIsUsableAgain() {
        SignInMobileActivity screen = PhoneSignInTest.start();
        // Both providers are tried in turn on the same screen with no account present; each must
        // end with the screen usable and no next activity started.
        for (boolean google : new boolean[]{true, false}) {
            signIn(screen, google, null);
            // Neither a visible progress bar nor FLAG_NOT_TOUCHABLE may remain, because either
            // would leave the screen blocked.
            assertNotEquals(View.VISIBLE, screen.findViewById(R.id.progressBar_signIn).getVisibility());
            assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        assertNull(PhoneSignInTest.shadowOfApp().getNextStartedActivity());
    }

    @Test
    public void offlineContinueLeavesThePhoneScreenUsable() {
        PhoneNumberActivity screen = launch(PhoneNumberActivity.class, new Intent());
        // The flag is cleared after launch, so only the tap on continue runs without a connection.
        Constants.isHasInternet = false;
        PhoneSignInTest.submit(screen, R.id.Number_edt_phoneNumber, "15112345678", R.id.continue_btn);
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.progressBar_phone_number).getVisibility());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void backFromPhoneNumberSignsOutOfBoth() {
        SignInMobileActivity screen = PhoneSignInTest.start();
        // Google then Facebook sign in from the same screen, each reaching a phone screen. The
        // second phone screen is kept for the back tap, so both sessions exist beforehand.
        phoneScreen(screen, true, "g-only@example.com");
        PhoneNumberActivity phoneScreen = phoneScreen(screen, false, "fb-only@example.com");
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app()));
        assertNotNull(AccessToken.getCurrentAccessToken());

        click(phoneScreen, R.id.backbutton);
        assertTrue(phoneScreen.isFinishing());
        // Backing out must clear the Google account and the Facebook token together, not just the
        // provider that led to this phone screen.
        assertNull(GoogleSignIn.getLastSignedInAccount(app()));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
