package com.calleria.user.Global;

/**
 * Where the app's server is. The defaults point at the backend replacement on this machine;
 * tests set BASE_URL and SOCKET_URL to the in-process backend's ports.
 */
public class RequestURL {
    // the REST server; ends with "/"
    public static String BASE_URL = "http://127.0.0.1:3000/";
    // the Socket.IO server
    public static String SOCKET_URL = "http://127.0.0.1:3001";
    // stand-in value: the Stripe stand-in takes any key, no real account is behind it
    public static String StripeKey = "pk_test_PLACEHOLDER_not_a_real_key_0000000000";
}
