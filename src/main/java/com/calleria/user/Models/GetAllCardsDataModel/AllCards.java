package com.calleria.user.Models.GetAllCardsDataModel;

import java.util.List;

/**
 * The saved-cards reply as Gson reads it: {"success", "cards": {"data": [...]}}.
 */
public class AllCards {

    private boolean success;
    private Cards cards;

    public boolean isSuccess() { return success; }
    public Cards getCards() { return cards; }

    public static class Cards {
        private List<Datum> data;

        public List<Datum> getData() { return data; }
    }
}
