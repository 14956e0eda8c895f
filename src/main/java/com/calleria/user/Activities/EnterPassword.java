/*
 * Runs the password step of a phone-number login: the phone number and country code come from the
 * launching intent, and the typed password is checked locally before `userLogin` is called on the
 * shared `NetworkManagerVolley` instance. When the server answers "Logged In", the JSON is turned
 * into a `UserProfile`, saved, and the user id and any office, billing, home and favourite
 * addresses are written to Paper storage. If the response says the server already has an FCM
 * token, the home map opens at once. Otherwise `MyUtils` fetches a Firebase token, and the
 * `onHasToken` callback sends it before opening the home map. Failed logins show a forgot-password
 * link, a blocked-profile notice or a generic error dialog, and the progress bar and touch lock
 * set before each request are cleared on those paths.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.FcmTokenInterface;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.VerifyPhoneCodeActivity;
import com.calleria.user.utilities.MyUtils;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `FcmTokenInterface` so `MyUtils` can hand back the Firebase token result, and
 * `OnClickListener` so one `onClick` serves both the back button and the forgot-password text.
 */
public class EnterPassword extends AppCompatActivity implements FcmTokenInterface, View.OnClickListener {
    private Button signin;
    private EditText passwordET;
    private ProgressBar mProgress;
    private ImageButton mBack;
    /**
     * Full number as received from the intent; it is sent as the login id and forwarded unchanged
     * to the verification screen.
     */
    private String phone;
    /**
     * Assigned only after a "Logged In" response, and `onHasToken` reads it, so the token callback
     * depends on a successful login having run first.
     */
    private UserProfile userProfile;
    private String password;
    private TextView forgetPasswordTV;
    private String countryCode;
    /**
     * Instance needed because the token request and its listener registration are instance
     * methods; the other `MyUtils` helpers here are static.
     */
    private MyUtils myUtils;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through `LocaleHelper` before the activity uses it, so strings
        // and layouts load in the language that helper selects.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);

        // Must run before `bindView`, which attaches listeners to the views looked up here.
        init();

        Intent intent = getIntent();
        // The same extra keys are used again when forwarding to the verification screen, so both
        // screens must agree on them.
        phone = intent.getStringExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY");
        countryCode = intent.getStringExtra("COUNTRY_CODE");

        bindView();
    }

    private void init() {
        // Paper has to be initialised before the `Paper.book()` writes made in the login callback.
        Paper.init(getContext());
        myUtils = new MyUtils();

        passwordET = findViewById(R.id.enter_password);

        mProgress = findViewById(R.id.progressBar_enterPassword);

        mBack = findViewById(R.id.backbutton_new_password);

        forgetPasswordTV = findViewById(R.id.forget_password_tv);

        signin = findViewById(R.id.singin_btn);

        passwordET.requestFocus();
    }

    private void bindView() {
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so each attempt uses the current field contents.
                password = passwordET.getText().toString();

                // Hides any forgot-password or blocked text left from an earlier attempt before
                // the new one starts.
                forgetPasswordTV.setVisibility(View.INVISIBLE);

                if (validate()) {

                    MyUtils.hideKeypad(EnterPassword.this, passwordET);

                    // Uses the global connectivity flag; when it is false no request is made and
                    // only a snackbar is shown.
                    if (Constants.isHasInternet) {

                        mProgress.setVisibility(View.VISIBLE);
                        // Blocks touches so the button cannot fire a second login while this one
                        // is in flight; each completion path calls this again with false.
                        MyUtils.enableDisableTouch(EnterPassword.this, true);

                        NetworkManagerVolley.getNetworkManagerVolley().userLogin(EnterPassword.this, phone, password, mProgress);

                        // Replaces the listener on the shared manager; `onHasToken` later swaps in
                        // its own listener for the token upload.
                        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {


                                String message = null;
                                // Starts as false, so a response without a readable `user_token`
                                // goes down the token-fetch branch: `getBoolean` throws, the catch
                                // runs, and the value stays false while `message` keeps the value
                                // already read.
                                boolean isHasFcm = false;
                                try {
                                    message = response.getString("message");


                                    // true when the server already holds an FCM token for this user
                                    isHasFcm = response.getBoolean("user_token");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Compared case-insensitively; any other message in a successful
                                // response is handled as a failed login and shows the
                                // forgot-password link.
                                if (message.equalsIgnoreCase("Logged In")) {
                                    Gson gson = new Gson();
                                    // Maps the whole response into `UserProfile`, which is then
                                    // saved, and its user id is also stored on its own under
                                    // "user_id".
                                    userProfile = gson.fromJson(response.toString(), UserProfile.class);

                                    MyUtils.saveUserProfile(userProfile, getContext());

                                    Paper.book().write("user_id", userProfile.getUser().getId());


                                    JSONArray array = new JSONArray();


                                    try {
                                        // Each address type sits in its own try block, so a bad
                                        // office address does not stop billing or home from being
                                        // read. All values are read before either write, so if
                                        // "lat" is missing, nothing is stored for that address.
                                        if (response.getJSONObject("user").has("officeAddress")) {
                                            String OFFICE_NAME = response.getJSONObject("user").getJSONObject("officeAddress").getString("address");
                                            double lat = response.getJSONObject("user").getJSONObject("officeAddress").getDouble("lat");
                                            double lng = response.getJSONObject("user").getJSONObject("officeAddress").getDouble("lng");
                                            LatLng OFFICE_LAT_LNG = new LatLng(lat, lng);
                                            Paper.book().write("OFFICE_NAME", OFFICE_NAME);
                                            Paper.book().write("OFFICE_LAT_LNG", OFFICE_LAT_LNG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        Log.d("sdsds", e.getMessage() + " ExceOffice");
                                    }


                                    try {
                                        // Same pattern as the office address, stored under the
                                        // billing keys.
                                        if (response.getJSONObject("user").has("billingAddress")) {

                                            Log.d("sdsds", "has billingAddress");

                                            String BILLING_NAME = response.getJSONObject("user").getJSONObject("billingAddress").getString("address");
                                            double lat = response.getJSONObject("user").getJSONObject("billingAddress").getDouble("lat");
                                            double lng = response.getJSONObject("user").getJSONObject("billingAddress").getDouble("lng");
                                            LatLng BILLING_LAT_LNG = new LatLng(lat, lng);
                                            Paper.book().write("BILLING_ADDRESS", BILLING_NAME);
                                            Paper.book().write("BILLING_ADDRESS_LAT_LNG", BILLING_LAT_LNG);

                                            Log.d("sdsds", BILLING_NAME);
                                            Log.d("sdsds", BILLING_LAT_LNG.toString());

                                        } else {
                                            Log.d("sdsds", "has No billingAddress");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        Log.d("sdsds", e.getMessage() + " ExcebillingAddress");
                                    }

                                    try {

                                        // Same pattern again for the home address, under the HOME
                                        // keys.
                                        if (response.getJSONObject("user").has("homeAddress")) {

                                            Log.d("sdsds", "has homeAddress");

                                            String HOME_NAME = response.getJSONObject("user").getJSONObject("homeAddress").getString("address");
                                            double lat = response.getJSONObject("user").getJSONObject("homeAddress").getDouble("lat");
                                            double lng = response.getJSONObject("user").getJSONObject("homeAddress").getDouble("lng");
                                            LatLng HOME_LAT_LNG = new LatLng(lat, lng);


                                            Paper.book().write("HOME_NAME", HOME_NAME);
                                            Paper.book().write("HOME_LAT_LNG", HOME_LAT_LNG);

                                            Log.d("sdsds", HOME_NAME);
                                            Log.d("sdsds", HOME_LAT_LNG.toString());


                                        } else {
                                            Log.d("sdsds", "has No homeAddress");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        Log.d("sdsds", e.getMessage() + " Exce homeAddress");

                                    }


                                    try {
                                        // Favourites are kept as the raw `JSONArray` rather than
                                        // parsed into objects.
                                        if (response.getJSONObject("user").has("favouriteAddresses")) {

                                            Log.d("sdsds", "has favouriteAddresses");

                                            JSONArray favouriteAddresses = response.getJSONObject("user").getJSONArray("favouriteAddresses");

                                            Paper.book().write("FAV_ADDRESS_JSON_ARRAY", favouriteAddresses);


                                            Log.d("sdsds", favouriteAddresses.toString());

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // With a token already on the server the upload step is
                                    // skipped and navigation happens here; the else branch leaves
                                    // the progress bar showing until a token callback arrives.
                                    if (isHasFcm) {
                                        mProgress.setVisibility(View.GONE);
                                        MyUtils.enableDisableTouch(EnterPassword.this, false);

                                        Intent intent1 = new Intent(getContext(), HomeMapsActivity.class);
                                        MyUtils.putBoolInSharedPreference(getContext(), "LOGIN_STATUS", true);
                                        Log.d("aasdadsadadsa", "Fireing Intent from isHasFcm");


                                        // Clearing the task means Back from the home map does not
                                        // return to the login screens.
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent1);
                                    } else {
                                        // fetch a token first; login continues in onHasToken
                                        myUtils.getFirebaseToken();
                                        // After this, the flow continues in `onHasToken` on
                                        // success or in `onEmptyToken` when no token is obtained.
                                        myUtils.setFcmResponceListner(EnterPassword.this);
                                    }


                                } else {


                                    mProgress.setVisibility(View.GONE);
                                    MyUtils.enableDisableTouch(EnterPassword.this, false);
                                    
                                    visibleForgotPwd();


                                }
                            }

                            @Override
                            public void onFailure(JSONObject error) {
                                Log.d("gfgfgfdg", error.toString());
                                mProgress.setVisibility(View.GONE);
                                MyUtils.enableDisableTouch(EnterPassword.this, false);

                                // A response carrying an "Error" key gets the generic dialog.
                                // Otherwise its "message" is matched against the two known texts,
                                // and any other message only clears the progress state.
                                if (!error.has("Error")) {

                                    try {

                                        String message = null;
                                        message = error.getString("message");
                                        if (message.equalsIgnoreCase("incorrect password")) {

                                             visibleForgotPwd();

                                        } else if (message.equalsIgnoreCase("Your profile is currently blocked")) {


                                            // For a blocked profile the field is cleared and the
                                            // notice reuses the forgot-password view. Its click
                                            // listener is removed so that a link set by an earlier
                                            // wrong-password attempt cannot open recovery.
                                            passwordET.setText("");

                                            forgetPasswordTV.setText(getString(R.string.blockedEnterPasswordActivity));
                                            forgetPasswordTV.setVisibility(View.VISIBLE);

                                            forgetPasswordTV.setOnClickListener(null);

                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();

                                        Log.d("sdsds", ex.getMessage() + "faliure Exec");
                                    }


                                } else {

                                    MyUtils.showErrorAlertDialog(EnterPassword.this, false);

                                }

                            }
                        });

                    } else {
                        MyUtils.showSnack(EnterPassword.this, Constants.isHasInternet);
                    }
                }

            }
        });


        mBack.setOnClickListener(EnterPassword.this);


    }

    /**
     * Restores the recovery text and routes its taps to this activity's `onClick`, undoing any
     * blocked-state changes to the same view.
     */
    private void visibleForgotPwd() {

        forgetPasswordTV.setText(getString(R.string.TextEnterPasswordActivity));
        forgetPasswordTV.setOnClickListener(this);
        forgetPasswordTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The forgot-password tap locks touch before opening the verification screen; this unlocks
        // it when the user comes back, so the screen is not left unresponsive.
        MyUtils.enableDisableTouch(this, false);

    }

    /**
     * Rejects an empty field and anything shorter than four characters. For example, "abc" (length
     * 3) fails with the length error and "abcd" passes; passing also clears any earlier error on
     * the field.
     */
    private boolean validate() {

        boolean isCorrect = true;

        if (TextUtils.isEmpty(passwordET.getText())) {
            passwordET.setError(getString(R.string.PasswordbeemptyEnterPasswordActivity));
            isCorrect = false;
        } else {
            if (passwordET.getText().length() < 4) {
                passwordET.setError(getString(R.string.validpasswordPasswordActivity));
                isCorrect = false;
            } else {
                passwordET.setError(null);
            }
        }

        return isCorrect;
    }


    @Override
    public void onHasToken(final String token) {

        Log.d("Teokeennnn", "token received");
        // Uploads the new token for the user id from the saved login profile, so `userProfile`
        // must already be set.
        NetworkManagerVolley.getNetworkManagerVolley().sendFCMtoken(EnterPassword.this, userProfile.getUser().getId(), token, mProgress);

        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {

                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(EnterPassword.this, false);

                // Stores the token in the local profile and saves it again so the cached profile
                // matches what was just sent.
                userProfile.getUser().setUserToken(token);
                MyUtils.saveUserProfile(userProfile, getContext());


                Intent intent1 = new Intent(getContext(), HomeMapsActivity.class);


                MyUtils.putBoolInSharedPreference(getContext(), "LOGIN_STATUS", true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);

            }

            @Override
            public void onFailure(JSONObject error) {
                // On upload failure the login data is already saved, but navigation does not
                // happen and the user stays on this screen with an error dialog.
                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(EnterPassword.this, false);
                MyUtils.showErrorAlertDialog(EnterPassword.this, false);
            }
        });
    }

    @Override
    public void onEmptyToken(String token) {
        // Ends the flow when no token is available: progress is hidden, touch is unlocked and the
        // generic error dialog is shown.
        mProgress.setVisibility(View.GONE);
        MyUtils.enableDisableTouch(EnterPassword.this, false);
        MyUtils.showErrorAlertDialog(EnterPassword.this, false);
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id because this single listener is attached to both the back button
        // and the forgot-password text.
        switch (view.getId()) {
            case R.id.backbutton_new_password:

                finish();
                break;
            case R.id.forget_password_tv:
                MyUtils.enableDisableTouch(this, true);

                Intent intent1 = new Intent(getContext(), VerifyPhoneCodeActivity.class);

                // Flags the verification screen as a forgot-password request and passes on the
                // same phone and country code this screen received.
                intent1.putExtra("FORGOT_PASSWORD", true);
                intent1.putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", phone);
                intent1.putExtra("COUNTRY_CODE", countryCode);

                startActivity(intent1);
                break;

        }
    }

    private Context getContext() {
        // Returns the activity itself, letting the anonymous listener classes reach a `Context`
        // without writing `EnterPassword.this` each time.
        return this;
    }
}
