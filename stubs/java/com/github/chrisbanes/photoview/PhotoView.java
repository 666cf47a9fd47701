package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the PhotoView library's zoomable image view: a plain image view. It offers no
 * pinch or double-tap zoom, so there is nothing for setZoomable to switch, and taps reach its
 * click listener as on any image view.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; in the library, false turns off pinch and double-tap zoom.
     */
    public void setZoomable(boolean zoomable) {
    }
}
