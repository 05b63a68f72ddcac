/*
 * Reads and writes typed settings in two Android SharedPreferences files. Every private getter and
 * setter goes through getPrivateSharedPreference, and every global one through
 * getGlobalSharedPreference. The per-user file is resolved from UserSession on first use and kept
 * in an instance field, so one instance stays on that file until setPrivateSharedPreference swaps
 * or clears it. Setters and the resolver are synchronized on the instance. Plain getters are not
 * synchronized, but each still passes through the synchronized resolver. Boolean, object and all
 * global writes use commit, while private int, long and string writes use apply.
 */
package com.calvovio.evertrack.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

/**
 * Typed access to two preference files: "calvovio", shared by all users on the device, and a
 * per-user file picked by getPrivateSharedPreference. Values with no native preference type are
 * stored as Gson JSON strings.
 */
public class PreferenceInterface {

   private static String cryptPassword;
   /**
    * Cached per-user file, null until the resolver finds a current or last user or
    * setPrivateSharedPreference stores one; the temporary fallback file is never stored here.
    */
   private SharedPreferences privateSharedPreference;

   /**
    * Returns defaultObj both when the key is absent and when reading or parsing throws, for
    * instance when the key holds a non-string value or text Gson cannot map to tClass; the
    * exception goes to Crashlytics instead of being rethrown.
    */
   public <T> T getAny(String key, T defaultObj, Class<T> tClass) {

      try {
         Gson gson = new Gson();
         String jsonInString = getPrivateSharedPreference().getString(key, null);
         if (jsonInString == null) {
            return defaultObj;
         }
         return gson.fromJson(jsonInString, tClass);
      } catch (Exception e) {
         FirebaseCrashlytics.getInstance().recordException(e);
         return defaultObj;
      }
   }

   /**
    * The default is unboxed for SharedPreferences.getBoolean, so a null applyDefault throws
    * NullPointerException.
    */
   public Boolean getBoolean(String key, Boolean applyDefault) {

      return getPrivateSharedPreference().getBoolean(key, applyDefault);
   }

   public synchronized SharedPreferences getGlobalSharedPreference() {

      // Opened by name on each call instead of being cached, so it does not depend on which user
      // is signed in.
      return CorvusApplication.application.getSharedPreferences("calvovio", Context.MODE_PRIVATE);
   }

   public int getInt(String key, int applyDefault) {

      return getPrivateSharedPreference().getInt(key, applyDefault);
   }

   public long getLong(String key, long defaultLong) {

      return getPrivateSharedPreference().getLong(key, defaultLong);
   }

   /**
    * Resolution order is current user, then last user, and the file is named "calvovio-" plus
    * that email. A null email gives "calvovio-null". Once resolved it is cached until
    * setPrivateSharedPreference replaces it.
    */
   public synchronized SharedPreferences getPrivateSharedPreference() {

      if (privateSharedPreference == null) {
         User user = UserSession.getCurrentUser();
         if (user != null) {
            String email = user.email;
            privateSharedPreference = CorvusApplication.application.getSharedPreferences("calvovio-" + email, Context.MODE_PRIVATE);
         } else {
            User lastUser = UserSession.getLastUser();
            if (lastUser != null) {
               String email = lastUser.email;
               privateSharedPreference = CorvusApplication.application.getSharedPreferences("calvovio-" + email, Context.MODE_PRIVATE);
            }
         }
      }

      // The "calvovio-tmp" fallback is not cached, so a later call after login still resolves the
      // user's own file.
      if (privateSharedPreference == null) {
         return CorvusApplication.application.getSharedPreferences("calvovio-tmp", Context.MODE_PRIVATE);
      } else
         return privateSharedPreference;
   }

   public String getString(String key, String applyDefault) {

      return getPrivateSharedPreference().getString(key, applyDefault);
   }

   /**
    * Same lookup as getAny but on the global file and without the catch, so a parse exception
    * reaches the caller instead of yielding defaultObj.
    */
   public <T> T globalGetAny(String key, T defaultObj, Class<T> tClass) {

      Gson gson = new Gson();

      String jsonInString = getGlobalSharedPreference().getString(key, null);
      if (jsonInString == null) {
         return defaultObj;
      }

      return gson.fromJson(jsonInString, tClass);
   }

   public boolean globalGetBoolean(String key, boolean applyDefault) {

      return getGlobalSharedPreference().getBoolean(key, applyDefault);
   }

   public long globalGetLong(String key, long defaultLong) {

      return getGlobalSharedPreference().getLong(key, defaultLong);
   }

   public String globalGetString(String key, String applyDefault) {

      return getGlobalSharedPreference().getString(key, applyDefault);
   }

   public synchronized void globalSetAny(String key, Object obj) {

      Gson gson = new Gson();
      // commit blocks until the write has reached disk before returning.
      getGlobalSharedPreference().edit().putString(key, gson.toJson(obj)).commit();
   }

   public synchronized void globalSetBoolean(String key, boolean value) {

      getGlobalSharedPreference().edit().putBoolean(key, value).commit();
   }

   public synchronized void globalSetLong(String key, long value) {

      getGlobalSharedPreference().edit().putLong(key, value).commit();
   }

   public synchronized void globalSetString(String key, String value) {

      getGlobalSharedPreference().edit().putString(key, value).commit();
   }

   public synchronized void setAny(String key, Object obj) {

      Gson gson = new Gson();
      getPrivateSharedPreference().edit().putString(key, gson.toJson(obj)).commit();
   }

   public synchronized void setBoolean(String key, Boolean value) {

      getPrivateSharedPreference().edit().putBoolean(key, value).commit();
   }

   public synchronized void setInt(String key, int value) {

      // apply updates the in-memory map at once and writes to disk in the background, unlike the
      // commit used by setBoolean and setAny.
      getPrivateSharedPreference().edit().putInt(key, value).apply();
   }

   public synchronized void setLong(String key, long value) {

      getPrivateSharedPreference().edit().putLong(key, value).apply();
   }

   public synchronized void setPrivateSharedPreference(SharedPreferences preferences) {

      // Passing null drops the cached file, so the next getPrivateSharedPreference call resolves
      // it again from the current or last user.
      privateSharedPreference = preferences;
   }

   public synchronized void setString(String key, String value) {

      getPrivateSharedPreference().edit().putString(key, value).apply();
   }
}
