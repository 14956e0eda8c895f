// Stand-in for Stripe's PaymentConfiguration (com.stripe.android): the publishable key set at start.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Kept in memory only; Stripe reloads a key saved to shared preferences first.
     */
    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("no publishable key: call PaymentConfiguration.init first");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
