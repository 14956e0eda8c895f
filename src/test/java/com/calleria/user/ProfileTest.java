/*
 * Tests the profile screen opened from the drawer after login. It shows the stored account and
 * loads the picture from the backend. It takes a gallery pick through a content provider, scales
 * and uploads the image, and edits email, password and phone with server-side checks for values
 * already in use. The Media provider plays the device's media store, so the pick-and-upload path
 * can run under Robolectric. The editing tests check the backend record, and where the profile
 * screen is reopened, what it shows after pause and resume.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.calleria.backend.Store;
import com.calleria.user.Activities.EditEmailActivity;
import com.calleria.user.Activities.NewPasswordActivity;
import com.calleria.user.Activities.PhoneNumberActivity;
import com.calleria.user.Activities.ProfileActivity;
import com.calleria.user.Activities.VerifyPasswordActiviy;
import com.calleria.user.utilities.MyUtils;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class ProfileTest extends AppTestBase {

    /**
     * Waits until the latest toast equals the given string resource; earlier toasts do not count.
     */
    static void toast(Activity screen, int id) {
        waitUntil("toast " + screen.getString(id), () -> screen.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Encodes a solid-colour bitmap of the given size as PNG bytes, used both as a stored upload
     * and as the picked gallery file.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The device's media store as a gallery pick meets it: the picked row names its file (_data),
     * and the camera's target row is filed without a MIME type (Robolectric's own fake refuses
     * that; its image decoder reads no file descriptors, so the test serves the bytes as a stream).
     */
    public static class Media extends ContentProvider {
        /**
         * Values from the last insert, kept static so the test can read what the app filed without
         * a handle on the instance Robolectric creates.
         */
        static ContentValues inserted;
        @Override public boolean onCreate() { return true; }
        /**
         * Records the values and answers with id 1 appended to the given uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return ContentUris.withAppendedId(uri, 1); }
        /**
         * Every query, whatever its arguments, returns one row whose _data column points at
         * picked.png in the app's files directory, where the photo test writes its image.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_data"});
            rows.addRow(new Object[]{new File(getContext().getFilesDir(), "picked.png").getPath()});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static ActivityController<ProfileActivity> profile(Store.Customer customer) {
        // Logs in with the password these tests give each customer and opens drawer entry 0 as the
        // profile screen.
        return drawer(login(customer, "secret12"), 0, ProfileActivity.class);
    }

    @Test
    public void profileShowsTheStoredAccountAndPicture() {
        Store.Customer c = customer("secret12");
        // The picture is an absolute URL into the backend's uploads path, so the screen has to
        // download it.
        c.picture = backend.baseUrl() + "uploads/" + backend.store().addUpload(png(40, 40, Color.RED), "image/png");
        ProfileActivity p = profile(c).get();
        assertEquals("Mia", text(p, R.id.fname_tv));
        assertEquals("Berg", text(p, R.id.lname_tv));
        assertEquals(c.email, text(p, R.id.email_tv));
        // The screen shows only the first five characters of the password kept in the stored
        // profile.
        assertEquals(MyUtils.getUserProfile(app()).getUser().getPassword().substring(0, 5), text(p, R.id.password_tv));
        assertEquals(c.phone, text(p, R.id.phone_tv));
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA", text(p, R.id.tv_flag_profile));
        ImageView picture = p.findViewById(R.id.profileImage_edt_profile);
        // The image loads asynchronously; a red pixel at (5,5) proves the uploaded bitmap was
        // decoded and set.
        waitUntil("the picture", () -> {
            Drawable d = picture.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(5, 5) == Color.RED;
        });
    }

    @Test
    public void photoRowScalesUploadsAndSetsThePicture() throws Exception {
        Store.Customer c = customer("secret12");
        ProfileActivity p = profile(c).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(p.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 2048 by 1536 image; the checks below expect it halved to 1024 by 768, keeping the
            // 4:3 ratio.
            out.write(png(2048, 1536, Color.BLUE));
        }
        Robolectric.setupContentProvider(Media.class, "media");
        Uri row = Uri.parse("content://media/external/images/media/42");
        // Each open of the row's uri gets a new stream over picked.png, so the image can be read
        // more than once.
        shadowOf(p.getContentResolver()).registerInputStreamSupplier(row, () -> {
            try {
                return new FileInputStream(picked);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        click(p, R.id.profileImage_edt_profile);
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The click has already inserted the camera target row, so its relative path can be read
        // from what Media recorded.
        assertEquals("Download/MyDir", Media.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Returning RESULT_OK with the row as data simulates the user picking that gallery image.
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(row));
        // The picture counts as saved once the server record and the stored profile agree on a
        // non-empty URL.
        waitUntil("the picture saved", () -> !c.picture.isEmpty() && c.picture.equals(MyUtils.getUserProfile(app()).getUser().getPicture()));
        // The upload key is the part of that URL after its last slash.
        byte[] uploaded = backend.store().upload(c.picture.substring(c.picture.lastIndexOf('/') + 1)).data;
        Bitmap sent = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(1024, sent.getWidth());
        assertEquals(768, sent.getHeight());
    }

    @Test
    public void emailChangeSavesAFreeAddressAndRefusesTakenOrBadOnes() {
        Store.Customer c = customer("secret12");
        // A second customer supplies an email that is already in use.
        String taken = customer("other1").email;
        ActivityController<ProfileActivity> p = profile(c);
        click(p.get(), R.id.mail_edt_profile);
        EditEmailActivity e = next(EditEmailActivity.class);
        TextView field = e.findViewById(R.id.email_edit_edt);
        click(e, R.id.update_edit_email);
        assertEquals(e.getString(R.string.EnterEmailEditEmailActivity), field.getError().toString());
        type(e, R.id.email_edit_edt, "mia@");
        click(e, R.id.update_edit_email);
        assertEquals(e.getString(R.string.InvalidEmailEditEmailActivity), field.getError().toString());
        String mine = c.email;
        type(e, R.id.email_edit_edt, taken);
        click(e, R.id.update_edit_email);
        toast(e, R.string.emailAlreadyExists);
        // The refused change must leave the server record untouched.
        assertEquals(mine, c.email);

        String fresh = "new." + mine;
        type(e, R.id.email_edit_edt, fresh);
        click(e, R.id.update_edit_email);
        // The editor finishes once the update succeeds, and its success toast follows.
        waitUntil("the email saved", e::isFinishing);
        toast(e, R.string.emailUpdated);
        assertEquals(fresh, c.email);
        // After pause and resume, the profile must show the new email.
        p.pause().resume();
        assertEquals(fresh, text(p.get(), R.id.email_tv));
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndTheNextLoginTakesTheNew() {
        Store.Customer c = customer("secret12");
        click(profile(c).get(), R.id.password_edt_profile);
        VerifyPasswordActiviy v = next(VerifyPasswordActiviy.class);
        type(v, R.id.password_verify, "wrong12");
        click(v, R.id.verify_password_btn);
        waitUntil("the wrong-password label", () -> v.findViewById(R.id.forget_password_tv_verify).getVisibility() == View.VISIBLE);
        type(v, R.id.password_verify, "secret12");
        click(v, R.id.verify_password_btn);
        NewPasswordActivity n = next(NewPasswordActivity.class);
        type(n, R.id.new_password, "fresh99");
        click(n, R.id.new_password_btn);
        waitUntil("the new password saved", n::isFinishing);
        // Logging in with the new password proves the server stored it.
        login(c, "fresh99");
    }

    @Test
    public void phoneChangeRefusesANumberInUseAndSavesAVerifiedOne() {
        Store.Customer c = customer("secret12");
        String inUse = customer("other1").phone;
        ActivityController<ProfileActivity> p = profile(c);
        click(p.get(), R.id.phone_edt_profile);
        PhoneNumberActivity ph = next(PhoneNumberActivity.class);
        ((CountryCodePicker) ph.findViewById(R.id.countryCodePicker_phoneNumber)).setCountryForPhoneCode(49);
        type(ph, R.id.Number_edt_phoneNumber, inUse.substring(3));
        click(ph, R.id.continue_btn);
        toast(ph, R.string.phoneAlreadyExists);

        String fresh = newPhone();
        type(ph, R.id.Number_edt_phoneNumber, fresh.substring(3));
        click(ph, R.id.continue_btn);
        VerifyPhoneCodeActivity v = next(VerifyPhoneCodeActivity.class);
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        String line = logs.get(logs.size() - 1).msg;
        // The log line is "code for", the number, then ten more characters ending in the six-digit
        // code; cutting those ten must leave exactly prefix and number.
        assertEquals("code for " + fresh, line.substring(0, line.length() - 10));
        int[] fields = {R.id.codeone, R.id.codetwo, R.id.codethree, R.id.codefour, R.id.codefive, R.id.codesix};
        for (int i = 0; i < 6; i++) {
            // Each field gets one digit, taken in order from the last six characters of the line.
            type(v, fields[i], line.substring(line.length() - 6 + i, line.length() - 5 + i));
        }
        // Verifying the new number saves it and closes the screen.
        waitUntil("the number saved", v::isFinishing);
        assertEquals(fresh, c.phone);
        assertEquals(fresh, MyUtils.getUserProfile(app()).getUser().getPhone());
        p.pause().resume();
        assertEquals(fresh, text(p.get(), R.id.phone_tv));
    }
}
