/*
 * Lets the user set a new password for a phone number, either from a signed-in session (the
 * UPDATE_PASSWORD extra) or from the forgot-password flow (EXTRA_FORGET_PASSWORD with
 * PHONE_NUMBER). Pressing the button runs validate, picks the phone number and sends it with the
 * new password through the shared NetworkManagerVolley instance. Touch is blocked while the
 * request runs. Touch is unblocked on each failure path, and on success the screen finishes. In
 * the forgot flow success also marks the login status and opens EnterPassword with the same phone
 * number.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton mBack;
    EditText mNewPassword;
    Button mUpdatePassword;
    ProgressBar mProgress;
    /**
     * Both default to false when the extra is absent. If both are false mPhone stays null when the
     * request is sent. If both are true the forgot-password number wins, because it is assigned
     * second.
     */
    boolean forgetPassword, updatePassword;
    String mPhone;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        mBack = findViewById(R.id.backbutton_new_password);
        mNewPassword = findViewById(R.id.new_password);
        mProgress = findViewById(R.id.progressBar_new_password);
        mUpdatePassword = findViewById(R.id.new_password_btn);
        forgetPassword = getIntent().getBooleanExtra("EXTRA_FORGET_PASSWORD", false);
        updatePassword = getIntent().getBooleanExtra("UPDATE_PASSWORD", false);
        mNewPassword.requestFocus();

        mBack.setOnClickListener(this);
        mUpdatePassword.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls enableDisableTouch with false, the same value every failure path uses and the
        // opposite of the call made when a request starts.
        MyUtils.enableDisableTouch(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton_new_password:
                finish();
                break;
            case R.id.new_password_btn:
                if (validate()) {
                    if (Constants.isHasInternet) {
                        if (updatePassword)
                            mPhone = MyUtils.getUserProfile(getContext()).getUser().getPhone();
                        if (forgetPassword)
                            mPhone = getIntent().getStringExtra("PHONE_NUMBER");

                        mProgress.setVisibility(View.VISIBLE);
                        // Blocks touch until the reply arrives. Failure paths undo this, and the
                        // success path finishes the activity instead.
                        MyUtils.enableDisableTouch(this, true);

                        NetworkManagerVolley.getNetworkManagerVolley().updatePassword(mProgress, getContext(), mPhone, mNewPassword.getText().toString());
                        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    boolean success = jsonObject.getBoolean("success");
                                    // The reply must carry "message" even on success. Without it
                                    // the catch below unblocks touch without telling the user.
                                    jsonObject.getString("message");
                                    if (success) {
                                        mProgress.setVisibility(View.GONE);
                                        if (forgetPassword) {
                                            MyUtils.toastMessage(getString(R.string.passwordUpdated), getContext());
                                            Intent intent = new Intent(getContext(), EnterPassword.class);
                                            intent.putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", mPhone);
                                            // LOGIN_STATUS is set before EnterPassword starts, and
                                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an
                                            // existing EnterPassword so the user returns to one
                                            // login screen.
                                            MyUtils.putBoolInSharedPreference(getContext(), "LOGIN_STATUS", true);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        } else
                                            finish();
                                    } else {
                                        mProgress.setVisibility(View.GONE);
                                        MyUtils.enableDisableTouch(NewPasswordActivity.this, false);
                                        // A reply whose success is false shows the raw reply text
                                        // as a toast.
                                        MyUtils.toastMessage(jsonObject.toString(), getContext());
                                    }
                                } catch (JSONException e) {
                                    mProgress.setVisibility(View.GONE);
                                    MyUtils.enableDisableTouch(NewPasswordActivity.this, false);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(JSONObject jsonObject) {
                                mProgress.setVisibility(View.GONE);
                                MyUtils.enableDisableTouch(NewPasswordActivity.this, false);
                                // A reply without an "Error" key is read for "message" and "error"
                                // and the message is toasted in both branches. A missing key
                                // throws, and then nothing is shown. A reply with "Error" shows
                                // the generic dialog.
                                if (!jsonObject.has("Error")) {
                                    try {
                                        String message = jsonObject.getString("message");
                                        boolean error = jsonObject.getBoolean("error");
                                        if (error) {
                                            MyUtils.toastMessage(message, getContext());
                                        } else {
                                            MyUtils.toastMessage(message, getContext());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    MyUtils.showErrorAlertDialog(NewPasswordActivity.this, false);
                                }

                            }
                        });
                    } else
                        MyUtils.showSnack(this, Constants.isHasInternet);
                }
                break;
        }
    }

    /**
     * Requires at least four characters. An empty field gets its own message, "abc" gets the
     * length message and "abcd" passes. The error is cleared once the input passes.
     */
    private boolean validate() {
        boolean result = false;

        if (TextUtils.isEmpty(mNewPassword.getText()))
            mNewPassword.setError(getString(R.string.PasswordbeemptyNewPasswordActivity));
        else if (mNewPassword.getText().length() < 4)
            mNewPassword.setError(getString(R.string.PleaseenterNewPasswordActivity));
        else {
            result = true;
            mNewPassword.setError(null);
        }
        return result;
    }

    private Context getContext() {
        return this;
    }
}
