// Stand-in for the Facebook SDK's GraphRequest (com.facebook), which asks Facebook's Graph API.
// Here the "me" request answers from the device account (type "com.facebook.auth.login") whose
// user data "id" (or, without one, its name) is the token's user: the fields asked for ("fields"
// parameter, default "id,name") out of id, name, email, first_name, last_name. The callback runs on
// the main thread.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK's executeAsync returns a GraphRequestAsyncTask and fetches in the background. This
     * one returns nothing, reads the accounts at once on the calling thread, and posts only the
     * callback.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        // A token that is not the current one by identity gets an error response here, without any
        // account being read.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, "not logged in");
        }
        AccountManager accountManager = AccountManager.get(FacebookSdk.getApplicationContext());
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            String id = accountManager.getUserData(account, "id");
            if (id == null) {
                id = account.name;
            }
            if (accessToken.getUserId().equals(id)) {
                String firstName = accountManager.getUserData(account, "first_name");
                String lastName = accountManager.getUserData(account, "last_name");
                String fields = parameters.getString("fields", "id,name");
                JSONObject me = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        field = field.trim();
                        if (field.equals("name")) {
                            String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
                            me.putOpt("name", name.isEmpty() ? null : name);
                        } else if (field.equals("id")) {
                            me.put("id", id);
                        } else if (field.equals("email") || field.equals("first_name") || field.equals("last_name")) {
                            me.putOpt(field, accountManager.getUserData(account, field));
                        }
                    }
                } catch (JSONException e) {
                    return new GraphResponse(null, e.getMessage());
                }
                return new GraphResponse(me, null);
            }
        }
        return new GraphResponse(null, "no account for user " + accessToken.getUserId());
    }
}
