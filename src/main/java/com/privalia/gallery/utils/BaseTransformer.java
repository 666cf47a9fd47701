/*
 * Turns ViewPager's per-page transform callback into a template method: the pager calls
 * transformPage for each attached page as scrolling changes, and subclasses implement only
 * onTransform with their effect.
 */
package com.privalia.gallery.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the page transformers: transformPage hands each page and its position on to
 * onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        onTransform(view, position);
    }

    /**
     * Applies the effect to one page. position is the page's offset from the centre, in page
     * widths: 0 is the current page, -1 one page to the left, 1 one page to the right.
     */
    protected abstract void onTransform(View view, float position);
}
