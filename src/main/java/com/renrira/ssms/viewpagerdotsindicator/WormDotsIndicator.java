/*
 * Wraps the dotsindicator library's worm-style indicator in a FrameLayout. The constructor builds
 * the inner indicator from this view's own XML attributes and adds it as a child, and setViewPager
 * passes the pager straight to it.
 */
package com.renrira.ssms.viewpagerdotsindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The dots under a pager of pages, drawn by the dotsindicator library's WormDotsIndicator.
 */
public class WormDotsIndicator extends FrameLayout {
    private final com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator dots;

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dots = new com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator(context, attrs);
        addView(dots);
    }

    public void setViewPager(ViewPager viewPager) {
        dots.setViewPager(viewPager);
    }
}
