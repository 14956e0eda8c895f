// Stand-in for the Facebook SDK's AccessToken (com.facebook): the token of a login, naming the user
// (the device account's "id" user data) and the permissions granted.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public Set<String> getPermissions() { return permissions; }

    /** The token of the logged-in user, or null after logOut or before any login. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
