/*
 * Runs a full-screen, auto-advancing slideshow over the shared Constants.IMAGE_LIST, starting at
 * the position passed in the launching intent. A main-thread Handler tick moves the pager one page
 * per delay and closes the activity after the last page. The delay comes from the "slideTimeDelay"
 * preference, in seconds. Any touch on the pager also closes it. SimplePagerAdapter builds one
 * zoomable PhotoView per page and loads the image into it with Glide. Back and destroy both clear
 * pending callbacks so no tick runs after the activity leaves.
 */
package com.privalia.gallery.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.SharedPref;
import com.privalia.gallery.utils.ZoomOutViewPagerTransformer;
import com.privalia.gallery.widget.CustomViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.photovideozone.gallery.photogallery.R;

public class SlideShowActivity extends AppCompatActivity {

    private Activity activity = this;
    public Handler handler;
    public Runnable runnable;
    public int currentPos = 0;
    public CustomViewPager viewPager;

    @Override
    public void onBackPressed() {

        // Removing all callbacks stops the pending tick. Nulling the handler lets later calls,
        // such as repeated touch events, skip this block and lets onDestroy skip its own removal.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onBackPressed();
        System.gc();
    }

    @Override
    public void onDestroy() {
        // Leaving by any other way than back also stops the ticks.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide_show);
        // getExtras() must not be null here; the position defaults to 0 when the key is absent.
        currentPos = getIntent().getExtras().getInt(Constants.INT_position, 0);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new SimplePagerAdapter());
        viewPager.setCurrentItem(currentPos);
        viewPager.setPageTransformer(true, new ZoomOutViewPagerTransformer());
        handler = new Handler();
        // The preference holds whole seconds: a stored "2" gives 2000 ms between pages. A
        // non-integer value makes parseInt throw, which stops onCreate.
        final int delayMillis = Integer.parseInt(SharedPref.getSharedPrefData(activity, "slideTimeDelay")) * 1000;

        // The first tick always comes after a fixed 1000 ms, whatever the configured delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Keeps a reference to this tick for the repeat below.
                runnable = this;

                // Each tick moves one page and reschedules. Once the last page is shown, the next
                // tick closes the activity instead.
                if ((currentPos + 1) < Constants.IMAGE_LIST.size()) {
                    // Example: a list of 3 images starting at 0 shows pages 1 and 2 on the first
                    // two ticks. On the third tick 2 + 1 is not below 3, so it closes.
                    currentPos++;
                    viewPager.setCurrentItem(currentPos, true);
                    handler.postDelayed(runnable, delayMillis);
                } else {
                    onBackPressed();
                }
            }
        }, 1000);

        // Every touch event reaches onBackPressed, not only a tap, so any contact with the pager
        // ends the slideshow.
        viewPager.setOnTouchListener(new PageTouchListener());
    }

    class PageTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onBackPressed();
            return false;
        }
    }

    /**
     * Reads the shared list directly, so the page count is the list size at the time the pager
     * asks.
     */
    public class SimplePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // The page key is the view itself, because instantiateItem returns the PhotoView it
            // adds.
            return v == o;
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // override(800, 800) caps the decoded bitmap size. The callback sets the bitmap on the
            // PhotoView once Glide delivers it.
            Glide.with(container.getContext()).load(Constants.IMAGE_LIST.get(position).getMediaPath())
                    .asBitmap().override(800, 800).into(new BitmapImageViewTarget(photoView) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    photoView.setImageBitmap(resource);
                }
            });

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and recreate that page.
            if (Constants.IMAGE_LIST.contains(object))
                return Constants.IMAGE_LIST.indexOf(object);
            else
                return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem, so the container keeps only the pages the
            // pager still holds.
            container.removeView((View) object);
        }
    }
}
