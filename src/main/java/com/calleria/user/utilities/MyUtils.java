package com.calleria.user.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.calleria.user.Global.RequestURL;
import com.calleria.user.Interfaces.FcmTokenInterface;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: touch lock, keypad, snack and dialogs, the app's preferences and
 * stored profile, date and price formatting, picked-image scaling and the FCM token.
 */
public class MyUtils {

    private static final String PREFS_NAME = "com.calleria.user.PREFS";
    private static final String KEY_USER_PROFILE = "USER_PROFILE";
    // How long the reachability check waits for the app's server.
    private static final int CONNECT_TIMEOUT_MS = 1500;
    // Longest side of a picked image after scaling.
    private static final int MAX_IMAGE_SIZE = 1024;
    // A house number: 1 to 4 digits, optionally one letter (12, 12a), standing as its own word.
    // Five-digit postcodes do not match.
    private static final Pattern HOUSE_NUMBER = Pattern.compile("\\b\\d{1,4}[a-zA-Z]?\\b");

    private FcmTokenInterface mFcmTokenListener;

    /**
     * true blocks every touch on the activity's window, false lets touches through again.
     */
    public static void enableDisableTouch(Activity activity, boolean disable) {
        if (disable) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public static void hideKeypad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keypad for the focused view. Called from onCreate the window has no focus yet, so
     * the window is also asked to show the keypad once it gets focus.
     */
    public static void showKeypad(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Snackbar on the activity's content view saying whether the internet is there. App's network
     * callback calls this off the main thread, so the snack is shown from the UI thread.
     */
    public static void showSnack(final Activity activity, final boolean hasInternet) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View root = activity.findViewById(android.R.id.content);
                if (hasInternet) {
                    Snackbar.make(root, activity.getString(R.string.internetConnected), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(root, activity.getString(R.string.noInternetConnection), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Generic error dialog. When shouldFinish is true the button also closes the screen.
     */
    public static void showErrorAlertDialog(Context context, boolean shouldFinish) {
        showAlertDialogWithMsg(context, shouldFinish, context.getString(R.string.somethingWentWrong));
    }

    /**
     * Dialog with the given message that only its button closes. When shouldFinish is true the
     * button also closes the screen. Nothing is shown on a finishing activity.
     */
    public static void showAlertDialogWithMsg(final Context context, final boolean shouldFinish, String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context, R.style.AlertDailogTheme);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.gotItText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (shouldFinish) {
                            ((Activity) context).finish();
                        }
                    }
                });
        if (!((Activity) context).isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    public static void toastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the app's server answers: a TCP connect to BASE_URL's host and port with a short
     * timeout. The context is not needed and may be null.
     */
    public static boolean internetIsConnected(Context context) {
        try {
            URL url = new URL(RequestURL.BASE_URL);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putInSharedPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getFromSharedPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putBoolInSharedPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when nothing is stored under the key.
     */
    public static boolean getBoolFromSharedPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Stores the profile as JSON. Saving null clears it.
     */
    public static void saveUserProfile(UserProfile userProfile, Context context) {
        putInSharedPreference(context, KEY_USER_PROFILE, new Gson().toJson(userProfile));
    }

    /**
     * The stored profile, or null when none is stored.
     */
    public static UserProfile getUserProfile(Context context) {
        String json = getFromSharedPreference(context, KEY_USER_PROFILE);
        if (json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, UserProfile.class);
    }

    /**
     * Turns a server timestamp (ISO-8601, e.g. "2026-12-17T10:15:30.000Z", read with the given
     * format) into this device's time zone: the date as "17.12.2026" when isDate, the time as
     * "11:15" when isTime, both joined by a space when both are set. Text the format cannot read
     * is returned as it came.
     */
    public static String getLocalDateTime(String serverDate, boolean isTime, boolean isDate, SimpleDateFormat serverFormat) {
        Date date;
        try {
            date = serverFormat.parse(serverDate);
        } catch (ParseException e) {
            return serverDate;
        }
        String pattern;
        if (isDate && isTime) {
            pattern = "dd.MM.yyyy HH:mm";
        } else if (isDate) {
            pattern = "dd.MM.yyyy";
        } else {
            pattern = "HH:mm";
        }
        // A new format uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A number in German form with two decimals, e.g. 12.5 gives "12,50" and 1234.5 "1.234,50".
     */
    public static String getPriceInGerman(double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMANY);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    /**
     * Reads a price back into a number: German text from getPriceInGerman, e.g. "12,50" or
     * "1.234,50", gives 12.5 or 1234.5. That text always has a decimal comma, so text without one
     * is read with a decimal point, as in "12.50" (FindingDriverActivity's example). Text that
     * holds no number gives 0.
     */
    public static Number getPriceInPkr(String price) {
        String text = price.trim();
        Locale locale = text.contains(",") ? Locale.GERMANY : Locale.US;
        try {
            return NumberFormat.getNumberInstance(locale).parse(text);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A delivery needs the exact door: true when the chosen place's address text (its name, which
     * the app sends as the address) has no house number, i.e. no word of 1 to 4 digits with an
     * optional letter, as in "Hauptstraße 5" or "No:12a".
     */
    public static boolean checkIsHouseNumberNeeded(EditText searchField, Place place) {
        String address = place.getName();
        return address == null || !HOUSE_NUMBER.matcher(address).find();
    }

    /**
     * Decodes the picked image scaled down so neither side exceeds 1024 px, and turned upright as
     * its EXIF orientation says.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        return rotateImageIfRequired(context, img, selectedImage);
    }

    /**
     * The smallest power of two that brings both sides within the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outHeight / inSampleSize > reqHeight || options.outWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface exif = new ExifInterface(input);
        input.close();
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Asks FCM for this install's token. The answer comes later on the main thread and goes to the
     * listener set by then (setFcmResponceListner): a token to onHasToken, an empty or failed one
     * to onEmptyToken.
     */
    public void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (mFcmTokenListener == null) {
                    return;
                }
                String token = task.isSuccessful() ? task.getResult() : null;
                if (token != null && !token.isEmpty()) {
                    mFcmTokenListener.onHasToken(token);
                } else {
                    mFcmTokenListener.onEmptyToken("");
                }
            }
        });
    }

    public void setFcmResponceListner(FcmTokenInterface fcmTokenInterface) {
        this.mFcmTokenListener = fcmTokenInterface;
    }
}
