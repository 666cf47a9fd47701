/*
 * Enlarges and fades pages as they move away from the centre. Position 0.5 gives scale 1.5 and
 * alpha 0.5, position ±1 gives scale 2 and alpha 0, and anything beyond ±1 is fully transparent.
 */
package com.privalia.gallery.utils;

import android.view.View;

public class ZoomOutViewPagerTransformer extends BaseTransformer {

    @Override
    public void onTransform(View view, float position) {

        final float scaleFactor = Math.abs(position) + 1;

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);


        final boolean isOutOfBoundaries = position < -1f || position > 1f;
        view.setAlpha(isOutOfBoundaries ? 0f : 1f - (scaleFactor - 1));

        if (position == -1) {
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
