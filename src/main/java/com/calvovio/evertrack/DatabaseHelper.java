/*
 * Creates the app's SQLite file with its two tables on first open; onCreate runs only when the
 * file does not exist yet.
 */
package com.calvovio.evertrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the package_no table holds the encoded package number in its one row;
 * records holds DataSenderService's records until they are sent.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "evertrack.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE package_no (package_no TEXT)");
        // An empty ContentValues can't be inserted alone, so the column name is passed and a row
        // of null is inserted; the table starts with exactly one row.
        db.insert("package_no", "package_no", new ContentValues());
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, latitude REAL, longitude REAL, "
                + "device_id TEXT, flags INTEGER, time INTEGER, extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
