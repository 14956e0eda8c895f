/*
 * Feeds a ViewPager one page per list entry. instantiateItem inflates a page, fills its image and
 * text from the entry at that position, adds it to the container and returns the view itself as
 * the page key. isViewFromObject and destroyItem rely on that key being the view: the first
 * compares by identity and the second casts it back to remove it.
 */
package com.calleria.user.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calleria.user.Models.SliderPagerDataModel;
import com.calleria.user.R;

import java.util.ArrayList;

/**
 * The onboarding slides: one page per SliderPagerDataModel, its picture above its text.
 */
public class SliderPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<SliderPagerDataModel> mDataList;

    public SliderPagerAdapter(Context mContext, ArrayList<SliderPagerDataModel> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated unattached, so the addView call below is what puts it into the
        // container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.slider_item_layout, container, false);
        ImageView image = view.findViewById(R.id.slider_image);
        TextView text = view.findViewById(R.id.slider_text);
        // ViewPager asks only for positions below getCount(), so this index stays inside the list.
        SliderPagerDataModel mDataOBj = mDataList.get(position);
        image.setImageResource(mDataOBj.getImageResource());
        text.setText(mDataOBj.getText());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
