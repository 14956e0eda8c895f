/*
 * Launches SplashActivity and follows up to three screens the app starts, printing the visible
 * text of each. The server URLs and the network callbacks are set before the first activity is
 * built, so the app sees both from its start. Each started intent is popped and built into its
 * activity. A screen with continue_btn has its slider paged and the button clicked, and the run
 * stops at a screen without that button or when nothing new was started.
 */
package com.calleria.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calleria.user.Activities.SplashActivity;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.RequestURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * README's start (not part of `mvn test`): runs the app from its launcher in Robolectric against
 * the backend at RequestURL (this machine unless -Dcalleria.server/-Dcalleria.socket say
 * otherwise), doing the host's part only: the network comes up through App's callback. Prints each
 * screen reached; on the onboarding it pages through the slider and presses Continue.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // getProperty's default is the current value, so without -D flags the URLs stay as
        // RequestURL sets them.
        RequestURL.BASE_URL = System.getProperty("calleria.server", RequestURL.BASE_URL);
        RequestURL.SOCKET_URL = System.getProperty("calleria.socket", RequestURL.SOCKET_URL);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If no callback was registered, the loop does nothing and the flag printed below keeps
        // its prior value.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        System.out.println("server " + RequestURL.BASE_URL + " reachable: " + Constants.isHasInternet);

        Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        for (int step = 0; step < 3; step++) {
            // Pops the oldest intent the app started and not yet consumed, or null when there is
            // none.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            print(screen);
            View continueButton = screen.findViewById(R.id.continue_btn);
            // With next null, the same screen was printed again and clicking would repeat the last
            // step, so the run ends there.
            if (continueButton == null || next == null) {
                break;
            }
            ViewPager slider = screen.findViewById(R.id.SliderViewPager);
            // Page 0 is already printed by print(screen), since texts reads a ViewPager's current
            // page. Printing is one-based, so with three pages slides 2 and 3 follow.
            for (int page = 1; page < slider.getAdapter().getCount(); page++) {
                slider.setCurrentItem(page, false);
                System.out.println("  slide " + (page + 1) + ": " + texts(slider.getChildAt(page)));
            }
            System.out.println("  > Continue");
            continueButton.performClick();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit intent; an unknown class name fails the run as
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and EditTexts are TextViews too, so a Continue button gives "[Continue] " and
        // empty text gives nothing.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder out = new StringBuilder();
        // Checked before the ViewGroup case, because a ViewPager is one and would otherwise add
        // the text of every page it holds.
        if (view instanceof ViewPager) {
            // only the page on show
            return texts(((ViewPager) view).getChildAt(((ViewPager) view).getCurrentItem()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
