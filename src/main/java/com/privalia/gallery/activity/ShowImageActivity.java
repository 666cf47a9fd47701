/*
 * Shows the shared media list Constants.IMAGE_LIST in a full-screen pager. It starts at the index
 * passed in the launching intent, puts the current file name in the toolbar title, and offers
 * share, edit and delete in a bottom bar and further actions in a popup. onCreate starts the ads,
 * opens a DBHelper, then binds the toolbar, the controls and the pager in that order, because
 * initData needs txtImageName and viewPager already found. pagerPosition and file track the
 * current page: PageChangeListener keeps them in step on swipes, and the delete, rename, set-as
 * and detail actions read or reset them. Delete and rename change the shared list in place and
 * raise flags in Constants.
 */
package com.privalia.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DBHelper;
import com.privalia.gallery.utils.DialogDismiss;
import com.privalia.gallery.utils.ReaderViewPagerTransformer;
import com.privalia.gallery.widget.HackyViewPager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Custom ViewPager found in bindControl; its current item is the index most actions read from
     * IMAGE_LIST.
     */
    public HackyViewPager viewPager;
    /**
     * Adapter reading straight from IMAGE_LIST, notified after a delete so pages are rebuilt.
     */
    public SimplePagerAdapter mAdapter;
    public Toolbar toolbar;
    public TextView txtImageName;
    public LinearLayout llOperation;
    /**
     * Popup opened by the More button, replaced on each press; each popup action dismisses it
     * before doing its work.
     */
    private PopupWindow popupWindow;

    /**
     * File of the page treated as current, set in initData and onPageSelected and rebuilt from
     * pagerPosition by rename, set-as and detail. Share sends whatever this holds at the time of
     * the click.
     */
    public File file;
    public Activity activity = this;
    public DBHelper mDBHelper;
    /**
     * Formats the taken time in the detail dialog as an English month name, day, year and a
     * 12-hour clock with seconds and AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Tracks whether the toolbar and bottom bar are taken as shown. It starts false, so the first
     * tap on a photo calls setVisibility with VISIBLE on both.
     */
    public boolean flagVisible = false;
    /**
     * Index into IMAGE_LIST of the current page. It is read from the intent in onCreate, then
     * updated by onPageSelected and by the delete handler.
     */
    public int pagerPosition = 0;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Finds the pager and bottom bar and routes the four bottom buttons to this activity's
     * onClick, where a switch on the view id picks the action. It must run before initData, which
     * sets the adapter on viewPager.
     */
    private void bindControl() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        llOperation = (LinearLayout) findViewById(R.id.llOperation);

        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);

        prefs = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Makes the layout's toolbar the action bar with an up arrow, whose press arrives in
     * onOptionsItemSelected as android.R.id.home. The placeholder title is replaced by the file
     * name in initData.
     */
    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtImageName = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        txtImageName.setText("Image");
    }

    /**
     * Builds the pager over the shared list and jumps to pagerPosition. The page-change listener
     * is added after setCurrentItem, so that first jump never reaches onPageSelected; for that
     * reason file and the title are set here directly.
     */
    private void initData() {
        file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
        mAdapter = new SimplePagerAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(pagerPosition);
        viewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        viewPager.addOnPageChangeListener(new PageChangeListener());

        txtImageName.setText(new File(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaPath()).getName());
    }



    /**
     * Closes the database, then ends the activity. On API 21 and above finishAndRemoveTask also
     * drops the task from the recent-tasks list; below 21 only finish is available.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mDBHelper.close();
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Dispatches every click routed to the activity by view id. These are the four bottom buttons
     * and the five popup items, because the popup layout's items also register this activity as
     * their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDelete:
                // The delete dialog uses its own layout. Cancel only dismisses it, and confirm
                // deletes the page that is current when confirm is pressed, not when the dialog
                // opened.
                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                deleteDialog.setContentView(R.layout.dialog_delete);
                TextView confirm = (TextView) deleteDialog.findViewById(R.id.txtDialogConfirm);
                TextView cancel = (TextView) deleteDialog.findViewById(R.id.txtDialogCancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(deleteDialog);
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The media id is read for removeFromFavorite before the entry is removed
                        // from IMAGE_LIST, and the list shrinks before notifyDataSetChanged. The
                        // pager may stay on the same index, where onPageSelected does not fire, so
                        // `file` and the title are set for the page now shown. Any exception is
                        // only logged, and the dialog still closes below.
                        try {
                            pagerPosition = viewPager.getCurrentItem();
                            // The list, database and pager are touched only when
                            // AppUtils.deleteFile reports success; on false the dialog simply
                            // closes with no toast.
                            if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(pagerPosition))) {
                                mDBHelper.removeFromFavorite(Constants.IMAGE_LIST.get(pagerPosition).getMediaId());
                                Constants.IMAGE_LIST.remove(pagerPosition);
                                mAdapter.notifyDataSetChanged();
                                if (!Constants.IMAGE_LIST.isEmpty()) {
                                    new PageChangeListener().onPageSelected(viewPager.getCurrentItem());
                                }
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        DialogDismiss.dismissWithCheck(deleteDialog);
                        // With the last item gone there is no page to show, so the screen closes
                        // instead of leaving an empty pager.
                        if (Constants.IMAGE_LIST.size() <= 0) {
                            finish();
                        }
                    }
                });
                deleteDialog.show();
                // This flag is raised as soon as the dialog opens, before the user confirms or
                // cancels.
                Constants.IsChanged = true;
                break;
            case R.id.llEdit:
                // Type 3 marks a video here, as in instantiateItem and the detail dialog; a video
                // gets a toast instead of opening the editor.
                if(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaType() == 3)
                {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                }else {
                    Intent editorIntent = new Intent(activity, EditorActivity.class);
                    editorIntent.putExtra(Constants.INT_imgPath, Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaPath());
                    startActivity(editorIntent);
                    // The interstitial is shown only if it has loaded and is still valid;
                    // otherwise the editor opens with no ad.
                    showAdWithDelay();
                }
                break;
            case R.id.llShare:
                // The share URI comes from the app's FileProvider authority. If getUriForFile
                // throws, for example for a path outside the provider's configured roots, a plain
                // file URI is used instead.
                ArrayList<Uri> uriList = new ArrayList<>();

                try {
                    uriList.add(FileProvider.getUriForFile(activity,
                            "com.photovideozone.gallery.photogallery.provider", file));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    uriList.add(Uri.fromFile(file));
                }
                AppUtils.shareMultipleFile(activity, uriList);
                break;
            case R.id.llMore:
                // The popup layout is inflated anew on each press. When Constants.flagForFavorite
                // is set, the favorite item is hidden and gets no listener, so the popupFavorite
                // case can't be reached from it.
                View layout = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
                layout.findViewById(R.id.popupSlide).setOnClickListener(this);
                layout.findViewById(R.id.popupRename).setOnClickListener(this);
                layout.findViewById(R.id.popupSetAs).setOnClickListener(this);
                layout.findViewById(R.id.popupDetail).setOnClickListener(this);
                if (Constants.flagForFavorite) {
                    layout.findViewById(R.id.popupFavorite).setVisibility(View.GONE);
                } else {
                    layout.findViewById(R.id.popupFavorite).setOnClickListener(this);
                }

                // The window is dimmed to 0.7 alpha while the popup is up, and the dismiss
                // listener puts it back to 1 on every dismissal, whether from an outside tap or
                // from an item's handler.
                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1f;
                        window.setAttributes(layoutParams);
                    }
                });
                // getViewCoordinates gives an x,y pair from the More button and the popup layout,
                // used as the popup's top-left corner with START|TOP gravity.
                int[] location = AppUtils.getViewCoordinates(findViewById(R.id.llMore), layout);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                popupWindow.showAtLocation(layout, Gravity.START | Gravity.TOP, location[0], location[1]);
                break;
            // Adds the current item only when getFavoriteData reports it absent, then raises
            // flagFavoriteChange. A constraint error from the insert is logged and otherwise
            // ignored.
            case R.id.popupFavorite:
                DialogDismiss.dismissPopupWindow(popupWindow);
                try {
                    if (!mDBHelper.getFavoriteData(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaId())) {
                        mDBHelper.addToFavorite(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()));
                        Constants.flagFavoriteChange = true;
                    }
                } catch (SQLiteConstraintException sqc) {
                    sqc.printStackTrace();
                }
                break;
            case R.id.popupSlide:
                DialogDismiss.dismissPopupWindow(popupWindow);
                // The slideshow gets the current index so it can start from the page being viewed.
                Intent intent = new Intent(activity, SlideShowActivity.class);
                intent.putExtra(Constants.INT_position, viewPager.getCurrentItem());
                startActivity(intent);
                break;
            case R.id.popupRename:
                DialogDismiss.dismissPopupWindow(popupWindow);
                // Pre-fills the dialog with the name of the item at pagerPosition and reloads file
                // from it, so the confirm handler below keeps the extension of that same file.
                final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_rename);
                TextView cancelR = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                TextView confirmR = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText editText = (EditText) renameDialog.findViewById(R.id.txtRename);
                try {
                    file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
                    // The extension is cut at the last dot, so "IMG_01.jpg" shows as "IMG_01". A
                    // name with no dot is shown whole.
                    int dot = file.getName().lastIndexOf(".");
                    String name = dot < 0 ? file.getName() : file.getName().substring(0, dot);
                    editText.setText(name);
                    editText.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cancelR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(renameDialog);
                    }
                });
                confirmR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog stays open on an empty name or a failed rename. It closes
                        // only after the list entry, file and title all take the new path.
                        try {
                            String text = editText.getText().toString();
                            if (text.isEmpty()) {
                                editText.requestFocus();
                                editText.setError("Image name can not be empty!");
                            } else {
                                // The old extension is appended to the typed text, so typing
                                // "beach" for "IMG_01.jpg" asks for "beach.jpg"; a name with no
                                // dot has none. renameFile returns null when the rename fails,
                                // which leads to the toast below.
                                int dot = file.getName().lastIndexOf(".");
                                String newName = text + (dot < 0 ? "" : file.getName().substring(dot, (file.getName().length())));
                                String newPath = AppUtils.renameFile(activity, Constants.IMAGE_LIST.get(pagerPosition), newName);
                                if (newPath != null) {
                                    // The list entry is updated in place, so the pager and any
                                    // other screen sharing IMAGE_LIST see the new path without a
                                    // reload.
                                    Constants.IMAGE_LIST.get(pagerPosition).setMediaPath(newPath);
                                    file = new File(newPath);
                                    txtImageName.setText(file.getName());
                                    DialogDismiss.dismissWithCheck(renameDialog);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                renameDialog.show();
                break;
            // Offers the image through a chooser to apps that handle ACTION_ATTACH_DATA. The read
            // grant lets the chosen app open the content URI, and any failure, such as a path the
            // provider can't map, is only logged.
            case R.id.popupSetAs:
                DialogDismiss.dismissPopupWindow(popupWindow);
                try {
                    file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(FileProvider.getUriForFile(activity,
                            "com.photovideozone.gallery.photogallery.provider", file), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Fills name, taken time, size and absolute path from the item at pagerPosition. An
            // exception part-way leaves the later fields at their layout defaults, but the dialog
            // is still shown.
            case R.id.popupDetail:
                DialogDismiss.dismissPopupWindow(popupWindow);
                final Dialog imageDetailDialog = new Dialog(activity, R.style.CustomDialog);
                imageDetailDialog.setContentView(R.layout.dialog_image_detail);

                try {
                    file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
                    ((TextView) imageDetailDialog.findViewById(R.id.txtTitle)).setText(file.getName());
                    ((TextView) imageDetailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Constants.IMAGE_LIST.get(pagerPosition).getMediaTakenMilli())));
                    ((TextView) imageDetailDialog.findViewById(R.id.txtSize)).setText(AppUtils.getFileSize(file.length()));
                    ((TextView) imageDetailDialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());

                    if(Constants.IMAGE_LIST.get(pagerPosition).getMediaType() == 3)
                    {
                        imageDetailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        imageDetailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }else {
                        // inJustDecodeBounds makes decodeFile read only the header and fill
                        // outWidth and outHeight without allocating pixels; when the file can't be
                        // decoded, both are left at -1.
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        options.inJustDecodeBounds=true;
                        BitmapFactory.decodeFile(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath(),options);
                        ((TextView) imageDetailDialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                        ((TextView) imageDetailDialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageDetailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(imageDetailDialog);
                    }
                });
                imageDetailDialog.show();

                break;

        }
    }

    /**
     * Pages straight over Constants.IMAGE_LIST, so any change to that list must be followed by
     * notifyDataSetChanged before the pager next lays out its pages.
     */
    public class SimplePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        /**
         * The pager passes the objects returned by instantiateItem, which are inflated Views,
         * while the list holds media entries. So for these pages the check fails, POSITION_NONE is
         * returned, and after notifyDataSetChanged every page is destroyed and rebuilt from the
         * list.
         */
        @Override
        public int getItemPosition(Object object) {
            if (Constants.IMAGE_LIST.contains(object)) {
                return Constants.IMAGE_LIST.indexOf(object);
            }
            return POSITION_NONE;
        }

        /**
         * Inflates one page for the item at position: a PhotoView for the picture plus a play
         * image shown only for type 3. Its click hands the path to AppUtils.videoIntent, and zoom
         * is turned off for videos.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            ImageView imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
            if(Constants.IMAGE_LIST.get(position).getMediaType() == 3){
                imgVideo.setVisibility(View.VISIBLE);
                photoView.setZoomable(false);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.videoIntent(activity,Constants.IMAGE_LIST.get(position).getMediaPath());
                    }
                });

            }else {
                imgVideo.setVisibility(View.GONE);
            }


            // Glide loads the path as a bitmap requested at 800 by 800 pixels, which bounds the
            // memory each page holds whatever the source resolution.
            Glide.with(container.getContext())
                    .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                    .asBitmap()
                    .override(800, 800)
                    .into(new BitmapImageViewTarget(photoView) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                            super.onResourceReady(resource, anim);
                            photoView.setImageBitmap(resource);
                        }
                    });
            // Each page gets its own toggle listener, but all of them share the activity's
            // flagVisible, so the bars stay consistent across pages.
            photoView.setOnClickListener(new ToggleControlsListener());
            container.addView(view);
            return view;

        }

        /**
         * The page object is the inflated View itself, so an identity comparison is enough to
         * match it.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Each tap on a photo flips the toolbar and bottom bar together and keeps flagVisible
         * matching them.
         */
        class ToggleControlsListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (flagVisible) {
                    toolbar.setVisibility(View.GONE);
                    llOperation.setVisibility(View.GONE);
                    flagVisible = false;
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    llOperation.setVisibility(View.VISIBLE);
                    flagVisible = true;
                }
            }
        }
    }

    /**
     * Only onPageSelected does any work: it moves pagerPosition, file and the title to the new
     * page. The delete handler also calls it on a fresh instance, which works because it touches
     * only the activity's fields.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pagerPosition = position;
            file = new File(Constants.IMAGE_LIST.get(position).getMediaPath());
            txtImageName.setText(file.getName());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The ads and DBHelper come first, then pagerPosition from the intent extras, then toolbar,
     * controls and pager. The launching intent must carry extras, because getExtras is
     * dereferenced without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        loadFbBanner(this , (LinearLayout) findViewById(R.id.native_banner_ad_container));



        LOADINT();
        Window window = activity.getWindow();
        // Drawing the system bar background with translucency cleared is needed for
        // setStatusBarColor to take effect on API 21 and above.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }
        mDBHelper = new DBHelper(activity);
        pagerPosition = getIntent().getExtras().getInt(Constants.INT_position, 0);
        bindToolbar();
        bindControl();
        initData();
    }

    @Override
    public void onDestroy() {
        // Every way out of the screen ends here, so the database and the ads are released here.
        mDBHelper.close();
        interstitialAd.destroy();
        adView.destroy();
        super.onDestroy();
    }

    /**
     * The up arrow runs the same path as the back key, and the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }








    /**
     * Interstitial created and loaded in LOADINT from onCreate, shown only from showAdWithDelay,
     * and destroyed in onDestroy.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;
    private final String TAG = ShowImageActivity.class.getSimpleName();
    /**
     * Starts loading the interstitial with a listener that only logs. Nothing waits for the load,
     * so showAdWithDelay checks readiness itself at the moment it is called.
     */
    public void LOADINT(){
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb2));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
    /**
     * Shows the interstitial at once when it is loaded and not invalidated; otherwise it returns
     * without retrying or reloading, so a failed load means no ad for the rest of the screen's
     * life.
     */
    private void showAdWithDelay() {
                // Check if interstitialAd has been loaded successfully
                if(interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Check if ad is already expired or invalidated, and do not show ad if that is the case.
                if(interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();

    }





    /**
     * Creates a 50dp-high banner with the unit id from resources and requests an ad with a
     * listener that does nothing. The view is added to the container right away, before any ad
     * arrives, and is kept in adView so onDestroy can release it.
     */
    public void loadFbBanner(Activity context, LinearLayout adContainer) {
        adView = new AdView(context, context.getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);

        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());

        adContainer.addView(adView);
    }
}
