// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public final class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The intent that opens the account picker (action GoogleSignIn.ACTION_SIGN_IN, this app's
     * package). Nothing here handles it: whoever plays the picker answers it with RESULT_OK and any
     * Intent, and GoogleSignIn.getSignedInAccountFromIntent then takes the device's first Google
     * account.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }
}
