package com.calvovio.evertrack.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * The hourly alarm: checks the version file while holding a wake lock, then sets the next alarm.
 */
public class ApplicationUpdateHelper$VersionFileCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "evertrack:versioncheck");
        wakeLock.acquire(60000L);
        ApplicationUpdateHelper.checkApplicationVersion(null, wakeLock);
        ApplicationUpdateHelper.scheduleVersionFileCheck();
    }
}
