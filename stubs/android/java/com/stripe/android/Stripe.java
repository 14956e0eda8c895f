// Stand-in for Stripe's Stripe client (com.stripe.android), which asks Stripe's servers for a card
// token. This is billing, and here it answers unpaid: createCardToken reports "Your card was
// declined." through onError, unless test code installs an approving issuer in Stripe.tokenIssuer
// (null by default; nothing outside the tests sets it). Callbacks run on the main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public final class Stripe {

    /** Turns a card into a token: the part of Stripe's servers that approves a card. */
    public interface TokenIssuer {
        Token createCardToken(Card card, String publishableKey) throws Exception;
    }

    /** Set only by test code; null declines every card. */
    public static volatile TokenIssuer tokenIssuer;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createCardToken(final Card card, final ApiResultCallback<Token> callback) {
        final TokenIssuer issuer = tokenIssuer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (issuer == null) {
                    callback.onError(new Exception("Your card was declined."));
                    return;
                }
                Token token;
                try {
                    token = issuer.createCardToken(card, publishableKey);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(token);
            }
        });
    }
}
