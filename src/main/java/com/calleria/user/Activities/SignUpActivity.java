/*
 * Shows the first-run intro: a four-page image slider with indicator dots and a continue button
 * that opens SignInMobileActivity. On creation it initialises Paper storage, finishes
 * SplashActivity through its static mSplash reference, and stores itself in the static
 * mSignUpActivity. revealActivity plays a circular reveal of the root view from a given point on
 * Lollipop and newer, and finishes this activity on older versions.
 */
package com.calleria.user.Activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calleria.user.Adapters.SliderPagerAdapter;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Models.SliderPagerDataModel;
import com.calleria.user.R;

import io.paperdb.Paper;

import java.util.ArrayList;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private int revealX;
    private int revealY;
    View mRootLayout;
    Button mSignInWithMobile;
    SliderPagerAdapter mSliderAdapter;
    ArrayList<SliderPagerDataModel> mSliderDataList;
    ViewPager mSliderPager;
    TabLayout mIndicator;

    /**
     * Set to this instance in onCreate; because it is static, the reference remains after this
     * activity finishes, until it is reassigned.
     */
    public static Activity mSignUpActivity;
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        // Paper must be initialised before any book is read or written; the sign-in screens write
        // to Paper.book() later.
        Paper.init(getContext());
// The splash may already be gone, so it is finished only when the static reference is set.
if (SplashActivity.mSplash!=null)
{
    SplashActivity.mSplash.finish();

}

        // setStatusBarColor needs API 21, and it needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // the translucent status flag cleared to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.slideScreenColor));
        }

        mRootLayout = findViewById(R.id.rootLayout);
        mSliderPager = (ViewPager) findViewById(R.id.SliderViewPager);
        mIndicator = (TabLayout) findViewById(R.id.radioGroup);

        mSignInWithMobile = (Button) findViewById(R.id.continue_btn);


        mSignInWithMobile.setOnClickListener(this);

        mSignUpActivity = this;

        mSliderDataList = new ArrayList<>();
        mSliderDataList.add(new SliderPagerDataModel(getText(R.string.slideOneTextSignUpActivity), R.drawable.final_first_slider));
        mSliderDataList.add(new SliderPagerDataModel(getText(R.string.slideTwoTextSignUpActivity), R.drawable.second_slider_img));

        mSliderDataList.add(new SliderPagerDataModel(getText(R.string.slideThreeTextSignUpActivity), R.drawable.third_slider_img));
        mSliderDataList.add(new SliderPagerDataModel(getText(R.string.slideFourTextSignUpActivity), R.drawable.fourth_slider_img));

        mSliderAdapter = new SliderPagerAdapter(this, mSliderDataList);
        mSliderPager.setAdapter(mSliderAdapter);
        // With a limit of 3 pages on each side and four pages in total, every slide stays loaded
        // while swiping.
        mSliderPager.setOffscreenPageLimit(3);
        // Passing true keeps the indicator dots in step if the adapter's data changes.
        mIndicator.setupWithViewPager(mSliderPager, true);

    }
    protected void revealActivity(int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The end radius is 1.1 times the larger side; for example, a 1080 by 1920 root gives
            // 2112 pixels.
            double finalRadius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight())*1.1;
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, x, y, 0, (float) finalRadius);
            circularReveal.setDuration(1000);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // The root is made visible before the animation starts, so the reveal has something to
            // draw.
            mRootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
            circularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                // The splash is finished only once the reveal has fully covered the screen.
                SplashActivity.mSplash.finish();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Below Lollipop there is no circular reveal, so this activity simply finishes.
            finish();

        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.continue_btn:
                startActivity(new Intent(this,SignInMobileActivity.class));
                // The splash is finished after sign-in is started, so the splash is not left
                // behind this screen on the back stack.
                if (SplashActivity.mSplash!=null)
                {
                    SplashActivity.mSplash.finish();

                }
                break;

        }
    }
    private Activity getActivity()
    {
        return this;
    }
    private Context getContext()
    {
        return this;
    }
}
