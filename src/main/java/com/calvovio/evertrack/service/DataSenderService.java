package com.calvovio.evertrack.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import app.data.EventType;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class DataSenderService {
    public static ContentValues buildRecord(EventType type, Context context, Location location, String deviceId, int flags, long time, String extra) {
        throw new UnsupportedOperationException("issue 11");
    }

    public static void storeRecord(ContentValues record, ContentResolver resolver) {
        throw new UnsupportedOperationException("issue 11");
    }

    /** The device id stored records carry. */
    public static String getDeviceId() {
        throw new UnsupportedOperationException("issue 11");
    }

    /** Sends the stored records. */
    public static void sendRecords(Context context) {
        throw new UnsupportedOperationException("issue 11");
    }
}
