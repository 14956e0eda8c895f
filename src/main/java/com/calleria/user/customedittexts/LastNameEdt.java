/*
 * EditText that shows a short "Back" toast whenever the delete key passes through onKeyPreIme. It
 * always returns false, so the key event still goes on to normal handling.
 */
package com.calleria.user.customedittexts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

public class LastNameEdt extends EditText {
    Context mConext;

    public LastNameEdt(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConext=context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        //Intercept the delete key
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Toast.makeText(mConext,"Back",Toast.LENGTH_SHORT).show();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}
