// Stand-in for the Places SDK's AutocompletePrediction (com.google.android.libraries.places.api.model):
// one search hit, to be fetched as a Place by its id.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() { return placeId; }

    /** The place's name; style (may be null) is not applied here. */
    public SpannableString getPrimaryText(CharacterStyle style) { return new SpannableString(primaryText); }

    /** The rest of the address; style (may be null) is not applied here. */
    public SpannableString getSecondaryText(CharacterStyle style) { return new SpannableString(secondaryText); }
}
