/*
 * Asks the signed-in user to re-enter their password and checks it with the server before letting
 * them set a new one. A tap on the verify button first checks that the field is not empty and that
 * Constants.isHasInternet is true. It then sends the password with the stored profile token
 * through the shared NetworkManagerVolley instance and attaches a ResponseListener for the reply.
 * A successful check opens NewPasswordActivity with UPDATE_PASSWORD set to true and closes this
 * screen; any other outcome keeps the user here with a message.
 */
package com.calleria.user.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class VerifyPasswordActiviy extends AppCompatActivity implements View.OnClickListener {

    ImageButton mBack;
    Button mVerify;
    EditText mPasswordEdt;
    TextView mIncorrectPassword;
    ProgressBar mProgress;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with LocaleHelper before it becomes the base, so resources
        // this activity loads come through the wrapped context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_password_activiy);

        mBack = findViewById(R.id.backbutton_verify_password);
        mVerify = findViewById(R.id.verify_password_btn);
        mPasswordEdt = findViewById(R.id.password_verify);
        mIncorrectPassword = findViewById(R.id.forget_password_tv_verify);
        mProgress = findViewById(R.id.progressBar_verify_password);

        mPasswordEdt.requestFocus();
        mBack.setOnClickListener(this);
        mVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backbutton_verify_password:
                finish();
                break;

            case R.id.verify_password_btn:

                // Hides the incorrect-password label left by an earlier attempt, so it only
                // reappears if this attempt fails.
                if(mIncorrectPassword.getVisibility() == View.VISIBLE){
                    mIncorrectPassword.setVisibility(View.GONE);
                }

                // Empty input stops here with a field error and sends no request; connectivity is
                // only checked after this.
                if (TextUtils.isEmpty(mPasswordEdt.getText().toString())) {
                    mPasswordEdt.setError(getString(R.string.EnterpasswordVerifyPasswordActiviy));
                } else if(Constants.isHasInternet) {

                    mProgress.setVisibility(View.VISIBLE);
                    // Called with true while the request runs; the failure and parse-error paths
                    // pass false again, as does onResume.
                    MyUtils.enableDisableTouch(this, true);
                    UserProfile profile = MyUtils.getUserProfile(getContext());
                    // getUserProfile must return a profile here, since getToken is called on it
                    // directly.
                    NetworkManagerVolley.getNetworkManagerVolley().verifyPassword(mProgress, getContext(),mPasswordEdt.getText().toString(), profile.getToken());

                    NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            mProgress.setVisibility(View.GONE);
                            try {
                                // message is read before success is checked, so a reply without a
                                // message key lands in the catch block even when success is true,
                                // showing the exception text instead of navigating.
                                String message = response.getString("message");
                                if(response.getBoolean("success")){
                                    // finish removes this screen, so going back from the
                                    // new-password screen does not return here.
                                    startActivity(new Intent(getActivity(), NewPasswordActivity.class).putExtra("UPDATE_PASSWORD", true));
                                    finish();
                                }
                                else {
                                    MyUtils.toastMessage(message, getContext());
                                    MyUtils.enableDisableTouch(VerifyPasswordActiviy.this, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(VerifyPasswordActiviy.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                MyUtils.enableDisableTouch(VerifyPasswordActiviy.this, false);
                            }
                        }

                        @Override
                        public void onFailure(JSONObject error) {
                            mProgress.setVisibility(View.GONE);
                            MyUtils.enableDisableTouch(VerifyPasswordActiviy.this, false);
                            // A failure body without an Error key is treated as a wrong password
                            // and shows the inline label; one with the key shows the generic error
                            // dialog instead.
                            if(!error.has("Error")) {
                                mIncorrectPassword.setVisibility(View.VISIBLE);
                            }else {
                                MyUtils.showErrorAlertDialog(VerifyPasswordActiviy.this,false);
                            }
                        }
                    });
                }else {
                    MyUtils.showSnack(this,Constants.isHasInternet);
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resets the touch flag to false whenever the screen becomes active again.
        MyUtils.enableDisableTouch(this, false);
    }

    /**
     * Returns the outer activity, because inside the anonymous ResponseListener this refers to the
     * listener.
     */
    private Activity getActivity() {
        return this;
    }

    private Context getContext() {
        return this;
    }
}
