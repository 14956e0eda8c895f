/*
 * Collects names, email and password for the verified phone number and signs the user up through
 * NetworkManagerVolley. In onCreate, the fields are filled from a Google account or Facebook JSON
 * only while SharedPrefUtility's first-time flag for that account type is set. A tap on sign-up
 * runs validate, which marks every bad field. If validation passes, the request is sent and a
 * listener is set on the shared manager; the progress bar shows and touch stays blocked until
 * either callback restores both. On success the returned profile is stored, the login flag is set,
 * and the task restarts at HomeMapsActivity.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.customedittexts.LastNameEdt;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.SharedPrefUtility;

import io.paperdb.Paper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form shown after the phone number is verified. A Google account or Facebook JSON
 * passed on by VerifyPhoneCodeActivity fills the names and email in advance. A successful sign-up
 * logs the user in and opens the map screen.
 */
public class ProfileAfterVerifyCodeActivity extends AppCompatActivity implements View.OnClickListener {

    EditText mFirstName;
    LastNameEdt mLastName;
    EditText mEmail;
    EditText mPassword;
    Button mSignUp;
    ProgressBar mProgress;
    String mPhone;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_after_verify_code);
        Paper.init(getContext());

        mFirstName = findViewById(R.id.first_name_profile_after);
        mLastName = findViewById(R.id.last_name_profile_after);
        mEmail = findViewById(R.id.email_profile_after);
        mPassword = findViewById(R.id.password_profile_after);
        mSignUp = findViewById(R.id.sign_up_btn_profile_after);
        mProgress = findViewById(R.id.progressBar_profile_after);

        // The verified number, "+" and country code included.
        mPhone = getIntent().getStringExtra("PHONE_NUMBER");

        // VerifyPhoneCodeActivity sets the first-time flag of the account type it passes on.
        SharedPrefUtility pref = new SharedPrefUtility(this);
        // Google data is applied first. If Facebook data is also present and its flag is set, it
        // overwrites the same three fields.
        GoogleSignInAccount googleAccount = getIntent().getParcelableExtra("GMAIL_ACCOUNT");
        if (googleAccount != null && pref.getIsGoogleFirstTime()) {
            mFirstName.setText(googleAccount.getGivenName());
            mLastName.setText(googleAccount.getFamilyName());
            mEmail.setText(googleAccount.getEmail());
        }
        if (getIntent().getStringExtra("FACEBOOK_ACCOUNT") != null && pref.getIsFBfirstTime()) {
            try {
                // optString gives an empty string for a missing key, so an absent field is set to
                // empty instead of throwing.
                JSONObject fbAccount = new JSONObject(getIntent().getStringExtra("FACEBOOK_ACCOUNT"));
                mFirstName.setText(fbAccount.optString("first_name"));
                mLastName.setText(fbAccount.optString("last_name"));
                mEmail.setText(fbAccount.optString("email"));
            } catch (JSONException e) {
                // Malformed JSON leaves the fields as they were, and the form stays usable.
                e.printStackTrace();
            }
        }

        mSignUp.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Touch blocked during an earlier request is always re-enabled when the screen comes back.
        MyUtils.enableDisableTouch(this, false);
    }

    @Override
    public void onClick(View v) {
        // validate runs only for the sign-up button, and before the connection check.
        if (v.getId() == R.id.sign_up_btn_profile_after && validate()) {
            MyUtils.hideKeypad(this, mPassword);
            // Without the connection flag, only a snackbar shows and nothing is sent.
            if (Constants.isHasInternet) {
                mProgress.setVisibility(View.VISIBLE);
                MyUtils.enableDisableTouch(this, true);

                // The reply reaches this screen through the listener set on the same shared
                // manager right after this call.
                NetworkManagerVolley.getNetworkManagerVolley().signUp(mProgress, getContext(), mFirstName.getText().toString(),
                        mLastName.getText().toString(), mEmail.getText().toString(), mPassword.getText().toString(), mPhone);
                NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        mProgress.setVisibility(View.GONE);
                        MyUtils.enableDisableTouch(ProfileAfterVerifyCodeActivity.this, false);

                        // The reply has the login shape, so the profile is stored as a login
                        // stores it.
                        UserProfile userProfile = new Gson().fromJson(response.toString(), UserProfile.class);
                        // The profile is stored before LOGIN_STATUS is set, so SplashActivity
                        // never finds the flag without a profile saved.
                        MyUtils.saveUserProfile(userProfile, getContext());
                        // The user id is also kept in Paper under user_id.
                        Paper.book().write("user_id", userProfile.getUser().getId());
                        MyUtils.putBoolInSharedPreference(getContext(), "LOGIN_STATUS", true);

                        Intent intent = new Intent(getContext(), HomeMapsActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the verification and sign-up screens from
                        // the back stack, so Back from the map leaves the app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(JSONObject error) {
                        mProgress.setVisibility(View.GONE);
                        MyUtils.enableDisableTouch(ProfileAfterVerifyCodeActivity.this, false);
                        // A server refusal (e.g. a taken email) shows its message; anything else
                        // gets the generic alert.
                        if (error.has("message")) {
                            MyUtils.toastMessage(error.optString("message"), getContext());
                        } else {
                            MyUtils.showErrorAlertDialog(ProfileAfterVerifyCodeActivity.this, false);
                        }
                    }
                });
            } else {
                MyUtils.showSnack(this, Constants.isHasInternet);
            }
        }
    }

    /**
     * Marks every field that fails, so all errors show at once. Passwords shorter than 4
     * characters are refused, as the login and new-password screens refuse them.
     */
    private boolean validate() {
        boolean valid = true;
        if (TextUtils.isEmpty(mFirstName.getText())) {
            mFirstName.setError(getString(R.string.firstNameEmptyProfileAfter));
            valid = false;
        }
        if (TextUtils.isEmpty(mLastName.getText())) {
            mLastName.setError(getString(R.string.lastNameEmptyProfileAfter));
            valid = false;
        }
        if (TextUtils.isEmpty(mEmail.getText())) {
            mEmail.setError(getString(R.string.emailEmptyProfileAfter));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
            mEmail.setError(getString(R.string.emailInvalidProfileAfter));
            valid = false;
        }
        if (TextUtils.isEmpty(mPassword.getText())) {
            mPassword.setError(getString(R.string.passwordEmptyProfileAfter));
            valid = false;
        } else if (mPassword.getText().length() < 4) {
            mPassword.setError(getString(R.string.passwordShortProfileAfter));
            valid = false;
        }
        return valid;
    }

    private Context getContext() {
        return this;
    }
}
