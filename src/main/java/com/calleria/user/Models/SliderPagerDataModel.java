/*
 * Holds one slide's text and image resource id, both set once by the constructor and only read
 * back through the two getters.
 */
package com.calleria.user.Models;

/**
 * One onboarding slide: its text and its picture.
 */
public class SliderPagerDataModel {
    private CharSequence text;
    private int imageResource;

    public SliderPagerDataModel(CharSequence text, int imageResource) {
        this.text = text;
        this.imageResource = imageResource;
    }

    public CharSequence getText() {
        return text;
    }

    public int getImageResource() {
        return imageResource;
    }
}
