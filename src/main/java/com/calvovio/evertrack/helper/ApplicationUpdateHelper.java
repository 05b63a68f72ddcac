/*
 * Checks a remote version file for a newer build of this app and posts an update notification at
 * most once per version, and also holds a few unrelated preference helpers. A hourly alarm fires
 * VersionFileCheckReceiver, which takes a wake lock and calls checkApplicationVersion. That method
 * stores the check time, fetches the file, lets selectByInstaller pick the entry for this install,
 * and releases the wake lock when the request completes. The receiver then calls
 * scheduleVersionFileCheck, which reads the stored check time to place the next alarm.
 */
package com.calvovio.evertrack.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.ApiRequest;
import com.calvovio.evertrack.HttpMethod;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.ResponseCallback;
import com.calvovio.evertrack.notification.NotificationUpdateAvailable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import alarm.Alarms;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApplicationUpdateHelper {
   /**
    * Parses the JSON stored under "registered-sensors-objects" into a map through the type token,
    * or returns a new empty map when nothing is stored; changes to the returned map are not
    * written back here.
    */
   public static ConcurrentHashMap getRegisteredSensors() {
      String json = CorvusApplication.preferences.getString("registered-sensors-objects", null);
      return json != null ? (new Gson()).fromJson(json, (new RegisteredSensorsTypeToken()).getType()) : new ConcurrentHashMap();
   }

   // Picks the entry for the installing store; falls back to the Play Store entry if the Play Store is present, else to the default entry.
   public static String selectByInstaller(JSONArray array) {
      Context context = CorvusApplication.context;
      int index = 0;

      boolean hasPlayStore = false;
      try {
         // Throws NameNotFoundException when the Play Store package is absent, leaving
         // hasPlayStore false.
         context.getPackageManager().getPackageInfo("com.android.vending", 0);
         hasPlayStore = true;
      } catch (PackageManager.NameNotFoundException e) {
      }

      String installer;
      // A sideloaded install has a null installer. It falls back to "com.calvovio", the same key
      // used for the default entry.
      if (context.getPackageManager().getInstallerPackageName(context.getPackageName()) == null) {
         installer = "com.calvovio";
      } else {
         installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
      }

      String installerValue = null;
      String defaultValue = null;
      String playStoreValue = null;
      try {
         // Every entry is scanned, so when several entries carry the same key the last one wins.
         for(; index < array.length(); ++index) {
            JSONObject entry = array.getJSONObject(index);
            if (entry.has(installer)) {
               installerValue = entry.getString(installer);
            }

            if (entry.has("com.calvovio")) {
               defaultValue = entry.getString("com.calvovio");
            }

            if (entry.has("com.android.vending")) {
               playStoreValue = entry.getString("com.android.vending");
            }
         }

         // Example: installed by a store with no entry of its own, on a device with the Play
         // Store, the Play Store value is used, which is still null if no entry has that key;
         // without the Play Store the default entry is used.
         if (installerValue == null && hasPlayStore) {
            installerValue = playStoreValue;
         } else if (installerValue == null) {
            installerValue = defaultValue;
         }
      } catch (Exception e) {
         // A failure inside the loop skips the fallback above, so whatever was matched so far,
         // possibly null, is returned.
         FirebaseCrashlytics.getInstance().recordException(e);
      }

      // Null when no key matched; the caller then fails in Integer.parseInt and catches it.
      return installerValue;
   }

   public static boolean isSensorReportEnabled() {
      // False when the flag has never been stored.
      return CorvusApplication.preferences.getBoolean("sensor-report-enabled", Boolean.FALSE);
   }

   public static synchronized void checkApplicationVersion(ResponseCallback activity, PowerManager.WakeLock wakeLock) {
      long now = System.currentTimeMillis();
      // Stored before the request is sent, so scheduleVersionFileCheck, called right after by the
      // receiver, sees this check and sets the next one an hour later.
      CorvusApplication.preferences.globalSetLong("ApplicationUpdateLastFileCheckTimestamp", now);
      ApiRequest request = ApiParams.execute(new ApiRequest(HttpMethod.METHOD_GET, "/programs/evertrack/evertrack.version", null, false));
      // This install's entry of the version file: a newer version than the installed one is told once.
      request.onSuccess(response -> {
         try {
            // A null or non-numeric entry throws NumberFormatException, caught below.
            int version = Integer.parseInt(selectByInstaller(new JSONArray(response.rawBody)));
            Context context = CorvusApplication.context;
            // A show timestamp of 0 means this version was never announced; setLastShowTimestamp
            // marks it so later checks skip it.
            if (version > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
                  && CorvusApplication.preferences.globalGetLong("ApplicationUpdateLastShowTimestamp-" + version, 0L) == 0L) {
               TaskRegistry.register(new NotificationUpdateAvailable(version));
               setLastShowTimestamp(version, System.currentTimeMillis());
            }
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      });
      // The caller hears of the finished check whether or not the file could be read.
      request.onComplete(response -> {
         // The lock may already have run out its 60-second timeout, and releasing a lock no longer
         // held would throw.
         if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
         }
         if (activity != null) {
            activity.onResponse(response);
         }
      });
   }

   public static void scheduleVersionFileCheck() {
      Context context = CorvusApplication.context;
      Intent intent = new Intent(context, VersionFileCheckReceiver.class);
      intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
      // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call instead
      // of a new one.
      PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) {
         long triggerTime = CorvusApplication.preferences.globalGetLong("ApplicationUpdateLastFileCheckTimestamp", 0L);
         // Check at most once an hour after the last check
         if (triggerTime == 0L || triggerTime < System.currentTimeMillis() - AlarmManager.INTERVAL_HOUR) {
            triggerTime = System.currentTimeMillis();
         } else {
            triggerTime += AlarmManager.INTERVAL_HOUR;
         }

         Alarms.setAlarm(AlarmManager.RTC_WAKEUP, triggerTime, broadcast);
      }

   }

   public static void setLastShowTimestamp(int version, long timestamp) {
      // One key per version, so each newer version is announced once.
      CorvusApplication.preferences.globalSetLong("ApplicationUpdateLastShowTimestamp-" + version, timestamp);
   }

   public static void setTrackingMode(TrackingModeStateType trackingMode) {
      // Changes the cached configuration first, then persists it.
      UserSession.getUserConfiguration().trackingMode = trackingMode;
      UserSession.saveUserConfiguration();
   }

   /**
    * The hourly alarm: checks the version file while holding a wake lock, then sets the next alarm.
    */
   public static class VersionFileCheckReceiver extends BroadcastReceiver {

      /**
       * Runs on the alarm; the check finishes asynchronously while the next alarm is set at once.
       */
      @Override
      public void onReceive(Context context, Intent intent) {
         PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
               .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "evertrack:versioncheck");
         // The 60-second timeout frees the lock if the request never completes; otherwise
         // onComplete releases it.
         wakeLock.acquire(60000L);
         checkApplicationVersion(null, wakeLock);
         scheduleVersionFileCheck();
      }
   }
}
