// Stand-in for play-services-base's GoogleApiClient (com.google.android.gms.common.api), which binds
// to Google Play services. Nothing is bound here: connect() just marks the client connected.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
