/*
 * Animates ViewPager pages while swiping. ViewPager calls transformPage for each visible page with
 * its offset from centre: 0 means centred and -1 or 1 means one full page away. FLOW only tilts
 * the page around its vertical axis. DEPTH, ZOOM and SLIDE_OVER compute an alpha, a horizontal
 * shift and a uniform scale, then apply all three at the end.
 */
package com.privalia.gallery.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {
    /**
     * Reset to 1 at the start of every call, so it carries no state between pages.
     */
    float scaleFactor;
    private static final float MIN_ALPHA_SLIDE = 0.35F;
    private static final float MIN_ALPHA_ZOOM = 0.5F;
    private final ReaderViewPagerTransformer.TransformType mTransformType;

    public ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType transformType) {
        this.mTransformType = transformType;
    }

    @Override
    public void transformPage(View view, float position) {
        this.scaleFactor = 1.0F;
        float translationFact = 0.0F;
        float alphaFact = 1.0F;
        switch (this.mTransformType) {
            case FLOW:
                // Example: a page at position 0.5 turns -15 degrees. Returning here skips the
                // alpha, translation and scale setters.
                view.setRotationY(-30.0F * position);
                return;
            case DEPTH:
                if (position > 0.0F && position < 1.0F) {
                    // Example: at position 0.5 the shift is minus half the width, which cancels
                    // half of the pager's own movement. Scale is 0.75 + 0.25 × 0.5 = 0.875 and
                    // alpha is 0.5.
                    translationFact = -position * view.getWidth();

                    this.scaleFactor = 0.75F + 0.25F * (1.0F - Math.abs(position));
                    alphaFact = 1.0F - position;
                    break;
                }
                // outside (0, 1) a DEPTH page falls through to the ZOOM handling
            case ZOOM:
                if (position >= -1.0F && position <= 1.0F) {

                    // Example: position 0.1 gives max(0.85, 0.9) = 0.9, while position 0.5 is
                    // clamped to 0.85.
                    this.scaleFactor = Math.max(0.85F, 1.0F - Math.abs(position));

                    float vertMargin = view.getHeight() * (1.0F - this.scaleFactor) / 2.0F;
                    float horzMargin = view.getWidth() * (1.0F - this.scaleFactor) / 2.0F;
                    if (position >= 0.0F) {
                        // Shifts the shrunken page back toward the centre, to the left for pages
                        // on the right and to the right for pages on the left.
                        translationFact = -horzMargin + vertMargin / 2.0F;
                    } else {
                        translationFact = horzMargin - vertMargin / 2.0F;
                    }
                    // Alpha runs from 0.5 at scale 0.85 to 1 at scale 1.
                    alphaFact = MIN_ALPHA_ZOOM + (this.scaleFactor - 0.85F) / (1.0F - 0.85F) * (1.0F - MIN_ALPHA_ZOOM);
                    break;
                }
                // Pages farther than one page away are left with whatever properties they already
                // had.
                return;
            case SLIDE_OVER:
                if (position < 0.0F && position > -1.0F) {

                    // Example: position -0.5 gives 0.5 × 0.15 + 0.85 = 0.925, alpha max(0.35, 0.5)
                    // = 0.5, and a shift of +0.5 × width.
                    this.scaleFactor = Math.abs(Math.abs(position) - 1.0F) * (1.0F - 0.85F) + 0.85F;

                    alphaFact = Math.max(MIN_ALPHA_SLIDE, 1.0F - Math.abs(position));

                    float horzOffset = -view.getWidth();
                    float horzTranslation = horzOffset * position;
                    if (horzTranslation > horzOffset) {
                        translationFact = horzTranslation;
                    } else {
                        translationFact = 0.0F;
                    }
                }
                // Positions outside (-1, 0) reach the setters with alpha 1, no shift and scale 1,
                // which restores the page.
                break;
            default:
                return;
        }

        view.setAlpha(alphaFact);
        view.setTranslationX(translationFact);
        view.setScaleX(this.scaleFactor);
        view.setScaleY(this.scaleFactor);
    }

    public enum TransformType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER
    }
}
