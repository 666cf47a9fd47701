/*
 * Reads and writes string values in the private preference file named MyPref. Most constants are
 * key names, but lastTag and lastFragment hold values that differ from their names.
 */
package com.privalia.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static final String MyPref = "MyPref";
    public static final String oneTime = "oneTime";

    public static final String sortType = "sortType";
    public static final String sortOrder = "sortOrder";
    public static final String vibrate = "vibrate";
    public static final String gridColumn = "gridColumn";
    public static final String slideTimeDelay = "slideTimeDelay";
    public static final String lastTag = "TimeLine";
    public static final String lastFragment = "0";

    public static String getSharedPrefData(Context context, String key) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        // A key that has never been set reads as the string "0", not null.
        return sharedpreferences.getString(key, "0");

    }

    public static void setSharedPrefData(Context context, String key,String value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sharedpreferences.edit();
        ed.putString(key, value);
        // commit writes synchronously, so the value is persisted by the time this method returns.
        ed.commit();


    }

}
