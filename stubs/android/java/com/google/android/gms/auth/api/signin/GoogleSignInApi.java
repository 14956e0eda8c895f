// Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms.auth.api.signin), reached
// through Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public GoogleSignInApi() {
    }

    /** Forgets the signed-in account (GoogleSignIn.getLastSignedInAccount gives null after it). */
    public void signOut(GoogleApiClient client) {
        GoogleSignIn.signOut();
    }
}
