/*
 * Shows the price screen and closes it when any of its four buttons is tapped. The back button and
 * the three order buttons all call finish(), which returns the user to the screen that opened this
 * one. The activity is the single click listener for all four views, and its base context is
 * wrapped by LocaleHelper so the layout loads in the app's chosen language.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.R;

public class SeePricesActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton mBack;
    Button mSmallOrder,mMediumOrder,mLargeOrder;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before onCreate inflates the layout, is what makes every
        // resource lookup use the locale LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_prices);
        mBack = (ImageButton)findViewById(R.id.back_see_price);
        mSmallOrder = (Button)findViewById(R.id.order_btn_s_prices);
        mMediumOrder = (Button)findViewById(R.id.order_btn_m_prices);
        mLargeOrder = (Button)findViewById(R.id.order_btn_l_prices);
        mBack.setOnClickListener(this);
        mSmallOrder.setOnClickListener(this);
        mMediumOrder.setOnClickListener(this);
        mLargeOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so a click from any other view id does nothing.
        switch (v.getId()){
            case R.id.back_see_price:
                finish();
                break;
            case R.id.order_btn_s_prices:
                finish();
                break;
            case R.id.order_btn_m_prices:
                finish();
                break;
            case R.id.order_btn_l_prices:
                finish();
                break;
        }
    }
}
