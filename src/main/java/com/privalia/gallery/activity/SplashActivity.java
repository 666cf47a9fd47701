/*
 * Shows a splash screen for 3 seconds, then either opens MainActivity or asks for storage write
 * permission. Online, the wait uses a Timer whose task posts back to the UI thread; offline, it
 * uses a main-thread Handler. Both paths end in intentcall. intentcall writes default preferences
 * on first launch and passes the stored last fragment and tag to MainActivity. Without the
 * permission it requests it, and onRequestPermissionsResult calls intentcall again once it is
 * granted. Back press cancels both kinds of wait, so nothing opens after leaving.
 */
package com.privalia.gallery.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privalia.gallery.utils.SharedPref;
import com.privalia.gallery.utils.sqlite_db;
import com.facebook.ads.AudienceNetworkAds;
import com.photovideozone.gallery.photogallery.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    Thread splashThread;
    /**
     * The single permission that hasPermissions checks and requestPermissions asks for.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public boolean interstitialCanceled = false;
    public Timer waitTimer;
    Handler handler;
    private Context mContext;
    sqlite_db dbHelper;

    @Override
    public void onBackPressed() {

        if (splashThread != null && splashThread.isAlive()) {
            splashThread.interrupt();
        }
        // Leaving during the wait cancels it, so nothing opens afterwards.
        waitTimer.cancel();
        // The handler only exists on the offline path, hence the null check.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        AudienceNetworkAds.initialize(this);
        mContext = this;
        waitTimer = new Timer();
        dbHelper = new sqlite_db(SplashActivity.this);
        // The connectivity check only chooses the waiting mechanism; both paths wait 3000 ms and
        // then call intentcall.
        if (isOnline()) {
            // TimerTask runs on a background thread, so navigation is posted back to the UI
            // thread. The timer is cancelled once its one task runs, which ends its thread.
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitTimer.cancel();
                    interstitialCanceled = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            intentcall();
                        }
                    });

                }
            }, 3000);

        } else {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intentcall();
                }
            }, 3000);
        }
    }

    public void intentcall() {
        // when grant all permission in first instance
        if (hasPermissions(SplashActivity.this, permissions)) {
            // Defaults are written only while "oneTime" reads "0". Setting it to "1" first means
            // later launches skip the block and keep any changed settings.
            if (SharedPref.getSharedPrefData(SplashActivity.this, "oneTime").equals("0")) {
                SharedPref.setSharedPrefData(SplashActivity.this, "oneTime", "1");
                SharedPref.setSharedPrefData(SplashActivity.this, "slideTimeDelay", "2");
                SharedPref.setSharedPrefData(SplashActivity.this, "gridColumn", "3");
                SharedPref.setSharedPrefData(SplashActivity.this, "vibrate", "1");
                SharedPref.setSharedPrefData(SplashActivity.this, "sortType", "Time");
                SharedPref.setSharedPrefData(SplashActivity.this, "sortOrder", "Descending");
                SharedPref.setSharedPrefData(SplashActivity.this, "0", "0");
                SharedPref.setSharedPrefData(SplashActivity.this, "TimeLine", "TimeLine");
            }
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Sends the stored values of keys "0" and "TimeLine", which the first-launch block
            // seeds with "0" and "TimeLine".
            intent.putExtra("lastFragment", SharedPref.getSharedPrefData(SplashActivity.this, "0"));
            intent.putExtra("lastTag", SharedPref.getSharedPrefData(SplashActivity.this, "TimeLine"));
            startActivity(intent);
            // finish removes the splash from the back stack, so backing out of MainActivity does
            // not return here.
            finish();
        } else {
            // The request code 0x101 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 0x101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 0x101) {
            try {
                // Denied: a toast shows and the splash stays, with no further navigation. Granted:
                // intentcall rechecks and proceeds. If the request was interrupted and
                // grantResults is empty, index 0 throws, the catch logs it, and the activity
                // finishes.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(SplashActivity.this, "Please grant permission", Toast.LENGTH_SHORT).show();
                } else {
                    intentcall();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean hasPermissions(Context context, String... list) {
        // Returns true below API 23, and also when the context or list is null or the list is
        // empty. Otherwise it returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && list != null) {
            for (String permission : list) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as online. With no active network,
        // getActiveNetworkInfo returns null and the result is false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
