/*
 * Each task builds one notification from its id, title and text. It is posted with notify when
 * TaskRegistry registers it and taken down by cancel when the registry removes it. Posting again
 * with the same id replaces the notification instead of adding one. On Android O and later the
 * channel is created before every post, and creating an existing channel again does no harm.
 */
package com.calvovio.evertrack;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Base of the app's notifications. TaskRegistry shows one when it is registered and cancels it
 * when it is removed; the notification id tells the notifications apart.
 */
public abstract class TrackedTask {
    /**
     * Every task posts to this one channel.
     */
    private static final String CHANNEL_ID = "evertrack";

    /**
     * Package-private so TaskRegistry can match a replacement by id.
     */
    final int id;
    private final String title;
    private final String text;
    /** An ongoing notification can't be swiped away. */
    public boolean ongoing;

    protected TrackedTask(int id, String title, String text) {
        this.id = id;
        this.title = title;
        this.text = text;
    }

    /** Asks the registry by class, so a freshly built instance answers for its kind. */
    public boolean isRegistered() {
        return TaskRegistry.isRegistered(getClass());
    }

    /**
     * The channel is required from Android O on; without it the notification is not shown there.
     */
    void show() {
        Context context = CorvusApplication.appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id serves both as the PendingIntent request code and in the action, so each
        // notification opens MainActivity through its own intent, not one shared by all.
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class)
                        .setAction("com.calvovio.evertrack.NOTIFICATION_ACTION_" + id), PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    /**
     * Removes only this task's notification; the registry has already dropped the entry.
     */
    void cancel() {
        ((NotificationManager) CorvusApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
