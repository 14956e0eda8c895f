/*
 * Lets the user replace their account email. It checks that the field is non-empty and matches the
 * platform email pattern, then sends the new address with the stored token. Touch input is blocked
 * while the request is pending. A reply with "found" false saves the changed profile locally and
 * closes the screen. Every other outcome re-enables touch and shows a toast or an error dialog,
 * leaving the screen open.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEmailActivity extends AppCompatActivity implements View.OnClickListener {

    EditText mEmailField;
    ProgressBar mProgress;
    Button mUpdateEmail;
    ImageButton mBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);
        mBack = findViewById(R.id.backbutton_email_edt);
        mEmailField   = findViewById(R.id.email_edit_edt);
        mProgress     = findViewById(R.id.progressBar_email_update);
        mUpdateEmail  = findViewById(R.id.update_edit_email);
        // Puts focus on the email field so typing starts there.
        mEmailField.requestFocus();
        mBack.setOnClickListener(this);
        mUpdateEmail.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-enables touch each time the screen comes to the foreground, undoing a block left by
        // this screen's own submit.
        MyUtils.enableDisableTouch(this,false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backbutton_email_edt:

                finish();
                break;

            case R.id.update_edit_email:

                if(validate())
                {
                    if(Constants.isHasInternet) {
                        mProgress.setVisibility(View.VISIBLE);
                        // Blocks touch until a reply arrives. Each path that keeps the screen open
                        // calls enableDisableTouch with false again.
                        MyUtils.enableDisableTouch(this, true);

                        // The new email is set on the loaded profile object, but it is written
                        // back with saveUserProfile only when the server reports no clash.
                        final UserProfile userProfile = MyUtils.getUserProfile(getContext());
                        userProfile.getUser().setEmail(mEmailField.getText().toString());

                        // The progress bar is handed to the manager as well as being shown here.
                        NetworkManagerVolley.getNetworkManagerVolley().updateEmail(mProgress, getContext(), mEmailField.getText().toString(), userProfile.getToken());

                        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {

                                try {
                                    mProgress.setVisibility(View.GONE);
                                    // "found" true means the address is already taken. A reply
                                    // without a boolean "found" throws JSONException and goes to
                                    // the catch.
                                    if (!response.getBoolean("found")) {
                                        MyUtils.toastMessage(getString(R.string.emailUpdated), getContext());
                                        MyUtils.saveUserProfile(userProfile, getContext());
                                        finish();
                                    } else {
                                        MyUtils.enableDisableTouch(EditEmailActivity.this, false);
                                        MyUtils.toastMessage(getString(R.string.emailAlreadyExists), getContext());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    MyUtils.enableDisableTouch(EditEmailActivity.this, false);
                                    MyUtils.showErrorAlertDialog(EditEmailActivity.this, false);
                                }
                            }

                            @Override
                            public void onFailure(JSONObject error) {

                                mProgress.setVisibility(View.GONE);
                                MyUtils.enableDisableTouch(EditEmailActivity.this, false);
                                MyUtils.showErrorAlertDialog(EditEmailActivity.this, false);
                            }
                        });
                    }
                    else
                        MyUtils.showSnack(this, Constants.isHasInternet);
                }
                break;
        }
    }

    private boolean validate()
    {
        // Checks emptiness first, then the platform email pattern, so "ana@" passes the first
        // check and fails the second.
        if (TextUtils.isEmpty(mEmailField.getText()))
        {
            mEmailField.setError(getString(R.string.EnterEmailEditEmailActivity));
            return false;
        }
        else
            mEmailField.setError(null);


        if (!Patterns.EMAIL_ADDRESS.matcher(mEmailField.getText()).matches())
        {
            mEmailField.setError(getString(R.string.InvalidEmailEditEmailActivity));
            return false;
        }
        else
            mEmailField.setError(null);

        return true;
    }


    private Context getContext(){
        return EditEmailActivity.this;
    }
}
