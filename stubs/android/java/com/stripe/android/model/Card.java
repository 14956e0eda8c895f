// Stand-in for Stripe's Card model (com.stripe.android.model): the card as entered in the widget.
package com.stripe.android.model;

public final class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    private Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public static Card create(String number, Integer expMonth, Integer expYear, String cvc) {
        return new Card(number, expMonth, expYear, cvc);
    }

    public String getNumber() { return number; }
    /** 1 to 12. */
    public Integer getExpMonth() { return expMonth; }
    /** Four digits, e.g. 2030. */
    public Integer getExpYear() { return expYear; }
    public String getCvc() { return cvc; }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }
}
