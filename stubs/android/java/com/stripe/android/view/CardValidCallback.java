// Stand-in for Stripe's CardValidCallback (com.stripe.android.view).
package com.stripe.android.view;

import java.util.Set;

public interface CardValidCallback {

    enum Fields { Number, Expiry, Cvc, Postal }

    /** Called on every change of the widget's input; invalidFields is empty when isValid. */
    void onInputChanged(boolean isValid, Set<? extends Fields> invalidFields);
}
