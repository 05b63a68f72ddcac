package com.calvovio.evertrack.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.CorvusApplication;

import app.data.EventType;

/** Event records (doze start and stop) kept in the app's database until they reach the server. */
public class DataSenderService {
    /**
     * location is dereferenced, so it must not be null; the keys must match the columns of the
     * records table.
     */
    public static ContentValues buildRecord(EventType type, Context context, Location location, String deviceId, int flags, long time, String extra) {
        ContentValues record = new ContentValues();
        // The enum's name is stored as text, so renaming a constant changes what is stored.
        record.put("type", type.name());
        record.put("latitude", location.getLatitude());
        record.put("longitude", location.getLongitude());
        record.put("device_id", deviceId);
        record.put("flags", flags);
        record.put("time", time);
        record.put("extra", extra);
        return record;
    }

    public static void storeRecord(ContentValues record, ContentResolver resolver) {
        // Writes straight into the app's SQLite database through dbHelper.
        CorvusApplication.dbHelper.getWritableDatabase().insert("records", null, record);
    }

    /** The device id stored records carry: the one the server gave this device, or "". */
    public static String getDeviceId() {
        return CorvusApplication.prefs.getString("device-unique-id", "");
    }

    /** Sends the stored records; each one the server accepts is deleted. */
    public static void sendRecords(Context context) {
        // Ordered by _id, so the oldest rows go first; try-with-resources closes the cursor after
        // the loop.
        try (Cursor c = CorvusApplication.dbHelper.getReadableDatabase().query("records", null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                // Flattens a row into name, value pairs: columns _id and type with values 5 and
                // DOZE give ["_id", "5", "type", "DOZE"].
                String[] fields = new String[c.getColumnCount() * 2];
                for (int i = 0; i < c.getColumnCount(); i++) {
                    fields[2 * i] = c.getColumnName(i);
                    // getString returns numbers as text, and a null column yields null.
                    fields[2 * i + 1] = c.getString(i);
                }
                // The id is copied out now, since the success callback may run after the cursor
                // has moved on or closed.
                String id = c.getString(c.getColumnIndexOrThrow("_id"));
                ApiParams.sendRecord(fields).onSuccess(response -> {
                    if (response.isSuccess()) {
                        // Deletes only the row with this _id, and only when the server reports
                        // success.
                        CorvusApplication.dbHelper.getWritableDatabase().delete("records", "_id = ?", new String[]{id});
                    }
                });
            }
        }
    }
}
