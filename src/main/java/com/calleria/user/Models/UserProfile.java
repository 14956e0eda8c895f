package com.calleria.user.Models;

/**
 * The login reply as Gson reads it: the session token and the user.
 */
public class UserProfile {

    private String token;
    private User user;

    public String getToken() { return token; }
    public User getUser() { return user; }
}
