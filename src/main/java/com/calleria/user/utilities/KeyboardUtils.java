package com.calleria.user.utilities;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tells a listener when the soft keyboard opens or closes, judged from how much of the
 * activity's window the keyboard covers.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
    // Covering more than this (in dp) counts as an open keyboard; status and navigation bars stay
    // well below it.
    private static final float KEYBOARD_MIN_HEIGHT_DP = 200;

    private static final HashMap<SoftKeyboardToggleListener, KeyboardUtils> sListenerMap = new HashMap<>();

    private final View mRootView;
    private final float mScreenDensity;
    private SoftKeyboardToggleListener mCallback;
    // The keyboard counts as closed until a layout shows otherwise.
    private boolean mIsVisible = false;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        mCallback = listener;
        mRootView = activity.findViewById(android.R.id.content);
        mScreenDensity = activity.getResources().getDisplayMetrics().density;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The listener hears each change of the keyboard's state, from the next layout on.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        removeKeyboardToggleListener(listener);
        sListenerMap.put(listener, new KeyboardUtils(activity, listener));
    }

    public static void removeAllKeyboardToggleListeners() {
        for (SoftKeyboardToggleListener listener : new ArrayList<>(sListenerMap.keySet())) {
            removeKeyboardToggleListener(listener);
        }
    }

    private static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        KeyboardUtils keyboardUtils = sListenerMap.remove(listener);
        if (keyboardUtils != null) {
            keyboardUtils.mCallback = null;
            keyboardUtils.mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardUtils);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int coveredHeight = mRootView.getRootView().getHeight() - visible.height();
        boolean isVisible = coveredHeight / mScreenDensity > KEYBOARD_MIN_HEIGHT_DP;
        if (mCallback != null && isVisible != mIsVisible) {
            mIsVisible = isVisible;
            mCallback.onToggleSoftKeyboard(isVisible);
        }
    }
}
