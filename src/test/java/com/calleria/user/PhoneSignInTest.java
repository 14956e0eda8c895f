/*
 * Drives the phone sign-in flow through its real screens. Splash and onboarding lead to the number
 * screen; a known number goes on to the password screen, and an unknown one goes through six-digit
 * code verification to the profile form. The static helpers chain these screens with next and read
 * the code the verification step logged, so other tests can reuse them. The tests check what a
 * login stores locally (profile, login flag, Paper addresses) and the FCM token upload. They also
 * cover password reset, blocked accounts, refused roles and form validation, and check that a
 * failed token send still leaves the password screen usable.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calleria.backend.Store;
import com.calleria.user.Activities.EnterPassword;
import com.calleria.user.Activities.HomeMapsActivity;
import com.calleria.user.Activities.NewPasswordActivity;
import com.calleria.user.Activities.ProfileAfterVerifyCodeActivity;
import com.calleria.user.Activities.SignInMobileActivity;
import com.calleria.user.Activities.SignUpActivity;
import com.calleria.user.Activities.SplashActivity;
import com.calleria.user.Global.RequestURL;
import com.calleria.user.utilities.MyUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hbb20.CountryCodePicker;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PhoneSignInTest extends AppTestBase {

    /** Splash → onboarding → Continue → the phone screen, with Germany picked. */
    static SignInMobileActivity start() {
        launch(SplashActivity.class, new Intent());
        click(next(SignUpActivity.class), R.id.continue_btn);
        SignInMobileActivity screen = next(SignInMobileActivity.class);
        ((CountryCodePicker) screen.findViewById(R.id.countryCodePicker_phoneNumber)).setCountryForPhoneCode(49);
        return screen;
    }

    /**
     * Returns the error set on a text field, or null when none; callers wrap it in String.valueOf,
     * so a missing error compares as "null".
     */
    static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    static void submit(Activity screen, int field, String value, int button) {
        type(screen, field, value);
        click(screen, button);
    }

    /** Types the code the phone-auth stand-in logged (or a wrong one) into the six fields, in the given order (else first to last). */
    static void enterCode(Activity verify, boolean right, int... order) {
        // Idling first lets the verification request log its code before the log is read.
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        // Only the newest log entry counts, so a code sent earlier in the same test is ignored;
        // its last six characters are the code.
        String code = logs.get(logs.size() - 1).msg;
        code = code.substring(code.length() - 6);
        if (!right) {
            // A wrong code is the right one plus one, wrapped at a million and zero-padded to six
            // digits: 004271 becomes 004272 and 999999 becomes 000000.
            code = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        }
        int[] ids = {R.id.codeone, R.id.codetwo, R.id.codethree, R.id.codefour, R.id.codefive, R.id.codesix};
        for (int i = 0; i < 6; i++) {
            // With exactly six indexes, order[i] names the field filled at step i; any other
            // length fills fields 0 to 5 in turn. Field f always gets digit f of the code, so only
            // the typing order changes.
            int f = order.length == 6 ? order[i] : i;
            type(verify, ids[f], code.substring(f, f + 1));
        }
        idle();
    }

    static EnterPassword passwordScreen(Store.Customer customer) {
        // substring(3) drops the first three characters of the stored number, since start has
        // already set the country code on the picker.
        submit(start(), R.id.Number_edt_phoneNumber, customer.phone.substring(3), R.id.next_button);
        return next(EnterPassword.class);
    }

    /**
     * Submits a number from the given screen, enters the right code and returns the profile form
     * that follows verification.
     */
    static ProfileAfterVerifyCodeActivity verified(Activity from, int field, int button, String phone) {
        submit(from, field, phone.substring(3), button);
        VerifyPhoneCodeActivity verify = next(VerifyPhoneCodeActivity.class);
        enterCode(verify, true);
        return next(ProfileAfterVerifyCodeActivity.class);
    }

    @Test
    public void customerSignsInByPhoneAndAddressesAreSaved() {
        Store.Customer c = customer("secret1");
        c.homeAddress = new Store.Address("Torstr. 1, Berlin", 52.53, 13.40);
        c.officeAddress = new Store.Address("Alexanderplatz 2, Berlin", 52.52, 13.41);
        c.billingAddress = new Store.Address("Kantstr. 3, Berlin", 52.50, 13.32);
        c.favouriteAddresses.add(new Store.FavouriteAddress("Museumsinsel, Berlin", 52.51, 13.39));

        // The sign-in must land on the home map before the assertions read what the login saved.
        submit(passwordScreen(c), R.id.enter_password, "secret1", R.id.singin_btn);
        next(HomeMapsActivity.class);

        assertEquals(c.id, MyUtils.getUserProfile(app()).getUser().getId());
        assertTrue(MyUtils.getBoolFromSharedPreference(app(), "LOGIN_STATUS"));
        assertEquals("Torstr. 1, Berlin", Paper.book().read("HOME_NAME"));
        // The office location is stored as a LatLng and compared within a tiny tolerance.
        assertEquals(52.52, ((LatLng) Paper.book().read("OFFICE_LAT_LNG")).latitude, 1e-9);
        assertEquals("Kantstr. 3, Berlin", Paper.book().read("BILLING_ADDRESS"));
        assertEquals(1, ((JSONArray) Paper.book().read("FAV_ADDRESS_JSON_ARRAY")).length());
    }

    @Test
    public void loginWithoutServerTokenSendsTheDevicesFcmToken() {
        Store.Customer c = customer("secret1");
        // With no token on the server record, the app must fetch the device's FCM token and send
        // it after login.
        c.fcmToken = null;

        submit(passwordScreen(c), R.id.enter_password, "secret1", R.id.singin_btn);
        next(HomeMapsActivity.class);

        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // getToken is asynchronous, so the test waits for its task before comparing.
        waitUntil("the FCM token", token::isComplete);
        assertEquals(token.getResult(), c.fcmToken);
    }

    @Test
    public void forgotPasswordVerifiesThePhoneAndSetsANewPassword() {
        Store.Customer c = customer("secret1");
        EnterPassword login = passwordScreen(c);
        // A wrong password reveals the forgot link with its prompt text.
        submit(login, R.id.enter_password, "wrong-one", R.id.singin_btn);
        waitUntil("the forgot link", () -> login.findViewById(R.id.forget_password_tv).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.TextEnterPasswordActivity), text(login, R.id.forget_password_tv));

        click(login, R.id.forget_password_tv);
        VerifyPhoneCodeActivity verify = next(VerifyPhoneCodeActivity.class);
        enterCode(verify, true);
        // After the code, a new password is set and the flow returns to the password screen, where
        // the new password must sign in.
        submit(next(NewPasswordActivity.class), R.id.new_password, "fresh22", R.id.new_password_btn);
        submit(next(EnterPassword.class), R.id.enter_password, "fresh22", R.id.singin_btn);
        next(HomeMapsActivity.class);
        assertTrue(c.passwordIs("fresh22"));
    }

    @Test
    public void blockedProfileShowsItsNotice() {
        Store.Customer c = customer("secret1");
        c.blocked = true;
        EnterPassword login = passwordScreen(c);
        submit(login, R.id.enter_password, "secret1", R.id.singin_btn);
        waitUntil("the notice", () -> login.findViewById(R.id.forget_password_tv).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.blockedEnterPasswordActivity), text(login, R.id.forget_password_tv));
        // The notice reuses the forgot-link view but gets no click listener, so it cannot start a
        // reset.
        assertFalse(login.findViewById(R.id.forget_password_tv).hasOnClickListeners());
    }

    @Test
    public void unknownNumberSignsUpThroughPhoneVerification() {
        // A fresh number has no customer, so the number screen sends it to code verification
        // instead of the password screen.
        String phone = newPhone();
        ProfileAfterVerifyCodeActivity form = verified(start(), R.id.Number_edt_phoneNumber, R.id.next_button, phone);
        type(form, R.id.first_name_profile_after, "Ela");
        type(form, R.id.last_name_profile_after, "Kaya");
        // Deriving the email from the phone keeps it distinct for each generated number.
        type(form, R.id.email_profile_after, "ela" + phone.substring(1) + "@example.com");
        submit(form, R.id.password_profile_after, "pass1234", R.id.sign_up_btn_profile_after);
        next(HomeMapsActivity.class);

        Store.Customer c = backend.store().customerByPhone(phone);
        assertEquals("Kaya", c.lastName);
        assertTrue(c.passwordIs("pass1234"));
        assertEquals(c.id, MyUtils.getUserProfile(app()).getUser().getId());
        assertTrue(MyUtils.getBoolFromSharedPreference(app(), "LOGIN_STATUS"));
    }

    @Test
    public void phoneScreenRefusesBadNumbersAndOtherRoles() {
        SignInMobileActivity screen = start();
        // An empty and a five-digit number each set their own field error, and neither may show
        // the progress bar.
        for (String bad : new String[]{"", "12345"}) {
            submit(screen, R.id.Number_edt_phoneNumber, bad, R.id.next_button);
            assertEquals(screen.getString(bad.isEmpty() ? R.string.EnterMobilePhoneNumber : R.string.InvalidNumberSignInMobileActivity),
                    String.valueOf(error(screen, R.id.Number_edt_phoneNumber)));
            assertNotEquals(View.VISIBLE, screen.findViewById(R.id.progressBar_signIn).getVisibility());
        }
        // Each row pairs a number with the refusal message expected for its account's role.
        String[][] refused = {{"15112340101", screen.getString(R.string.bussinesPartnerNotLogin)},
                {"15112340102", screen.getString(R.string.companyNotLogin)},
                {"15112340001", screen.getString(R.string.DriverNotAllowToLogin)}};
        for (String[] r : refused) {
            submit(screen, R.id.Number_edt_phoneNumber, r[0], R.id.next_button);
            waitUntil(r[1], () -> text(screen, R.id.error_text_checkPhone).equals(r[1]));
        }
        // None of the attempts above may have started another screen.
        assertNull(shadowOfApp().getNextStartedActivity());
    }

    @Test
    public void wrongCodeAndIncompleteSignUpFormAreRefused() {
        String phone = newPhone();
        submit(start(), R.id.Number_edt_phoneNumber, phone.substring(3), R.id.next_button);
        VerifyPhoneCodeActivity verify = next(VerifyPhoneCodeActivity.class);
        // A wrong code must be refused with a toast, and no next screen may start.
        enterCode(verify, false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid code entered"));
        assertNull(shadowOfApp().getNextStartedActivity());

        // Clearing all six fields lets enterCode fill them again from scratch with the right code.
        for (int id : new int[]{R.id.codeone, R.id.codetwo, R.id.codethree, R.id.codefour, R.id.codefive, R.id.codesix}) {
            type(verify, id, "");
        }
        enterCode(verify, true);
        ProfileAfterVerifyCodeActivity form = next(ProfileAfterVerifyCodeActivity.class);
        // Submitting the empty form must flag all four fields at once.
        click(form, R.id.sign_up_btn_profile_after);
        assertEquals(form.getString(R.string.firstNameEmptyProfileAfter), String.valueOf(error(form, R.id.first_name_profile_after)));
        assertEquals(form.getString(R.string.lastNameEmptyProfileAfter), String.valueOf(error(form, R.id.last_name_profile_after)));
        assertEquals(form.getString(R.string.emailEmptyProfileAfter), String.valueOf(error(form, R.id.email_profile_after)));
        assertEquals(form.getString(R.string.passwordEmptyProfileAfter), String.valueOf(error(form, R.id.password_profile_after)));

        type(form, R.id.first_name_profile_after, "Ela");
        type(form, R.id.last_name_profile_after, "Kaya");
        type(form, R.id.password_profile_after, "pass1234");
        // With every other field valid, a malformed email alone must block sign-up: no progress
        // bar and no customer created.
        submit(form, R.id.email_profile_after, "ela-at-example", R.id.sign_up_btn_profile_after);
        assertEquals(form.getString(R.string.emailInvalidProfileAfter), String.valueOf(error(form, R.id.email_profile_after)));
        assertNotEquals(View.VISIBLE, form.findViewById(R.id.progressBar_profile_after).getVisibility());
        assertNull(backend.store().customerByPhone(phone));
    }

    @Test
    public void deleteStepsBackOneFieldAndACodeFilledOutOfOrderIsVerified() {
        submit(start(), R.id.Number_edt_phoneNumber, newPhone().substring(3), R.id.next_button);
        VerifyPhoneCodeActivity verify = next(VerifyPhoneCodeActivity.class);
        // Delete pressed in the empty sixth field must move focus back to the fifth.
        verify.findViewById(R.id.codesix).requestFocus();
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(verify.findViewById(R.id.codefive).hasFocus());

        // The third digit is typed last, so the code is complete only once a middle field is
        // filled, and verification must still run.
        enterCode(verify, true, 0, 1, 3, 4, 5, 2);
        next(ProfileAfterVerifyCodeActivity.class);
    }

    @Test
    public void failedTokenSendLeavesThePasswordScreenUsable() {
        Store.Customer c = customer("secret1");
        c.fcmToken = null;
        EnterPassword login = passwordScreen(c);
        type(login, R.id.enter_password, "secret1");
        login.findViewById(R.id.singin_btn).performClick();
        while (MyUtils.getUserProfile(app()) == null) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // the login reply, not yet the token's send
        }
        // Once login is handled, the base URL is pointed at local port 1 so the token send that
        // follows fails.
        RequestURL.BASE_URL = "http://127.0.0.1:1/";
        // Checking the window flag proves touches were re-enabled, not only that the bar was
        // hidden.
        waitUntil("the screen usable again", () -> login.findViewById(R.id.progressBar_enterPassword).getVisibility() != View.VISIBLE
                && (login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    /**
     * Shadow of the application, used to see whether any activity was started.
     */
    static org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return org.robolectric.Shadows.shadowOf((android.app.Application) app());
    }
}
