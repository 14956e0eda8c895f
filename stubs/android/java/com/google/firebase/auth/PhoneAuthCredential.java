// Stand-in for Firebase Auth's PhoneAuthCredential (com.google.firebase.auth): a verification id
// with the code the user entered.
package com.google.firebase.auth;

public final class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getProvider() {
        return "phone";
    }
}
