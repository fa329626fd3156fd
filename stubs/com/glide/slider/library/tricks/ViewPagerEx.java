// Replacement for the glide slider library, which the registry does not serve.
package com.glide.slider.library.tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside SliderLayout; its OnPageChangeListener is the ViewPager's.
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }
}
