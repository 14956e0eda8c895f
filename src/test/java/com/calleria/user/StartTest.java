/*
 * Checks where the splash screen leads. On a fresh install, it leads to the onboarding slider,
 * whose four slides must show their string resources, and then on continue to phone sign-in. With
 * the stored login flag set, it starts the home map.
 */
package com.calleria.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calleria.user.Activities.HomeMapsActivity;
import com.calleria.user.Activities.SignInMobileActivity;
import com.calleria.user.Activities.SignUpActivity;
import com.calleria.user.Activities.SplashActivity;
import com.calleria.user.utilities.MyUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallShowsTheFourSlidesThenPhoneSignIn() {
        launch(SplashActivity.class, new Intent());
        SignUpActivity onboarding = next(SignUpActivity.class);
        ViewPager slider = onboarding.findViewById(R.id.SliderViewPager);
        assertEquals(4, slider.getAdapter().getCount());
        int[] slides = {R.string.slideOneTextSignUpActivity, R.string.slideTwoTextSignUpActivity,
                R.string.slideThreeTextSignUpActivity, R.string.slideFourTextSignUpActivity};
        for (int page = 0; page < 4; page++) {
            // Child page of the pager is taken as slide page, so the check assumes the pager's
            // children are in page order.
            assertEquals(onboarding.getText(slides[page]).toString(),
                    ((TextView) slider.getChildAt(page).findViewById(R.id.slider_text)).getText().toString());
        }

        click(onboarding, R.id.continue_btn);
        next(SignInMobileActivity.class);
    }

    @Test
    public void loggedInStartOpensHome() {
        // The flag is written before launch so the splash screen reads it when it starts.
        MyUtils.putBoolInSharedPreference(app(), "LOGIN_STATUS", true);
        launch(SplashActivity.class, new Intent());
        assertEquals(HomeMapsActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
