/*
 * Collects a phone number with a country code, asks the server whether that number is already
 * registered, and routes the user from the reply. A registered customer goes to password entry; an
 * unregistered number goes to code verification, carrying any Google account, Facebook account and
 * edit or update flags this screen received. onCreate reads the intent extras into fields and
 * wires a text watcher that gates the Continue button. onClick sends the lookup through the shared
 * NetworkManagerVolley and then registers the ResponseListener that handles the reply. The back
 * button and system back both log out the Facebook and Gmail sessions, using the GoogleApiClient
 * built in onStart.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.hbb20.CountryCodePicker;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.R;
import com.calleria.user.VerifyPhoneCodeActivity;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.SharedPrefUtility;
import com.calleria.user.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberActivity extends AppCompatActivity implements View.OnClickListener
{
    ImageButton mBack;
    Button mContinue;
    /**
     * Set only when launched with a GMAIL_ACCOUNT extra; it is passed on unchanged to the
     * verification screen.
     */
    GoogleSignInAccount mGoogleSignInAccount;
    /**
     * Parsed from the FACEBOOK_ACCOUNT string extra and turned back into a string with toString
     * when forwarded.
     */
    JSONObject mFbjsonObject;
    CountryCodePicker mCodePicker;
    EditText mPhoneNumber;
    boolean mIsEdtNumber;
    /**
     * When true, a number already found for the customer, partner, company or driver role only
     * shows a toast and never navigates.
     */
    boolean updatePhone;
    private SharedPrefUtility mPref;
    private GoogleApiClient mGoogleApiClient;
    private ProgressBar mProgress;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so the stored locale applies before any resources are resolved.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        mPref = new SharedPrefUtility(this);

        // The extras are tested in a fixed else-if order, so only the first one present is read:
        // an intent carrying both EDIT_NUMBER and UPDATE_PHONE leaves updatePhone false.
        if (getIntent().getParcelableExtra("GMAIL_ACCOUNT") != null)
        {
            mGoogleSignInAccount = getIntent().getParcelableExtra("GMAIL_ACCOUNT");
        }
        else if (getIntent().getStringExtra("FACEBOOK_ACCOUNT") != null)
        {
            try
            {
                // On a JSONException mFbjsonObject stays null, so no Facebook account is forwarded
                // later.
                mFbjsonObject = new JSONObject(getIntent().getStringExtra("FACEBOOK_ACCOUNT"));
            }catch (JSONException e) { e.printStackTrace(); }
        }
        else if (getIntent().hasExtra("EDIT_NUMBER"))
        {
            mIsEdtNumber=getIntent().getBooleanExtra("EDIT_NUMBER",false);
        }
        else if (getIntent().hasExtra("UPDATE_PHONE"))
        {
            updatePhone = getIntent().getBooleanExtra("UPDATE_PHONE",false);
        }

        mBack = findViewById(R.id.backbutton);
        mProgress = findViewById(R.id.progressBar_phone_number);
        mCodePicker = findViewById(R.id.countryCodePicker_phoneNumber);
        mPhoneNumber = findViewById(R.id.Number_edt_phoneNumber);
        mContinue = findViewById(R.id.continue_btn);
        // Continue starts disabled and faded; enableContinueIfReady, run by the watcher below, is
        // the only place that turns it on.
        mContinue.setEnabled(false);
        mContinue.setAlpha(0.1f);

        if (mCodePicker != null)
        {
            mCodePicker.setAutoDetectedCountry(true);
        }

        mPhoneNumber.requestFocus();
        mPhoneNumber.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after every edit, so deleting digits disables the button again.
                enableContinueIfReady();
            }
        });

        mBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    public void enableContinueIfReady() {
        // Readiness is only a length check on the raw text, with the country code not counted: ten
        // characters such as "5551234567" pass, nine fail, and no format is checked.
        boolean isReady = mPhoneNumber.getText().toString().length() > 9;
        if (isReady)
        {
            mContinue.setAlpha(1.0f);
        }
        else
        {
            mContinue.setAlpha(0.1f);
        }
        mContinue.setEnabled(isReady);

    }

    @Override
    protected void onStart()
    {
        // The client is rebuilt on each start, before super.onStart; both logout paths read it.
        mGoogleApiClient = Utility.GetGoogleClient(PhoneNumberActivity.this);
        super.onStart();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.continue_btn:
            {
                mProgress.setVisibility(View.VISIBLE);
                // Touch stays blocked until a callback runs. Both onSuccess and onFailure hide the
                // progress bar and unblock touch again, as does the no-connection branch below.
                MyUtils.enableDisableTouch(PhoneNumberActivity.this, true);

                //Checking the internet connection
                if (Constants.isHasInternet && MyUtils.internetIsConnected(this))
                {
                    // The number sent is "+" plus the picker's code plus the typed text, so code
                    // 44 and "7911123456" give "+447911123456"; the same string is built again for
                    // the extras below.
                    NetworkManagerVolley.getNetworkManagerVolley().doesPhoneExist(PhoneNumberActivity.this, ("+" + mCodePicker.getSelectedCountryCode()) + mPhoneNumber.getText(), mProgress);
                    // The listener goes onto the shared manager after the request call, and the
                    // callbacks below handle the reply to this lookup.
                    NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener()
                    {
                        @Override
                        public void onSuccess(JSONObject response)
                        {
                            mProgress.setVisibility(View.GONE);
                            MyUtils.enableDisableTouch(PhoneNumberActivity.this, false);

                            try
                            {
                                // A reply without "found" or "role" throws JSONException and ends
                                // in the error dialog.
                                if (response.getBoolean("found"))
                                {
                                    String role = response.getString("role");
                                    // Only a customer number with updatePhone false leads
                                    // anywhere. With updatePhone false, the partner, company and
                                    // driver roles and any unlisted role just leave the user on
                                    // this screen.
                                    if (role.equals("customer"))
                                    {
                                        if (updatePhone)
                                        {
                                            Toast.makeText(PhoneNumberActivity.this, getString(R.string.phoneAlreadyExists), Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(PhoneNumberActivity.this, EnterPassword.class);
                                            intent.putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", "+" + mCodePicker.getSelectedCountryCode() + mPhoneNumber.getText());
                                            intent.putExtra("COUNTRY_CODE", "+" + mCodePicker.getSelectedCountryCode());
                                            // These flags start password entry as a new task and
                                            // clear any activities above an existing copy of it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }
                                    else
                                    if (role.equals("partner"))
                                    {
                                        if (updatePhone)
                                        {
                                            Toast.makeText(PhoneNumberActivity.this, getString(R.string.phoneAlreadyExists), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else if (role.equals("company"))
                                    {
                                        if (updatePhone)
                                        {
                                            Toast.makeText(PhoneNumberActivity.this, getString(R.string.phoneAlreadyExists), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else if (role.equals("driver"))
                                    {
                                        if (updatePhone)
                                        {
                                            Toast.makeText(PhoneNumberActivity.this, getString(R.string.phoneAlreadyExists), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                else
                                {
                                    // The number is not registered, so the user verifies it by
                                    // code, and every piece of sign-in context this screen
                                    // received is forwarded.
                                    Intent intent = new Intent(PhoneNumberActivity.this, VerifyPhoneCodeActivity.class);
                                    intent.putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", "+" + mCodePicker.getSelectedCountryCode() + mPhoneNumber.getText());
                                    intent.putExtra("COUNTRY_CODE", "+" + mCodePicker.getSelectedCountryCode());
                                    if (mGoogleSignInAccount != null)
                                    {
                                        intent.putExtra("GMAIL_ACCOUNT", mGoogleSignInAccount);
                                    }
                                    if (mFbjsonObject != null)
                                    {
                                        intent.putExtra("FACEBOOK_ACCOUNT", mFbjsonObject.toString());
                                    }
                                    // The flags are added only when true, so the next screen sees
                                    // the extra missing rather than false.
                                    if (mIsEdtNumber)
                                    {
                                        intent.putExtra("EDIT_NUMBER",mIsEdtNumber);
                                    }
                                    if (updatePhone)
                                    {
                                        intent.putExtra("UPDATE_PHONE", updatePhone);
                                    }
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so back
                                    // from verification does not return here; the customer branch
                                    // above does not finish.
                                    finish();
                                }

                            }
                            catch (JSONException e)
                            {
                                // A malformed reply still reaches this point after touch is
                                // unblocked, so the dialog never appears over a frozen screen.
                                e.printStackTrace();
                                MyUtils.showErrorAlertDialog(PhoneNumberActivity.this, false);
                            }
                        }

                        @Override
                        public void onFailure(JSONObject response)
                        {
                            mProgress.setVisibility(View.GONE);
                            MyUtils.enableDisableTouch(PhoneNumberActivity.this, false);
                            // Any failure shows the same generic error dialog, and the user stays
                            // on this screen to try again.
                            MyUtils.showErrorAlertDialog(PhoneNumberActivity.this,false);
                        }
                    });

                }
                else
                {
                    // Both the cached Constants.isHasInternet flag and a live check must pass;
                    // otherwise the progress bar and touch block set above are undone at once.
                    mProgress.setVisibility(View.GONE);
                    MyUtils.enableDisableTouch(PhoneNumberActivity.this, false);
                    MyUtils.showSnack(this, false);
                }
                break;
            }
            case R.id.backbutton:
            {
                // Leaving through the on-screen back button signs out the Facebook and Gmail
                // sessions, so abandoning phone entry also drops the social sign-in.
                Utility.LogoutFb(mPref);
                Utility.LogOutGmail(mGoogleApiClient, mPref, PhoneNumberActivity.this);
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // super finishes the activity first, but the two logout calls that follow still run in
        // this same call.
        super.onBackPressed();
        Utility.LogoutFb(mPref);
        Utility.LogOutGmail(mGoogleApiClient, mPref, PhoneNumberActivity.this);
    }
}
