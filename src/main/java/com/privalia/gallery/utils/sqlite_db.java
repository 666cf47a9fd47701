/*
 * Stores ad identifiers in the database "addata", in an adview table with eight text columns in
 * the same order as insert's parameters. The table has no key, so every insert adds a row; calling
 * delete before insert keeps a single row. show returns a cursor over all rows, and the caller
 * must close it.
 */
package com.privalia.gallery.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class sqlite_db extends SQLiteOpenHelper {
    static String databaseName = "addata";

    public sqlite_db(Context context) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table adview (admob_banner TEXT,admob_inter TEXT,admob_banner1 TEXT,admob_inter1 TEXT,fb_banner TEXT,fb_inter TEXT,fb_banner1 TEXT,fb_inter1 TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public Cursor show() {
        return this.getReadableDatabase().rawQuery("select * from adview", null);

    }

    public void insert(String admob_banner, String admob_inter, String admob_banner1, String admob_inter1, String fb_banner, String fb_inter,String fb_banner1,String fb_inter1) {
        // Bound placeholders mean identifier strings need no quoting or escaping.
        String query = "insert into adview values(?,?,?,?,?,?,?,?)";
        Log.d("Quryy", query);
        this.getWritableDatabase().execSQL(query, new Object[]{admob_banner, admob_inter, admob_banner1, admob_inter1, fb_banner, fb_inter, fb_banner1, fb_inter1});
    }

    public void delete() {
        try {
            // Any failure while clearing the table is swallowed, so the caller gets no signal.
            this.getWritableDatabase().execSQL("delete from adview");
        } catch (Exception e) {

        }
    }
}
