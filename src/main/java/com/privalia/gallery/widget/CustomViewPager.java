/*
 * Adds no behaviour to ViewPager; the two constructors cover creation from code and inflation from
 * layout XML, where attrs carries the declared attributes.
 */
package com.privalia.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The slide show's pager: a plain ViewPager under its own name, usable from layouts.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
