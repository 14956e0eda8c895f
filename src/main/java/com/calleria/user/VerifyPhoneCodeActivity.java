/*
 * Sends the SMS as soon as the screen is created, then links the steps through shared fields. The
 * Firebase callbacks store the verification id and resend token from onCodeSent and run a
 * 40-second countdown that hides the resend controls and then shows them again. Text watchers move
 * focus forward one field per digit, a shared watcher gathers the six digits once every field
 * holds one, and onKey moves focus back on delete. The gathered digits and the stored id form a
 * credential, and signInWithPhoneAuthCredential picks the next screen from the intent flags. A
 * code entered before any onCodeSent is refused, because there is no id yet.
 */
package com.calleria.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.calleria.user.Activities.NewPasswordActivity;
import com.calleria.user.Activities.ProfileAfterVerifyCodeActivity;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.SharedPrefUtility;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that texts a six-digit code to the number in the intent, takes one digit per field and
 * signs in to Firebase with it. After success it saves the number and closes (number change),
 * opens the new-password screen (forgot password) or opens the profile screen, passing on any
 * Google or Facebook account it was given.
 */
public class VerifyPhoneCodeActivity extends AppCompatActivity implements View.OnClickListener, View.OnKeyListener {

    //view and elements
    ConstraintLayout mRootLayout;

    /**
     * The six one-digit inputs in code order; their text is joined from one to six to form the
     * code that is checked.
     */
    EditText mCodeOne;
    EditText mCodeTwo;
    EditText mCodeThree;
    EditText mCodeFour;
    EditText mCodeFive;
    EditText mCodeSix;

    /**
     * mSendAgain is the clickable resend control and is shown together with mResendOTP when the
     * countdown ends; mTimerResend shows the remaining seconds while it runs.
     */
    TextView mSendAgain;
    TextView mTimerResend;

    TextView mVerifyPhoneTxt;
    TextView mResendOTP;
    /**
     * True when the intent asks for a number change. It is checked first after a successful
     * sign-in, so it takes priority over the forgot-password and profile paths.
     */
    boolean mIsEdtPhone;

    String mPhoneNumber;
    /**
     * The number to verify, read once from the intent; it is also passed on to the next screen and
     * saved on a number change.
     */
    String mPhoneNumberCC;
    String mPhoneText;
    String mCompletePhoneNumber;

    /**
     * Each field's original background, saved in onCreate. The typing watchers set a filled
     * field's background to null, so the delete handling needs these to put the original back.
     */
    Drawable mCodeOneBackground;
    Drawable mCodeTwoBackground;
    Drawable mCodeThreeBackground;
    Drawable mCodeFourBackground;
    Drawable mCodeFiveBackground;
    Drawable mCodeSixBackground;

    /**
     * Set only from intent extras; when non-null it is handed to the profile screen after sign-in,
     * and the matching first-time flag is stored.
     */
    GoogleSignInAccount mGoogleAccount;
    JSONObject mFBjsonObject;


    private String mVerificationId;//id of the sent code, needed to build the credential from the entered code
    private FirebaseAuth mAuth;//for authentication
    /**
     * Stays null until the first onCodeSent; a resend requested before then goes out without it.
     */
    PhoneAuthProvider.ForceResendingToken mResendToken; //for sending code sms again
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mVerificationCodeCallbacks;
    private CountDownTimer mTimer; //the latest resend countdown, cancelled when the screen is destroyed


    SharedPrefUtility mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_code);

        // Leaving fullscreen and resizing the window for the soft keyboard keep the code fields
        // and resend controls on screen while the keyboard is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //initialize fireBaseAuth
        mAuth = FirebaseAuth.getInstance();
        //initialize SharedPreference
        mPref = new SharedPrefUtility(this);

        //1-when a verification code is sms to the user
        //2-if user enter the code and it is correct
        mVerificationCodeCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Firebase calls this when it can verify without the typed code, such as by reading
            // the SMS itself. The finished credential goes straight to sign-in, so the six fields
            // are bypassed.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Log.d("onVerificationCompleted", phoneAuthCredential.getProvider());

                Toast.makeText(VerifyPhoneCodeActivity.this, "Verified", Toast.LENGTH_SHORT).show();

                //since the verification is done, pass the verification to SignIn method
                signInWithPhoneAuthCredential(phoneAuthCredential);

            }

            //if wrong
            @Override
            public void onVerificationFailed(FirebaseException e) {
                // mVerificationId is left unchanged, so a later typed code is checked against the
                // last id that was sent, or refused as not sent if there is none.
                Log.w("onVerificationFailed", e);

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(VerifyPhoneCodeActivity.this, "Invalid Phone code" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(VerifyPhoneCodeActivity.this, "Qouta is exceeded" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(VerifyPhoneCodeActivity.this, "Verified Failed" + e.getMessage(), Toast.LENGTH_SHORT).show();

            }


            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Runs on the first send and on each resend, so the stored id and token always
                // belong to the latest send.
                Log.d("onCodeSent", s);
                //here we are telling that the sms is sent
                mTimerResend.setVisibility(View.VISIBLE);
                // While the countdown runs, both resend controls are hidden so no new SMS can be
                // requested; onFinish shows them again.
                mResendOTP.setVisibility(View.INVISIBLE);
                mSendAgain.setVisibility(View.INVISIBLE);
                //save the verification id of the sent code
                mVerificationId = s;
                //save the token to use it later if user asked for send code again
                mResendToken = forceResendingToken;

                //timer used to countdown the time allowed to send the code again
                mTimer = new CountDownTimer(40000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the remainder, so 39,400 ms left shows "Resend
                        // Code: 39".
                        mTimerResend.setText("Resend Code: " + millisUntilFinished / 1000);

                    }

                    @Override
                    public void onFinish() {
                        mTimerResend.setVisibility(View.INVISIBLE);
                        mResendOTP.setVisibility(View.VISIBLE);
                        mSendAgain.setVisibility(View.VISIBLE);
                    }
                };
                mTimer.start();
                Toast.makeText(VerifyPhoneCodeActivity.this, "Code Sent",Toast.LENGTH_SHORT).show();
            }
        };


        // A malformed Facebook string only prints the stack trace; mFBjsonObject then stays null
        // and the profile screen gets no Facebook extra.
        if (getIntent().getStringExtra("FACEBOOK_ACCOUNT") != null) {
            try {
                mFBjsonObject = new JSONObject(getIntent().getStringExtra("FACEBOOK_ACCOUNT"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The first SMS is requested here as soon as the screen is created, with no user action
        // needed.
        if (getIntent() != null) {
            // Expected as "+", country code and number (e.g. "+491701234567"), and used as
            // given here, in the header text and on resend.
            mPhoneNumberCC = getIntent().getStringExtra("COUNTRY_CODE_PHONE_NUMBER_TO_VERIFY");
            // The Google account arrives as a Parcelable extra and is passed on as it is to the
            // profile screen after sign-in.
            mGoogleAccount = getIntent().getParcelableExtra("GMAIL_ACCOUNT");
            sendVerificationCode(mPhoneNumberCC);


        }
        // EDIT_NUMBER, or UPDATE_PHONE from the profile's phone row, makes a successful sign-in
        // save the new number instead of opening the profile screen.
        mIsEdtPhone = getIntent().getBooleanExtra("EDIT_NUMBER", false) || getIntent().getBooleanExtra("UPDATE_PHONE", false);

        mSendAgain = findViewById(R.id.sendAgainCode);
        mTimerResend = findViewById(R.id.timer);
        mRootLayout = findViewById(R.id.constraintLayout);
        mCodeOne = findViewById(R.id.codeone);
        mCodeTwo = findViewById(R.id.codetwo);
        mCodeThree = findViewById(R.id.codethree);
        mCodeFour = findViewById(R.id.codefour);
        mCodeFive = findViewById(R.id.codefive);
        mCodeSix = findViewById(R.id.codesix);
        mVerifyPhoneTxt = findViewById(R.id.verifyCodeText);
        mResendOTP = findViewById(R.id.resendOTP);
        // The number is wrapped in black bold HTML after the verifyCode string, and Html.fromHtml
        // turns those tags into styling for the header.
        mPhoneText = getString(R.string.verifyCode) + "<font color=#000000><b> " + mPhoneNumberCC + "</b></font>";
        mVerifyPhoneTxt.setText(Html.fromHtml(mPhoneText));


        // Field one gets no key listener because there is no field before it to move back to.
        mCodeTwo.setOnKeyListener(this);
        mCodeThree.setOnKeyListener(this);
        mCodeFour.setOnKeyListener(this);
        mCodeFive.setOnKeyListener(this);
        mCodeSix.setOnKeyListener(this);

        // Read before any typing, so these hold the layout's backgrounds rather than the null the
        // watchers set later.
        mCodeOneBackground = mCodeOne.getBackground();
        mCodeTwoBackground = mCodeTwo.getBackground();
        mCodeThreeBackground = mCodeThree.getBackground();
        mCodeFourBackground = mCodeFour.getBackground();
        mCodeFiveBackground = mCodeFive.getBackground();
        mCodeSixBackground = mCodeSix.getBackground();

        // Focus starts on the first field so the code fills from the left.
        mCodeOne.requestFocus();

        mCodeOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Acts only at exactly one character. A digit in field one clears its background
                // to mark it filled and moves focus to field two, while deleting back to empty
                // leaves focus where it is. The watchers for fields two to five do the same one
                // field further along.
                if (mCodeOne.getText().toString().length() == 1) {
                    mCodeOne.setBackground(null);
                    mCodeTwo.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mCodeTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (mCodeTwo.getText().toString().length() == 1) {
                    mCodeTwo.setBackground(null);
                    mCodeThree.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCodeThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (mCodeThree.getText().toString().length() == 1) {
                    mCodeThree.setBackground(null);
                    mCodeFour.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCodeFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (mCodeFour.getText().toString().length() == 1) {
                    mCodeFour.setBackground(null);
                    mCodeFive.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCodeFive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (mCodeFive.getText().toString().length() == 1) {
                    mCodeFive.setBackground(null);
                    // Field five hands focus to field six, the last field; field six's own watcher
                    // does not move focus.
                    mCodeSix.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextWatcher codeSixWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // A digit typed in any field while field six holds one triggers verification, so a
                // field filled last out of order counts too. Digits are joined in field order, so
                // 1,2,3,4,5,6 gives "123456".
                if (charSequence.length() == 1 && mCodeSix.getText().toString().length() == 1) {
                    mCodeSix.setBackground(null);
                    // validate() checks all six fields in order, so with field three empty it
                    // marks "Enter digit3" and nothing is sent.
                    if (validate()) {
                        String mOne = mCodeOne.getText().toString();
                        String mTwo = mCodeTwo.getText().toString();
                        String mThree = mCodeThree.getText().toString();
                        String mFour = mCodeFour.getText().toString();
                        String mFive = mCodeFive.getText().toString();
                        String mSix = mCodeSix.getText().toString();
                        String verificationCode = mOne + mTwo + mThree + mFour + mFive + mSix;

                        // Each completed entry starts a new sign-in, so after a failed code,
                        // replacing any one digit checks the new code.
                        verifyVerificationCode(verificationCode);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // One shared instance keeps the code building in a single place; fields one to five keep
        // their own focus-moving watchers next to it.
        mCodeSix.addTextChangedListener(codeSixWatcher);
        for (EditText field : new EditText[]{mCodeOne, mCodeTwo, mCodeThree, mCodeFour, mCodeFive}) {
            field.addTextChangedListener(codeSixWatcher);
        }

        mSendAgain.setOnClickListener(this);
        // Any touch on the background layout hides the keyboard; returning true consumes the touch
        // so it goes no further.
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating the views of a destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Starts a new phone verification with the shared callbacks. The result comes later through
     * onCodeSent, onVerificationCompleted or onVerificationFailed, not as a return value, and the
     * 40-second timeout is how long Firebase waits for automatic SMS retrieval.
     */
    private void sendVerificationCode(String phoneNumber) {
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(40L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mVerificationCodeCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

    }

    /**
     * Builds the same request as sendVerificationCode but adds the token from the last onCodeSent.
     * If the token is still null because no code has been sent, this is a plain first send.
     */
    private void ResendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthOptions.Builder builder =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(40L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mVerificationCodeCallbacks);          // OnVerificationStateChangedCallbacks
        if (token != null) {
            builder.setForceResendingToken(token);
        }
        PhoneAuthProvider.verifyPhoneNumber(builder.build());
    }

    //builds the credential from the id of the sent code and the code entered by the user
    private void verifyVerificationCode(String codeByUser) {
        // without a sent code (sending failed or still running) there is nothing to check against
        if (mVerificationId == null) {
            Toast.makeText(this, "Code not sent yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The credential pairs the id of the last sent code with the six typed digits. Firebase
        // decides during sign-in whether they match, and a mismatch comes back as a failed task.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, codeByUser);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Both routes end here: typed codes through verifyVerificationCode and automatic credentials
     * from onVerificationCompleted. The listener is bound to this activity, so it is dropped if
     * the screen stops before the task completes.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Number-change flow: the verified number is saved on the server and
                            // in the stored profile, then the screen closes.
                            if (mIsEdtPhone) {
                                updatePhoneNumber();
                            } else if (getIntent().getBooleanExtra("FORGOT_PASSWORD", false)) {
                                // Forgot password: the verified number goes to the new-password
                                // screen and this screen closes, leaving earlier screens in the
                                // back stack.
                                startActivity(new Intent(VerifyPhoneCodeActivity.this, NewPasswordActivity.class)
                                        .putExtra("EXTRA_FORGET_PASSWORD", true).putExtra("PHONE_NUMBER", mPhoneNumberCC));
                                finish();
                            } else {
                                // Ordinary sign-in: the profile screen gets the verified number
                                // plus any Google or Facebook data this screen received.
                                Intent profileIntent = new Intent(VerifyPhoneCodeActivity.this, ProfileAfterVerifyCodeActivity.class);
                                profileIntent.putExtra("PHONE_NUMBER", mPhoneNumberCC);
                                if (mGoogleAccount != null) {
                                    // Each first-time flag is set only when its account came in,
                                    // so a plain phone sign-in leaves both flags untouched.
                                    mPref.setIsGoogleFirstTime(true);
                                    profileIntent.putExtra("GMAIL_ACCOUNT", mGoogleAccount);
                                }
                                if (mFBjsonObject != null) {
                                    mPref.setIsFBfirstTime(true);
                                    profileIntent.putExtra("FACEBOOK_ACCOUNT", mFBjsonObject.toString());
                                }

                                // NEW_TASK together with CLEAR_TASK removes every earlier screen,
                                // this one included, so Back from the profile screen cannot return
                                // to code entry; that is why no finish() is called here.
                                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(profileIntent);
                            }
                        } else {
                            // The general text is used unless the exception is an
                            // invalid-credentials one. The exception's own message is appended to
                            // either text with no separator.
                            String message = "Somthing is wrong, we will fix it soon...";
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            Toast.makeText(VerifyPhoneCodeActivity.this, message + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    private void updatePhoneNumber() {
        // The stored profile supplies the token for the request and is changed in place only on
        // success, so local data changes only after the server accepts the number.
        final UserProfile userProfile = MyUtils.getUserProfile(this);
        NetworkManagerVolley.getNetworkManagerVolley().updatePhoneNumber(null, this, mPhoneNumberCC, userProfile.getToken());
        // The manager is a shared instance with a settable listener. On success this saves the new
        // number locally and closes the screen; on failure it only shows the server's message, so
        // the screen stays open.
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                userProfile.getUser().setPhone(mPhoneNumberCC);
                MyUtils.saveUserProfile(userProfile, VerifyPhoneCodeActivity.this);
                Toast.makeText(VerifyPhoneCodeActivity.this, "Phone Number Changed Successfully", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(JSONObject error) {
                // e.g. {"message":"Phone number already exists"}; {"Error": ...} when no reply
                Toast.makeText(VerifyPhoneCodeActivity.this, error.optString("message", error.optString("Error")), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the soft keyboard using the given view's window token, so the view must be attached to
     * this window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    @Override
    public void onClick(View view) {
        // Only the send-again text is registered with this listener, so any other view id is
        // ignored.
        if (view.getId() == R.id.sendAgainCode) {
            ResendVerificationCode(mPhoneNumberCC, mResendToken);
        }
    }

    /**
     * Walks the fields from one to six and stops at the first empty one, where it sets the "Enter
     * digitN" error, clears the error on the field just before it and returns false. For example,
     * digits in fields one to three with field four empty clear field three's error, mark field
     * four and return false. Only when all six are filled does it clear field six's error and
     * return true.
     */
    private boolean validate() {
        boolean valid = true;
        if (TextUtils.isEmpty(mCodeOne.getText())) {
            valid = false;
            mCodeOne.setError("Enter digit1");
        } else {
            if (TextUtils.isEmpty(mCodeTwo.getText())) {
                mCodeOne.setError(null);
                mCodeTwo.setError("Enter digit2");
                valid = false;
            } else {
                if (TextUtils.isEmpty(mCodeThree.getText())) {
                    mCodeTwo.setError(null);
                    mCodeThree.setError("Enter digit3");
                    valid = false;
                } else {
                    if (TextUtils.isEmpty(mCodeFour.getText())) {
                        mCodeThree.setError(null);
                        mCodeFour.setError("Enter digit4");
                        valid = false;
                    } else {
                        if (TextUtils.isEmpty(mCodeFive.getText())) {
                            mCodeFour.setError(null);
                            mCodeFive.setError("Enter digit5");
                            valid = false;
                        } else {
                            if (TextUtils.isEmpty(mCodeSix.getText())) {
                                mCodeFive.setError(null);
                                mCodeSix.setError("Enter digit6");
                                valid = false;
                            } else {
                                mCodeSix.setError(null);
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    private InputFilter filterThree = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence arg0, int start, int end, Spanned dest, int dstart, int dend) {
            if (end == 0 || dstart < dend) {
                mCodeTwo.requestFocus();
                mCodeTwo.setBackground(mCodeTwoBackground);
                mCodeThree.setBackground(mCodeThreeBackground);
            }
            return arg0;
        }
    };

    private InputFilter filterFour = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence arg0, int start, int end, Spanned dest, int dstart, int dend) {
            if (end == 0 || dstart < dend) {
                mCodeThree.requestFocus();
                mCodeThree.setBackground(mCodeThreeBackground);
                mCodeFour.setBackground(mCodeFourBackground);
            }
            return arg0;
        }
    };


    private InputFilter filterFive = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence arg0, int start, int end, Spanned dest, int dstart, int dend) {
            if (end == 0 || dstart < dend) {
                mCodeFour.requestFocus();
                mCodeFour.setBackground(mCodeFourBackground);
                mCodeFive.setBackground(mCodeFiveBackground);
            }
            return arg0;
        }
    };

    private InputFilter filterSix = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence arg0, int start, int end, Spanned dest, int dstart, int dend) {
            if (end == 0 || dstart < dend) {
                mCodeFive.requestFocus();
                mCodeFive.setBackground(mCodeFiveBackground);
                mCodeSix.setBackground(mCodeSixBackground);
            }
            return arg0;
        }
    };

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Delete on fields two to six moves focus back one field and restores backgrounds, on key
        // down only, as the key up then reaches the field before. Returning false lets the key
        // still reach the field, so its own character is removed as well.
        if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            switch (view.getId()) {
                case R.id.codetwo:
                    mCodeOne.requestFocus();
                    mCodeTwo.setBackground(mCodeTwoBackground);
                    mCodeOne.setBackground(mCodeOneBackground);
                    break;
                case R.id.codethree:
                    mCodeTwo.requestFocus();
                    mCodeThree.setBackground(mCodeThreeBackground);
                    mCodeTwo.setBackground(mCodeTwoBackground);
                    break;
                case R.id.codefour:
                    mCodeThree.requestFocus();
                    mCodeFour.setBackground(mCodeFourBackground);
                    mCodeThree.setBackground(mCodeThreeBackground);
                    break;
                case R.id.codefive:
                    mCodeFour.requestFocus();
                    mCodeFive.setBackground(mCodeFiveBackground);
                    mCodeFour.setBackground(mCodeFourBackground);
                    break;
                case R.id.codesix:
                    mCodeFive.requestFocus();
                    mCodeSix.setBackground(mCodeSixBackground);
                    mCodeFive.setBackground(mCodeFiveBackground);
                    break;
            }
        return false;
    }
}
