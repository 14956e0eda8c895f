/*
 * Help menu with back, about, FAQ and contact entries, all routed through one click handler. Touch
 * is locked before each external browser or contact screen opens and unlocked again in onResume
 * when the user comes back.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.Utility;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBack;
    private RelativeLayout mAboutUs;
    private RelativeLayout mFAQ;
    private RelativeLayout mContactUs;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mBack = (ImageButton) findViewById(R.id.back_help);
        mAboutUs = (RelativeLayout) findViewById(R.id.about_us_help);
        mFAQ = (RelativeLayout) findViewById(R.id.faq_help);
        mContactUs = (RelativeLayout) findViewById(R.id.contact_us_help);

        // The activity is the single click listener for all four views; onClick tells them apart
        // by view id.
        mBack.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mFAQ.setOnClickListener(this);
        mContactUs.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_help:
                finish();
                break;
            case R.id.about_us_help:
                // Touch is locked so repeated taps cannot open several pages; onResume unlocks it.
                MyUtils.enableDisableTouch(this, true);
                Utility.OpenBrowser(this,"https://shop.example/de/#/about-us");
                break;
            case R.id.faq_help:
                MyUtils.enableDisableTouch(this, true);
                Utility.OpenBrowser(this,"https://shop.example/de/#/faq");
                break;
            case R.id.contact_us_help:
                MyUtils.enableDisableTouch(this, true);
                Intent ContactUs=new Intent(this,ContactUsActivity.class);
                startActivity(ContactUs);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UnlocKing Touch.
        MyUtils.enableDisableTouch(this, false);
    }
}
