/*
 * Makes the pager as tall as its tallest page. Unless the parent fixes the height exactly, every
 * child is measured with an unbounded height, and the largest result is passed to ViewPager as an
 * exact height.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager as tall as its tallest page (a plain ViewPager fills its parent). */
public class WrapViewPager extends ViewPager {
    public WrapViewPager(Context context) { super(context); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its natural height. E.g. pages of 120 and 300
                // px give an exact spec of 300.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
