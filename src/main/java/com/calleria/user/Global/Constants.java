package com.calleria.user.Global;

public class Constants {
    // set by App's network callback; every screen checks it before a server call
    public static boolean isHasInternet = false;
}
