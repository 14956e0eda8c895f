// Stand-in for Stripe's Token model (com.stripe.android.model): what Stripe gives for an approved card.
package com.stripe.android.model;

public final class Token {

    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() { return id; }
    public Card getCard() { return card; }
}
