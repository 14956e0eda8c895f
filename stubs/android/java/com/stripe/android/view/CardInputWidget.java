// Stand-in for Stripe's CardInputWidget (com.stripe.android.view): a row of three fields, in this
// order: card number, expiry (MM/YY), CVC. The number must pass the Luhn check with 13 to 19
// digits, the expiry must be this month or later, the CVC 3 or 4 digits. Spaces and the "/" are
// ignored, so "4242 4242 4242 4242", "12/30", "123" is valid.
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

public class CardInputWidget extends LinearLayout {

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private CardValidCallback cardValidCallback;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = addField(context, "1234 1234 1234 1234", 2f);
        expiryField = addField(context, "MM/YY", 1f);
        cvcField = addField(context, "CVC", 1f);
    }

    private EditText addField(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setSingleLine(true);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (cardValidCallback != null) {
                    Set<CardValidCallback.Fields> invalid = invalidFields();
                    cardValidCallback.onInputChanged(invalid.isEmpty(), invalid);
                }
            }
        });
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setCardValidCallback(CardValidCallback callback) {
        cardValidCallback = callback;
    }

    /** This widget has no postal code field, so there is nothing to switch. */
    public void setPostalCodeEnabled(boolean enabled) {
    }

    /** The card entered, or null while any field is invalid. */
    public Card getCard() {
        if (!invalidFields().isEmpty()) {
            return null;
        }
        String expiry = digits(expiryField);
        return Card.create(digits(numberField), Integer.parseInt(expiry.substring(0, 2)),
                2000 + Integer.parseInt(expiry.substring(2)), digits(cvcField));
    }

    public void clear() {
        numberField.setText("");
        expiryField.setText("");
        cvcField.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        numberField.setEnabled(enabled);
        expiryField.setEnabled(enabled);
        cvcField.setEnabled(enabled);
    }

    private Set<CardValidCallback.Fields> invalidFields() {
        Set<CardValidCallback.Fields> invalid = EnumSet.noneOf(CardValidCallback.Fields.class);
        if (!isValidNumber(digits(numberField))) {
            invalid.add(CardValidCallback.Fields.Number);
        }
        if (!isValidExpiry(digits(expiryField))) {
            invalid.add(CardValidCallback.Fields.Expiry);
        }
        String cvc = digits(cvcField);
        // Here 3 or 4 digits pass for any card number, while Stripe's widget asks for the CVC
        // length that goes with the card's brand.
        if (cvc.length() < 3 || cvc.length() > 4) {
            invalid.add(CardValidCallback.Fields.Cvc);
        }
        return invalid;
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("[\\s/]", "");
    }

    private static boolean isValidNumber(String number) {
        // Any Luhn-valid run of 13 to 19 digits passes here, while Stripe's widget also asks for a
        // length that the card's brand allows.
        if (!number.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean isValidExpiry(String expiry) {
        if (!expiry.matches("[0-9]{4}")) {
            return false;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(2));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }
}
