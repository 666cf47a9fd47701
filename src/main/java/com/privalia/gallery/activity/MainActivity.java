/*
 * Hosts the gallery's four tabs in one activity. onCreate wires the tab labels and picks the
 * starting tab from the intent extras. openTab swaps the fragment in frameContainer, stores the
 * choice in preferences, recolours the labels and rebuilds the toolbar. TAGS, TITLES and tabIds
 * are parallel arrays indexed by tab number, and that number must agree with the switch in openTab
 * (0 Timeline, 1 Album, 2 Image, 3 Video). Back presses, from the key or the toolbar arrow, go
 * through onBackPressed, which lets an open timeline fragment consume them first.
 */
package com.privalia.gallery.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.privalia.gallery.fragment.AlbumFragment;
import com.privalia.gallery.fragment.ImageFragment;
import com.privalia.gallery.fragment.TimeLineFragmentNew;
import com.privalia.gallery.fragment.VideoFragment;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.SharedPref;
import com.photovideozone.gallery.photogallery.R;

/**
 * Main screen: a toolbar, the fragment of the chosen tab and the four tabs Timeline, Albums,
 * Images and Videos. The chosen tab is stored under SharedPref.lastFragment / SharedPref.lastTag,
 * which SplashActivity hands back as the extras "lastFragment" / "lastTag".
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the fragment tags and stored as the last tag; index i is tab i, so reordering this
     * array means reordering TITLES, tabIds and the openTab switch together.
     */
    private static final String[] TAGS = {"TimeLine", "Album", "Image", "Video"};
    private static final String[] TITLES = {"Timeline", "Albums", "Images", "Videos"};
    /**
     * Ids of the tab label views. onClick maps a clicked view back to its index here, and openTab
     * colours the label at the selected index.
     */
    private final int[] tabIds = {R.id.txtTabTimeLine, R.id.txtTabAlbum, R.id.txtTabImage, R.id.txtTabVideo};

    public Toolbar toolbar;
    public TextView txtToolbarTitle;
    /**
     * Index of the tab shown, 0 to 3. It is set only in openTab and is used for the toolbar title
     * and to ignore taps on the tab already open.
     */
    public int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtToolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        for (int tabId : tabIds) {
            findViewById(tabId).setOnClickListener(this);
        }
        String lastFragment = getIntent().getStringExtra("lastFragment");
        String lastTag = getIntent().getStringExtra("lastTag");
        // The first index whose tag equals lastTag or whose number equals lastFragment wins; for
        // example lastFragment "2" alone selects Images. With neither extra present, both are
        // null, nothing matches, and the screen starts on Timeline, tab 0.
        int tab = 0;
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(lastTag) || String.valueOf(i).equals(lastFragment)) {
                tab = i;
                break;
            }
        }
        openTab(tab);
    }

    /**
     * Shows the tab's fragment and remembers the tab for the next start.
     */
    public void openTab(int tab) {
        Fragment fragment;
        // Any value other than 1 to 3 falls to the timeline here, but TAGS[tab] below still
        // requires tab to be 0 to 3.
        switch (tab) {
            case 1:
                fragment = new AlbumFragment();
                break;
            case 2:
                fragment = new ImageFragment();
                break;
            case 3:
                fragment = new VideoFragment();
                break;
            default:
                fragment = new TimeLineFragmentNew();
                break;
        }
        currentTab = tab;
        // replace drops the previous tab's fragment, and commitNow attaches the new one before
        // returning, so findFragmentById in onBackPressed sees it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment, TAGS[tab]).commitNow();
        // Both the number and the tag are stored, matching the two extras onCreate accepts.
        SharedPref.setSharedPrefData(this, SharedPref.lastFragment, String.valueOf(tab));
        SharedPref.setSharedPrefData(this, SharedPref.lastTag, TAGS[tab]);
        for (int i = 0; i < tabIds.length; i++) {
            ((TextView) findViewById(tabIds[i])).setTextColor(ContextCompat.getColor(this,
                    i == tab ? Constants.selectedColor : Constants.normalColor));
        }
        // bindToolBar must run before setActionBar, which calls getSupportActionBar on the toolbar
        // it installs. A newly opened tab is at level 0, so its back arrow is hidden.
        bindToolBar();
        setActionBar(false, 0);
    }

    /**
     * Sets the toolbar as the action bar, titled with the open tab.
     */
    public void bindToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarTitle(TITLES[currentTab]);
    }

    /**
     * Shows the back arrow while a timeline section is open (level 1) and hides it on the tab
     * itself (level 0).
     */
    public void setActionBar(boolean showBack, int level) {
        // The arrow shows only when showBack is true and level is above 0, so level 0 hides it
        // even when showBack is true.
        getSupportActionBar().setHomeButtonEnabled(showBack);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack && level > 0);
    }

    public void setToolbarTitle(String title) {
        txtToolbarTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabIds.length; i++) {
            // A tap on the tab already open is ignored, so its fragment is not rebuilt.
            if (view.getId() == tabIds[i] && i != currentTab) {
                openTab(i);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open timeline section is closed first; only then does back leave the screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // fragmentBackPress returning false means the timeline fragment handled the press. Any
        // other fragment, or a true result, lets the activity handle back as usual.
        if (fragment instanceof TimeLineFragmentNew && !((TimeLineFragmentNew) fragment).fragmentBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
