/*
 * Keeps the signed-in user and their configuration in static fields loaded lazily from the
 * preferences store, zips and uploads device logs in the background, and reports whether a
 * companion guard package is installed. Setting a user switches to that user's private preferences
 * and records them as current and last user; setting null clears the current user and
 * configuration caches. Log uploads run uploadDeviceLogs, then packAndUpload on a new thread, then
 * uploadLogFile, whose success deletes the files and records the upload time. The uploadInProgress
 * flag stops overlapping uploads.
 */
package com.calvovio.evertrack.helper;

import android.content.SharedPreferences;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.HttpMethod;
import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.ApiRequest;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.model.UserConfiguration;
import com.calvovio.evertrack.model.response.AuthResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class UserSession {
   /**
    * Cached user; null when not yet loaded or after sign-out.
    */
   public static User currentUser;
   public static UserConfiguration userConfiguration;
   /**
    * True from when packing starts until the upload succeeds, fails, or packing fails.
    */
   public static boolean uploadInProgress;
   public static final Object uploadLock = new Object();

   public static AuthResponse getAuthResponse() {
      return CorvusApplication.preferences.globalGetAny("auth", null, AuthResponse.class);
   }

   /**
    * The stored last user survives sign-out; on a read failure the fallback is currentUser, which
    * is null in this branch.
    */
   public static User getLastUser() {
      User user = currentUser;
      if (user != null) {
         return user;
      } else {
         User lastUser;
         try {
            lastUser = CorvusApplication.preferences.globalGetAny("calvovio-last-user", null, User.class);
         } catch (Exception e) {
            lastUser = currentUser;
         }

         return lastUser;
      }
   }

   /**
    * On a read failure currentUser stays null and null is returned.
    */
   public static User getCurrentUser() {
      User user = currentUser;
      if (user != null) {
         return user;
      } else {
         try {
            currentUser = CorvusApplication.preferences.globalGetAny("calvovio-user", null, User.class);
         } catch (Exception e) {
         }

         return currentUser;
      }
   }

   public static ArrayList getUserList() {
      String json = CorvusApplication.preferences.globalGetString("calvovio-user-list", null);
      return json == null ? new ArrayList() : (new Gson()).fromJson(json, (new UserListTypeToken()).getType());
   }

   public static UserConfiguration getUserConfiguration() {
      if (userConfiguration == null) {
         // The default is built on every first load, even when a stored configuration exists, but
         // is only returned when nothing is stored.
         userConfiguration = CorvusApplication.preferences.getAny("user-configuration", UserConfiguration.getDefault(getCurrentUser()), UserConfiguration.class);
      }

      return userConfiguration;
   }

   public static boolean isGuardInstalled() {
      boolean installed = false;
      try {
         if (CorvusApplication.context.getPackageManager().getPackageInfo("com.calvovio.evertrackguard", 0) != null) {
            installed = true;
         }
      } catch (Exception e) {
      }

      return installed;
   }

   public static void uploadDeviceLogs(boolean onlyIfDue) {
      synchronized(uploadLock) {
         try {
            if (!uploadInProgress) {
               long lastUploadTime = CorvusApplication.preferences.getLong("last-upload-device-log-time", 0L);
               // Skip if logs were uploaded within the last four hours
               if (onlyIfDue && lastUploadTime != 0L && lastUploadTime > System.currentTimeMillis() - 14400000L) {
                  return;
               }

               DateFormat format = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
               // The ".logsend" suffix keeps the zip out of the ".log" filter below.
               String sendFilePath = CorvusApplication.context.getFilesDir().getAbsolutePath() + "/calvoVio/log/calvovio__" + format.format(new Date()) + ".logsend";
               File logDir = new File(CorvusApplication.context.getFilesDir().getAbsolutePath() + "/calvoVio/log/");

               try {
                  // Zips left by earlier failed uploads are removed before a new one is made.
                  for (File file : logDir.listFiles()) {
                     if (file.getName().contains("logsend")) {
                        file.delete();
                     }
                  }
               } catch (Exception e) {
                  FirebaseCrashlytics.getInstance().recordException(e);
               }

               File[] logFiles = logDir.listFiles((File file) -> file.getName().endsWith(".log"));
               // With no log files no thread starts and the flag stays false.
               if (logFiles.length != 0) {
                  ArrayList paths = new ArrayList();
                  for (File file : logFiles) {
                     paths.add(file.getAbsolutePath());
                  }

                  String[] pathArray = new String[paths.size()];
                  paths.toArray(pathArray);
                  // Set under the lock before the thread starts, so a caller waiting on the lock
                  // sees it and does nothing.
                  uploadInProgress = true;
                  (new Thread(() -> packAndUpload(pathArray, sendFilePath, logFiles))).start();
               }

               return;
            }
         } catch (Exception e) {
            // Reset so a later call can try again.
            uploadInProgress = false;
            return;
         }
      }
   }

   /** Packs the log files into one zip file and uploads it. */
   private static void packAndUpload(String[] paths, String sendFilePath, File[] logFiles) {
      // Try-with-resources closes the zip before the upload starts, so the uploaded file is
      // complete.
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sendFilePath))) {
         for (String path : paths) {
            // Entries use bare file names, so the zip has no folder paths.
            zip.putNextEntry(new ZipEntry(new File(path).getName()));
            Files.copy(new File(path).toPath(), zip);
            zip.closeEntry();
         }
      } catch (Exception e) {
         uploadInProgress = false;
         FirebaseCrashlytics.getInstance().recordException(e);
         return;
      }
      uploadLogFile(sendFilePath, logFiles);
   }

   public static void uploadLogFile(String path, File[] files) {
      File logFile = new File(path);
      ApiRequest request = new ApiRequest(HttpMethod.METHOD_POST, "/api/v2/upload-et-log");
      MultipartEntityBuilder builder = MultipartEntityBuilder.create();
      builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
      // Sent as the multipart part named "logfile".
      builder = builder.addBinaryBody("logfile", logFile);

      try {
         request.multipart = true;
         request.entity = builder.build();
      } catch (Exception e) {
         e.printStackTrace();
      }

      ApiRequest sentRequest = ApiParams.execute(request);
      sentRequest.onSuccess(response -> {
         // Originals are deleted only after a successful upload, and the time stored here starts
         // the next four-hour window.
         for (File file : files) {
            file.delete();
         }
         logFile.delete();
         CorvusApplication.preferences.setLong("last-upload-device-log-time", System.currentTimeMillis());
         uploadInProgress = false;
      });
      // On error the log files and zip are kept; the next run deletes the old zip and packs the
      // logs again.
      sentRequest.onError(response -> uploadInProgress = false);
   }

   public static void setGuardStateSent(boolean sent) {
      CorvusApplication.preferences.setBoolean("guard-state-sent", sent);
   }

   public static void setCurrentUser(User user) {
      // A user without aid or uid is treated as sign-out.
      if (user != null && user.aid != null && user.uid != null) {
         String email = user.email;
         // Each email gets its own preferences file, opened in private mode (0).
         SharedPreferences sharedPreferences = CorvusApplication.context.getSharedPreferences("calvovio-" + email, 0);
         CorvusApplication.preferences.setPrivateSharedPreference(sharedPreferences);
         CorvusApplication.preferences.globalSetString("calvovio-last-email", user.email);
         CorvusApplication.preferences.globalSetAny("calvovio-user-" + user.email, user);
         CorvusApplication.preferences.globalSetAny("calvovio-user", user);
         CorvusApplication.preferences.globalSetAny("calvovio-last-user", user);
         email = user.email;
         ArrayList userList = getUserList();
         // Keeps the email list free of duplicates.
         if (!userList.contains(email)) {
            userList.add(email);
            CorvusApplication.preferences.globalSetAny("calvovio-user-list", userList);
         }

         currentUser = user;
         CorvusApplication.preferences.deleteOldOdometerData();
      } else {
         // Only "calvovio-user" is cleared. The last-user entry and the user list remain, so
         // getLastUser can still return the previous user.
         CorvusApplication.preferences.globalSetString("calvovio-user", null);
         currentUser = null;
         userConfiguration = null;
      }
   }

   public static synchronized void reportGuardState() {
      // Not installed with no stored state, or "none", gives "none"; not installed with any other
      // stored state gives "uninstalled"; installed gives null and keeps the stored state.
      if (getCurrentUser() != null && !getCurrentUser().isDispatcher()) {
         boolean installed = isGuardInstalled();
         String storedState = CorvusApplication.preferences.getString("guard-state", null);
         String newState;
         if (storedState != null && !"none".equals(storedState) || installed) {
            if (!installed && !"none".equals(storedState)) {
               newState = "uninstalled";
            } else {
               newState = null;
            }
         } else {
            newState = "none";
         }

         // A changed state clears the sent flag so the new state is sent.
         if (newState != null && !newState.equals(storedState)) {
            CorvusApplication.preferences.setString("guard-state", newState);
            setGuardStateSent(false);
         }

         // An installed guard after "install-declined" sends nothing.
         if ("install-declined".equals(CorvusApplication.preferences.getString("guard-state", null)) && installed) {
            return;
         }

         if (!CorvusApplication.preferences.getBoolean("guard-state-sent", Boolean.FALSE) && getCurrentUser() != null && CorvusApplication.preferences.getString("guard-state", null) != null) {
            // The flag is set only on success, so a failed send is retried on a later call.
            ApiParams.sendGuardState(CorvusApplication.preferences.getString("guard-state", null)).onSuccess(response -> setGuardStateSent(true));
         }
      }

   }

   public static void checkGuardVersion() {
      try {
         // Runs only while the guard is missing; the response body is not read, and success just
         // triggers reportGuardState.
         if (!isGuardInstalled()) {
            ApiParams.execute(new ApiRequest(HttpMethod.METHOD_GET, "/programs/guard/guard.version", null, false)).onSuccess(response -> reportGuardState());
         }
      } catch (Exception e) {
         FirebaseCrashlytics.getInstance().recordException(e);
      }

   }

   public static void saveUserConfiguration() {
      // Writes the cached configuration, so callers change it through getUserConfiguration first,
      // as setTrackingMode does.
      CorvusApplication.preferences.setAny("user-configuration", userConfiguration);
   }
}
