// Stand-in for Firebase Auth's PhoneAuthProvider (com.google.firebase.auth), which texts a code to
// the phone. Here verifyPhoneNumber "sends" a random 6-digit code by writing it to the log
// (tag "PhoneAuthStandIn", message "code for +4915112345678 is 123456") and then calls onCodeSent
// on the main thread. A number not in E.164 form (+ and 7 to 15 digits, no leading 0) fails through
// onVerificationFailed with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class PhoneAuthProvider {

    public static final String LOG_TAG = "PhoneAuthStandIn";
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The code sent for each verification id. */
    static final Map<String, String> sentCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        if (options.phoneNumber == null || !E164.matcher(options.phoneNumber).matches()) {
            final FirebaseException error = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "not a phone number in +digits form: " + options.phoneNumber);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(error);
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (sentCodes) {
            sentCodes.put(verificationId, code);
        }
        Log.i(LOG_TAG, "code for " + options.phoneNumber + " is " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }
}
