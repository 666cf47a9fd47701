/*
 * Catches only inside interception; touch handling in onTouchEvent is left as ViewPager has it.
 */
package com.privalia.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that survives the IllegalArgumentException ("pointerIndex out of range") a zoom
 * gesture on a page can raise while the pager intercepts touches; such an event is left to the
 * page.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not claim this event, so it carries on to the
            // child page; the trace is only printed.
            return false;
        }
    }
}
