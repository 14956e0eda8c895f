package com.calleria.user.Models.GetAllCardsDataModel;

/**
 * One saved card: its id (what a payment names) and the card's brand and last four digits.
 */
public class Datum {

    private String id;
    private Card card;

    public String getId() { return id; }
    public Card getCard() { return card; }

    public static class Card {
        private String brand;
        private String last4;

        public String getBrand() { return brand; }
        public String getLast4() { return last4; }
    }
}
