/*
 * Collects a title and a message from the signed-in user and posts them as a support query,
 * together with the name, email and phone taken from the stored profile. onCreate binds the views
 * and loads the profile once. A submit click first validates both fields, then checks the shared
 * connectivity flag, sends the query through the network manager singleton and attaches the
 * response callbacks right after. Those callbacks restore the submit button and then either close
 * the screen or show an alert, so the user can try again.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.User;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton mBack;
    RelativeLayout phoneLayout;
    EditText title,msg;
    ProgressBar progressBar;
    Button submit;
    /**
     * Loaded once in onCreate; its user supplies the name, email and phone for every submit made
     * from this screen.
     */
    UserProfile mUser;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleHelper, so later getString calls such as the error
        // and toast texts resolve against the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Keeps the keyboard hidden when the screen opens, even though both input fields are on
        // it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mBack        = findViewById(R.id.back_Contact_us);
        phoneLayout  = findViewById(R.id.cu_phone_layout);
        title        = findViewById(R.id.contact_us_title);
        msg          = findViewById(R.id.contact_us_msg);
        progressBar  = findViewById(R.id.contact_us_progress_bar);
        submit       = findViewById(R.id.submit_contact_us);
        mUser        = MyUtils.getUserProfile(getContext());
        mBack.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_Contact_us:
                onBackPressed();
                break;
            case R.id.submit_contact_us:
                // Nothing is sent unless both fields are filled; isValidate marks the first empty
                // one.
                if(isValidate())
                {
                    // Reads the shared connectivity flag at click time; when it is false no
                    // request is made and showSnack gets that false value.
                    if(Constants.isHasInternet) {
                        // Showing progress and making submit unclickable stops a second tap from
                        // sending the same query twice. onSuccess and onFailure undo both.
                        progressBar.setVisibility(View.VISIBLE);
                        submit.setClickable(false);
                        User u = mUser.getUser();
                        // Joins the parts with a single space, so "Ana" and "Lee" give "Ana Lee";
                        // a null part would appear as the text "null" through string
                        // concatenation.
                        String name = u.getFirstName() + " " + u.getLastName();
                        NetworkManagerVolley.getNetworkManagerVolley().postQuery(getContext(), name, u.getEmail(), u.getPhone(), title.getText().toString(), msg.getText().toString());
                        // The callbacks are attached to the shared manager in the same click
                        // handler, right after the query is handed to it.
                        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                progressBar.setVisibility(View.GONE);
                                submit.setClickable(true);

                                try {
                                    // get data from server and show appropriate messages
                                    boolean success = response.getBoolean("success");
                                    String message = response.getString("message");
                                    // The toast and the finish follow only when "success" is true.
                                    // Otherwise the server's message is shown and the form stays
                                    // open, so the query can be sent again.
                                    if (success) {
                                        MyUtils.toastMessage(getString(R.string.queryContactUs), getContext());
                                        finish();
                                    } else
                                        MyUtils.showAlertDialogWithMsg(ContactUsActivity.this, false, message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Reached when the reply lacks a boolean "success" or a string
                                    // "message", since getBoolean and getString throw
                                    // JSONException in that case.
                                    MyUtils.showErrorAlertDialog(ContactUsActivity.this,true);
                                }
                            }

                            @Override
                            public void onFailure(JSONObject error) {
                                progressBar.setVisibility(View.GONE);
                                submit.setClickable(true);
                                // The button was already made clickable again above, so after this
                                // alert the form can be resubmitted unchanged.
                                MyUtils.showErrorAlertDialog(ContactUsActivity.this,false);
                            }
                        });
                    }
                    else
                        MyUtils.showSnack(this, Constants.isHasInternet);
                }
                break;

        }
    }

    /**
     * Checks the title, then the message, and returns false at the first empty one. A field that
     * passes has its error cleared, so a filled title with an empty message clears the title
     * error, sets the message error and returns false.
     */
    private boolean isValidate()
    {
        if (TextUtils.isEmpty(title.getText())) {
            title.setError(getString(R.string.enterTitleContactUs));
            return false;
        }
        title.setError(null);
        if (TextUtils.isEmpty(msg.getText())) {
            msg.setError(getString(R.string.enterMessageContactUs));
            return false;
        }
        msg.setError(null);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Called with false each time the screen comes to the foreground; this file never passes
        // true.
        MyUtils.enableDisableTouch(this,false);
    }


    private Context getContext()
    {
        // Returns the activity itself so helpers get an Activity context, including from inside
        // the anonymous listener, where "this" would mean the listener.
        return ContactUsActivity.this;
    }
}
