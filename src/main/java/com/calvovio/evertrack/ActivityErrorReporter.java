/*
 * Records one activity-recognition error as a stored log entry when run, picking the log topic
 * from the activity type given at construction and stamping the entry with the time passed in. It
 * takes its context from CorvusApplication's static instance, so that instance must be set before
 * run is called.
 */
package com.calvovio.evertrack;

import android.content.ContentValues;
import android.content.Context;

import com.calvovio.evertrack.service.DataSenderService;

import logging.LogType;

// Stores a log entry for an activity recognition error of the given type
public final class ActivityErrorReporter implements Runnable {
    public final String activityType;
    public final long now;

    public ActivityErrorReporter(String activityType, long now) {
        this.activityType = activityType;
        this.now = now;
    }

    @Override
    public final void run() {
        Context context = CorvusApplication.instance;

        androidx.emoji2.text.n_2 prefHelper = new androidx.emoji2.text.n_2(context, 1);
        String token = androidx.emoji2.text.n_2.d();

        // Any type other than "trip" or "step" falls back to the transition topic, and that
        // includes null. Calling equals on the literal is what keeps a null type from throwing.
        LogType logTopic = LogType.ACTIVITY_ERROR_TRANSITION;
        if ("trip".equals(activityType))
            logTopic = LogType.ACTIVITY_ERROR_TRIP;
        else if ("step".equals(activityType))
            logTopic = LogType.ACTIVITY_ERROR_STEP;

        // Log the message.
        ContentValues logMessage = DataSenderService.buildLog(logTopic, context, null, token, 0, now, "");
        DataSenderService.storeLog(logMessage, context.getContentResolver());

        prefHelper.g();
    }
}
