/*
 * Signs a user in by one of three routes: a phone number checked against the server, a Facebook
 * login, or a Google sign-in. For the phone route, the number is validated and the shared
 * NetworkManagerVolley instance asks whether it exists. A customer then goes to EnterPassword, a
 * partner, company or driver gets an error text, and an unknown number goes to
 * VerifyPhoneCodeActivity. Both social routes end in callSocialApi, which sends an email and a
 * social id. A "Logged In" reply stores the profile and addresses with Paper and opens
 * HomeMapsActivity, while "Email not found" hands the account to PhoneNumberActivity. Each request
 * shows mProgress together with MyUtils.enableDisableTouch(..., true), and the reply callbacks
 * undo both.
 */
package com.calleria.user.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.VerifyPhoneCodeActivity;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.SharedPrefUtility;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInMobileActivity extends AppCompatActivity implements View.OnClickListener {
    ScrollView mRootLayout;
    Button mGmailLogin,mNext,mFacebookLogin;
    EditText mPhoneNumber;
    CountryCodePicker ccp;
    ProgressBar mProgress;
    /**
     * Filled by validate() only when the typed number passes its length check; the Next reply
     * handler builds its intent extras from this value.
     */
    private String phoneNumber;
    LoginButton mFbButton;
    /**
     * Receives activity results for the Facebook LoginManager callback; results reach it only
     * because onActivityResult forwards them.
     */
    CallbackManager mFacebookCallbackManager;
    SharedPrefUtility mPref;
    /**
     * Read permissions for the Facebook LoginButton; onCreate puts only EMAIL in it.
     */
    ArrayList<String> mList;
    TextView mErrorTV;
    /**
     * Built in onCreate with the email scope requested; its sign-in intent is launched with
     * request code 101.
     */
    public GoogleSignInClient googleSignInClient;
    private static final String EMAIL = "email";
    RelativeLayout mPhonePanel;


    @Override
    protected void onResume() {
        super.onResume();

        // Passing false here, as the request callbacks do when they finish, means a screen left
        // locked while an earlier request ran becomes touchable again when it returns.
        MyUtils.enableDisableTouch(getActivity(),false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the base context before any layout is inflated, so resources resolve
        // in the app's chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_mobile);
        mList = new ArrayList<>();
        mPref = new SharedPrefUtility(this);
        // The list must hold EMAIL before mFbButton.setPermissions reads it below.
        mList.add(EMAIL);

        mErrorTV =(TextView) findViewById(R.id.error_text_checkPhone);
        mProgress =(ProgressBar)findViewById(R.id.progressBar_signIn);
        mRootLayout =(ScrollView) findViewById(R.id.sv_root_sign_in);
         mPhoneNumber = (EditText)findViewById(R.id.Number_edt_phoneNumber);
         ccp = (CountryCodePicker)findViewById(R.id.countryCodePicker_phoneNumber);

         mNext = (Button)findViewById(R.id.next_button);
         mGmailLogin =(Button)findViewById(R.id.gmail_btn);
        mFacebookLogin =(Button)findViewById(R.id.fb_btn);
        mFbButton = (LoginButton)findViewById(R.id.login_button);
        mPhonePanel = (RelativeLayout) findViewById(R.id.phoneLayout);

         if (ccp!=null)
         {
             // Lets the picker preselect a country code, which the Next handler later prefixes
             // with "+".
             ccp.setAutoDetectedCountry(true);
         }
         mPhoneNumber.requestFocus();

         //  facebook

        mFacebookCallbackManager = CallbackManager.Factory.create();
        // The permissions for the Facebook LoginButton are set from mList, which now holds EMAIL.
        mFbButton.setPermissions(mList);

        // The callback is registered on the LoginManager singleton, which is the same instance the
        // fb_btn click uses to start the login.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Login has finished, so the spinner and touch lock from the fb_btn click are
                // cleared; callSocialApi turns them on again for the server call.
                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(getActivity(),false);

                Log.d("Success", "Login");
                // Requests the logged-in user's own profile with the returned access token; the
                // fields bundle below limits the reply, and callSocialApi reads only id and email
                // from it.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.d("socailLogin",response.toString());
                                // The connectivity flag is read when the Graph reply arrives, not
                                // when login started.
                                if (Constants.isHasInternet)
                                {
                                    callSocialApi(null,object);
                                }else
                                {
                                    MyUtils.showSnack(SignInMobileActivity.this,Constants.isHasInternet);
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,gender,last_name,first_name");
                request.setParameters(parameters);
                request.executeAsync();


            }

            @Override
            public void onCancel() {

                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(getActivity(),false);

            }

            @Override
            public void onError(FacebookException error) {
                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(getActivity(),false);
                // The SDK's own error message is shown as is, after the spinner and lock are
                // cleared.
                Toast.makeText(SignInMobileActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });


        //   gmail Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // The client is kept in a field so the gmail_btn click can take its sign-in intent.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        mGmailLogin.setOnClickListener(this);
        mFacebookLogin.setOnClickListener(this);
        // A tap on the scroll root outside the form reaches the sv_root_sign_in case, which closes
        // this screen.
        mRootLayout.setOnClickListener(this);
        mPhonePanel.setOnClickListener(this);
        mNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
      switch (v.getId())
      {
          case R.id.fb_btn:

              mProgress.setVisibility(View.VISIBLE);
              MyUtils.enableDisableTouch(getActivity(),true);
              // The login result comes back through onActivityResult, which forwards it to the
              // callback registered in onCreate.
              LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email","public_profile"));

              break;

          case R.id.gmail_btn:

              // onActivityResult tests for request code 101 to recognise this Google result.
              startActivityForResult(googleSignInClient.getSignInIntent(),101);

              mProgress.setVisibility(View.VISIBLE);
              MyUtils.enableDisableTouch(getActivity(),true);
              break;

          case R.id.next_button:


              // Besides returning the verdict, validate() copies the text into phoneNumber, which
              // the reply handler below relies on.
              if (validate())
              {
                  MyUtils.hideKeypad(SignInMobileActivity.this,mPhoneNumber);

                  if (Constants.isHasInternet)
                  {
                      // Clears a role error left from an earlier attempt before the new lookup.
                      if (mErrorTV.getVisibility()==View.VISIBLE)
                      {
                          mErrorTV.setVisibility(View.INVISIBLE);
                      }
                      mProgress.setVisibility(View.VISIBLE);
                      MyUtils.enableDisableTouch(getActivity(),true);

                      // The number sent is "+" followed by the picker's code and the raw text; for
                      // example, code 44 and text 7700900123 give +447700900123.
                      NetworkManagerVolley.getNetworkManagerVolley().doesPhoneExist(this,"+"+ccp.getSelectedCountryCode()+mPhoneNumber.getText().toString(),mProgress);

                      // The listener is set on the shared instance right after the request is
                      // started; this listener handles the lookup reply.
                      NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                          @Override
                          public void onSuccess(JSONObject jsonObject) {
                              mProgress.setVisibility(View.GONE);
                              MyUtils.enableDisableTouch(getActivity(),false);
                              try {
                                  Log.d("ffdfdfdf",jsonObject.toString());
                                String message = jsonObject.getString("message");
                                 // "found" decides between sign-in and sign-up; a reply missing
                                 // "message", "found" or "role" throws JSONException and lands in
                                 // the catch below.
                                 if (jsonObject.getBoolean("found"))
                                 {

                                     String role = jsonObject.getString("role");
                                   // A role other than the four tested here falls through, so
                                   // nothing is shown and the user stays on this screen.
                                   if (role.equals("customer"))
                                   {
                                       Intent in = new Intent(SignInMobileActivity.this,EnterPassword.class);
                                       // The number is rebuilt from phoneNumber, the same digits
                                       // that were sent in the lookup.
                                       in.putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", "+" +ccp.getSelectedCountryCode() +phoneNumber);
                                       in.putExtra("COUNTRY_CODE", "+" +ccp.getSelectedCountryCode());
                                       // NEW_TASK with CLEAR_TOP makes EnterPassword replace any
                                       // copy of itself already on the stack instead of stacking a
                                       // second one.
                                       in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                       startActivity(in);
                                   }else if (role.equals("partner"))
                                   {
                                       mErrorTV.setVisibility(View.VISIBLE);
                                       mErrorTV.setText(getString(R.string.bussinesPartnerNotLogin));
                                   }else if (role.equals("company"))
                                   {
                                       mErrorTV.setVisibility(View.VISIBLE);
                                       mErrorTV.setText(getString(R.string.companyNotLogin));
                                   }else if (role.equals("driver"))
                                   {
                                       mErrorTV.setVisibility(View.VISIBLE);
                                       mErrorTV.setText(getString(R.string.DriverNotAllowToLogin));

                                   }
                                 }else
                                 {
                                     // For an unknown number, SIGN_UP_PHONE_VERIFICATION marks the
                                     // verification as part of sign-up.
                                     Intent in = new Intent(SignInMobileActivity.this,VerifyPhoneCodeActivity.class);
                                     in.putExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY", "+" +ccp.getSelectedCountryCode() +phoneNumber);
                                     in.putExtra("COUNTRY_CODE", "+" +ccp.getSelectedCountryCode());
                                     in.putExtra("SIGN_UP_PHONE_VERIFICATION",true);
                                     startActivity(in);
                                 }

                              } catch (JSONException e) {
                                  e.printStackTrace();
                                  mProgress.setVisibility(View.GONE);
                                  // A malformed reply gets the same generic error dialog as a
                                  // network failure.
                                  MyUtils.showErrorAlertDialog(SignInMobileActivity.this,false);
                                  Log.d("ffdfdfdf",e.getMessage());
                              }

                          }

                          @Override
                          public void onFailure(JSONObject jsonObject) {
                              mProgress.setVisibility(View.GONE);
                              MyUtils.enableDisableTouch(getActivity(),false);
                              // Any transport or server failure clears the spinner and lock, then
                              // shows the generic dialog.
                              MyUtils.showErrorAlertDialog(SignInMobileActivity.this,false);

                          }
                      });
                  }else {
                      // The lookup is never sent while offline; only the connectivity snackbar is
                      // shown.
                      MyUtils.showSnack(this,false);
                  }
              }

              break;

          case R.id.sv_root_sign_in:
              // Closing this screen on a background tap returns to whatever started it.
              finish();
              break;
      }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded first, whatever its request code, because Facebook login
        // results also arrive here.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for 101 takes the Google path; a cancelled one falls to the else-if
        // and just hides the spinner.
        if (resultCode == RESULT_OK && requestCode == 101) {


            mProgress.setVisibility(View.GONE);
            MyUtils.enableDisableTouch(getActivity(),false);

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed, which sends control to the
                // catch with the Google status message.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                if (account != null) {
                    if (Constants.isHasInternet)
                    {
                        callSocialApi(account,null);
                    }else
                    {
                        MyUtils.showSnack(this,Constants.isHasInternet);
                    }

                } else {

                    mProgress.setVisibility(View.GONE);
                    MyUtils.enableDisableTouch(getActivity(),false);
                    Toast.makeText(this, getString(R.string.NothingSignInMobileActivity), Toast.LENGTH_SHORT).show();
                }

            } catch (ApiException e) {


                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(getActivity(),false);

                Toast.makeText(this, "Google Account: " + e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == 101) {
            mProgress.setVisibility(View.GONE);
        }

    }
 /**
  * Sends the social identity to the server and routes on the reply; the callers pass exactly one
  * of account or object as non-null. For Google, both values sent are the account email; for
  * Facebook, the email may be null and the id is the Graph user id.
  */
 private void callSocialApi(GoogleSignInAccount account,JSONObject object)
 {

     mProgress.setVisibility(View.VISIBLE);
     MyUtils.enableDisableTouch(getActivity(),true);
     String emailValue = null;
     String socialIdValue = null ;
     if (account!=null)
     {
         Log.d("socailLogin",account.toString());

         emailValue = account.getEmail();
         socialIdValue = account.getEmail();

     }else if(object!=null)
     {
         try {
             // optString with a null fallback turns a missing email into null instead of throwing,
             // since a Facebook profile may carry no email.
             emailValue = object.optString("email", null);
             // If "id" is missing, this throws and the catch leaves socialIdValue null, and the
             // request below is still sent.
             socialIdValue = object.getString("id");

         } catch (JSONException e) {
             e.printStackTrace();
         }

     }
     NetworkManagerVolley.getNetworkManagerVolley().socialAccounts(mProgress,this,emailValue,socialIdValue);

     // This replaces the lookup listener on the shared instance, so the social reply is handled
     // here.
     NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
         @Override
         public void onSuccess(JSONObject jsonObject) {
             Log.d("sdsds",jsonObject.toString());
             String message = "";
             try {
                 // If "message" is missing it stays "", which fails the "Logged In" test and only
                 // clears the spinner.
                 message = jsonObject.getString("message");
             } catch (JSONException e) {
                 e.printStackTrace();
                 Log.d("sdsds",e.getMessage());
                 Log.d("sdsds",message);

             }
             if (message.equalsIgnoreCase("Logged In"))
             {
                 mProgress.setVisibility(View.GONE);
                 MyUtils.enableDisableTouch(SignInMobileActivity.this,false);
                 Gson g = new Gson();
                 // Gson maps the whole reply onto UserProfile, so the reply must carry a "user"
                 // object with an id for the Paper write below.
                 UserProfile userProfile = g.fromJson(jsonObject.toString(),UserProfile.class);
                 MyUtils.saveUserProfile(userProfile,getContext());
                 Paper.book().write("user_id",userProfile.getUser().getId());
                 JSONArray jsonArray = new JSONArray();
                 try {
                     // Each address kind is read in its own try block, so a malformed office
                     // address does not stop the billing, home or favourite addresses from being
                     // stored.
                     if (jsonObject.getJSONObject("user").has("officeAddress"))
                     {
                         Log.d("sdsds","has Office");
                         String name = jsonObject.getJSONObject("user").getJSONObject("officeAddress").getString("address");
                         double lat =   jsonObject.getJSONObject("user").getJSONObject("officeAddress").getDouble("lat");
                         double lng  =   jsonObject.getJSONObject("user").getJSONObject("officeAddress").getDouble("lng");
                         // The coordinates are stored as a LatLng object under OFFICE_LAT_LNG,
                         // next to the address text under OFFICE_NAME.
                         LatLng officeLatLng = new LatLng(lat,lng);

                         Paper.book().write("OFFICE_NAME",name);
                         Paper.book().write("OFFICE_LAT_LNG",officeLatLng);
                         Log.d("sdsds",name);
                         Log.d("sdsds",officeLatLng.toString());
                     }else
                     {
                         Log.d("sdsds","has No Office");
                     }

                 } catch (JSONException e) {
                     e.printStackTrace();
                     Log.d("sdsds",e.getMessage()+" ExceOffice");
                 }

                 try {
                     if (jsonObject.getJSONObject("user").has("billingAddress"))
                     {
                         Log.d("sdsds","has billingAddress");
                         String billingAddress = jsonObject.getJSONObject("user").getJSONObject("billingAddress").getString("address");
                         double lat =   jsonObject.getJSONObject("user").getJSONObject("billingAddress").getDouble("lat");
                         double lng  =   jsonObject.getJSONObject("user").getJSONObject("billingAddress").getDouble("lng");
                         LatLng  billingAddressLatLng = new LatLng(lat,lng);

                         Paper.book().write("BILLING_ADDRESS",billingAddress);
                         Paper.book().write("BILLING_ADDRESS_LAT_LNG",billingAddressLatLng);
                         Log.d("sdsds",billingAddress);
                         Log.d("sdsds",billingAddressLatLng.toString());
                     }else
                     {
                         Log.d("sdsds","has No billingAddress");
                     }

                 } catch (JSONException e) {
                     e.printStackTrace();
                     Log.d("sdsds",e.getMessage()+" ExcebillingAddress");
                 }
                 try {
                     if (jsonObject.getJSONObject("user").has("homeAddress"))
                     {
                         Log.d("sdsds","has homeAddress");
                         String homeAddress = jsonObject.getJSONObject("user").getJSONObject("homeAddress").getString("address");
                         double lat =   jsonObject.getJSONObject("user").getJSONObject("homeAddress").getDouble("lat");
                         double lng  =   jsonObject.getJSONObject("user").getJSONObject("homeAddress").getDouble("lng");
                         LatLng  homeAddressLatLng = new LatLng(lat,lng);

                         Paper.book().write("HOME_NAME",homeAddress);
                         Paper.book().write("HOME_LAT_LNG",homeAddressLatLng);
                         Log.d("sdsds",homeAddress);
                         Log.d("sdsds",homeAddressLatLng.toString());
                     }else
                     {
                         Log.d("sdsds","has No homeAddress");
                     }

                 } catch (JSONException e) {
                     e.printStackTrace();
                     Log.d("sdsds",e.getMessage()+" Exce homeAddress");
                 }
                 try {
                     if (jsonObject.getJSONObject("user").has("favouriteAddresses"))
                     {
                         Log.d("sdsds","has favouriteAddresses");
                         JSONArray favAdressesJsonArray = jsonObject.getJSONObject("user").getJSONArray("favouriteAddresses");
                         // The favourite addresses are stored as the raw JSONArray, not converted
                         // to models.
                         Paper.book().write("FAV_ADDRESS_JSON_ARRAY",favAdressesJsonArray);
                         Log.d("sdsds",favAdressesJsonArray.toString());
                     }

                 } catch (JSONException e) {
                     e.printStackTrace();

                 }
                 Intent intent = new Intent(getContext(), HomeMapsActivity.class);
                 // LOGIN_STATUS is written before the home screen starts.
                 MyUtils.putBoolInSharedPreference(getContext(),"LOGIN_STATUS",true);
                 // CLEAR_TASK with NEW_TASK removes this activity and everything under it, so Back
                 // from HomeMapsActivity cannot return to sign-in.
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(intent);
             }else
             {
                 // Any other success message only clears the spinner and lock, and the user stays
                 // here.
                 mProgress.setVisibility(View.GONE);
                 MyUtils.enableDisableTouch(SignInMobileActivity.this,false);
             }


         }

         @Override
         public void onFailure(JSONObject jsonObject) {
             mProgress.setVisibility(View.GONE);
             MyUtils.enableDisableTouch(SignInMobileActivity.this,false);
             // A reply with "message" and no "Error" key is read as a server verdict; anything
             // else gets the generic error dialog.
             if (!jsonObject.has("Error") && jsonObject.has("message"))
             {
                 String emailMsg = null;
                 try {
                     emailMsg = jsonObject.getString("message");
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 // "Email not found" means the social account is new, so the user continues to
                 // PhoneNumberActivity to link a phone number.
                 if (emailMsg.equals("Email not found"))
                 {
                     mProgress.setVisibility(View.GONE);
                     MyUtils.enableDisableTouch(SignInMobileActivity.this,false);
                     Intent in = new Intent(SignInMobileActivity.this, PhoneNumberActivity.class);
                     if (account!=null)
                     {
                         // The Google account is passed as a parcelable extra, and the Facebook
                         // profile is passed as a JSON string.
                         in.putExtra("GMAIL_ACCOUNT",account);
                     }
                     if (object != null)
                     {
                         in.putExtra("FACEBOOK_ACCOUNT",object.toString());
                     }
                     startActivity(in);

                 }else
                 {
                     // Any other server message is shown to the user as a toast.
                     Toast.makeText(SignInMobileActivity.this,""+emailMsg,Toast.LENGTH_SHORT).show();

                 }
             }else
             {

                 MyUtils.showErrorAlertDialog(SignInMobileActivity.this,false);
             }

         }
     });



 }
    /**
     * Accepts 7 to 12 characters inclusive. For example, 6 characters set the invalid-number error
     * and return false, while 10 clear the error and copy the text into phoneNumber. Empty text
     * gets its own message, and only length is checked.
     */
    private boolean validate() {
        boolean valid = true;

        if (TextUtils.isEmpty(mPhoneNumber.getText())) {
            mPhoneNumber.setError(getString(R.string.EnterMobilePhoneNumber));
            valid = false;

        }else {

            if (mPhoneNumber.getText().length()<7 || mPhoneNumber.getText().length()>12)
            {
                mPhoneNumber.setError(getString(R.string.InvalidNumberSignInMobileActivity));
                valid =false;
            }else {

                mPhoneNumber.setError(null);
                phoneNumber = mPhoneNumber.getText().toString();
            }

        }

        return valid;

    }
    /**
     * Returns this activity, for the MyUtils calls that take an Activity.
     */
    private Activity getActivity()
    {
        return this;
    }
    /**
     * Returns this activity as a Context, for the preference, profile and intent calls.
     */
    private Context getContext()
    {
        return this;
    }

}
