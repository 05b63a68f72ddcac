/*
 * Gives each stored setting a fixed key and type on top of PreferenceInterface, so callers never
 * handle key strings directly. Most values go to the per-user file; only the start-tutorial,
 * tutorial-overlay and battery-optimization flags use the global file shared by all users. Time
 * values default to -1, or are turned into null when not positive. Device selections per group are
 * kept as one string joined by ";". Distance counters are stored as text under caller-chosen keys
 * that deleteOldOdometerData later prunes by day and month.
 */
package com.calvovio.evertrack.preferences;

import android.content.SharedPreferences;

import com.calvovio.evertrack.config.MapObjectType;
import com.calvovio.evertrack.config.ReportEventType;

import common.DateFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PreferenceManager extends PreferenceInterface {

   private static final String KEY_LAST_EVENT_TIME = "KEY_LAST_EVENT_TIME";
   private static final String KEY_LAST_REPORT_TIME = "KEY_LAST_REPORT_TIME";
   /**
    * Public so callers can build counter keys from it; deleteOldOdometerData matches any key
    * containing it plus "_DAILY___" or "_MONTHLY___".
    */
   public static final String KEY_DISTANCE_COUNTER = "KEY_DISTANCE_COUNTER";
   private static final String KEY_LAST_SOS_TIME = "KEY_LAST_SOS_TIME";
   private static final String KEY_UPDATE_CHECK = "KEY_UPDATE_CHECK";
   private static Integer VERSION = 3;

   public void addIdToLastDeviceSelectedList(String groupId, String objId) {

      String groupPreferencleKey = "prefMapLastDeviceSelectedKey_" + groupId;
      String lastDevicesSelected = getLastDeviceSelectedList(groupId);
      // Splitting "" (nothing stored yet) yields one empty element, so the list starts with "".
      String[] devicesSelected = lastDevicesSelected.split(";");
      List<String> list = new ArrayList<String>(Arrays.asList(devicesSelected));
      // Duplicates are skipped, so adding an id already present rewrites the same list, e.g. "A;B"
      // plus "A" stays "A;B".
      if (!list.contains(objId)) {
         list.add(objId);
      }
      // Rejoins with ";" only between items, which absorbs the leading empty item from an empty
      // store: ["", "A"] appends "" and then "A" with no separator, giving "A".
      lastDevicesSelected = "";
      for (String device : list) {
         if (!lastDevicesSelected.equals("")) {
            lastDevicesSelected += ";";
         }
         lastDevicesSelected += device;
      }

      setString(groupPreferencleKey, lastDevicesSelected);
   }

   public void deleteOldOdometerData() {

      // The editor is taken before the scan and applied once at the end, so removals are batched
      // and do not alter the map from getAll while it is iterated.
      SharedPreferences.Editor editor = getPrivateSharedPreference().edit();
      String currentDay = DateFormats.getCurrentDay();
      String currentMonth = DateFormats.getCurrentMonth();

      Map<String, ?> allEntries = getPrivateSharedPreference().getAll();
      for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
         String key = entry.getKey();
         if (key.contains(KEY_DISTANCE_COUNTER + "_DAILY___")) {
            // Matching is by substring: a daily key survives only if its text contains
            // DateFormats.getCurrentDay(), and monthly keys likewise with getCurrentMonth().
            if (!key.contains(currentDay)) {
               editor.remove(key);
            }
         }
         if (key.contains(KEY_DISTANCE_COUNTER + "_MONTHLY___")) {
            if (!key.contains(currentMonth)) {
               editor.remove(key);
            }
         }

      }
      editor.apply();
   }

   public boolean getDialogSystemSettingsModifyShowed() {

      return getBoolean("dialog-system-settings-modify-showed", false);
   }

   public double getDistanceCounter(String distanceKey) {

      // Counters are stored as the text of a double; a missing key reads as "0", i.e. 0.0, and
      // non-numeric text makes Double.valueOf throw NumberFormatException.
      String distanceCount = getString(distanceKey, "0");
      return Double.valueOf(distanceCount);
   }

   public boolean getIfStartTutorialShown() {

      return globalGetBoolean("if-start-tutorial-shown", false);
   }

   public boolean getIfTutorialOverlayShown() {

      return globalGetBoolean("if-tutorial-overlay-shown", false);
   }

   public boolean getIfUserSeenTutorial() {

      return getBoolean("if-user-seen-tutorial", false);
   }

   public boolean getIgnoreBatteryOptimizationRequested() {

      return globalGetBoolean("ignore-battery-optimization-requested", false);
   }

   public Long getLastActivityTime() {

      long time = getLong("last_activity_time", -1);
      // Zero and negative values, including the -1 default for a missing key, come back as null,
      // so callers can tell an unset value from a real time.
      if (time > 0) {
         return time;
      } else {
         return null;
      }
   }

   public String getLastDeviceRequestResponse() {

      return getString("prefMapLastDeviceRequestResponseKey", "");
   }

   public String getLastDeviceSelectedList(String groupId) {

      return getString("prefMapLastDeviceSelectedKey_" + groupId, "");
   }

   public long getLastEventTime() {

      return getLong(KEY_LAST_EVENT_TIME, -1);
   }

   public String getLastGroupPositionRequestResponse() {

      return getString("prefMapLastGroupPositionRequestResponseKey", "");
   }

   public MapObjectType getLastMapObjectType() {

      // Read through getAny, so a missing or unreadable stored value falls back to DEVICE.
      return getAny("prefMapLastObjectTypeKey", MapObjectType.DEVICE, MapObjectType.class);
   }

   public long getLastReportEventTime(ReportEventType eventType) {

      // The key is whatever eventType.getValue() returns, held in the same per-user file as the
      // fixed keys.
      return getLong(eventType.getValue(), -1);
   }

   public long getLastReportTime() {

      return getLong(KEY_LAST_REPORT_TIME, -1);
   }

   public long getLastSOSTime() {

      return getLong(KEY_LAST_SOS_TIME, -1);
   }

   public String getLastSelectedGroup() {

      return getString("prefMapLastSelectedGroupKey", "");
   }

   public Long getLastTransitionTime() {

      long time = getLong("last_transition_time", -1);
      if (time > 0) {
         return time;
      } else {
         return null;
      }
   }

   public boolean getLowBatterySentState() {

      return getBoolean("lowbattery-sent", false);
   }

   public boolean getNeedSendDeviceInfo() {

      return getBoolean("prefSendDeviceInfo", true);
   }

   public boolean getNeedVisitWebsiteInfo() {

      return getBoolean("prefNeedVisitWebsiteInfo", true);
   }

   public int getRatingBackgroundCounter() {

      return getInt("rating-background-count", 0);
   }

   public long getRatingLastRequestTime() {

      // Defaults to 0, unlike the -1 default of the other time getters.
      return getLong("rating-request-time", 0);
   }

   public String getSelectedGroupId() {

      String lastSelectedGroup = getLastSelectedGroup();

      try {
         // The stored group is expected to be JSON text with an "id" field; if nothing was stored,
         // or the text cannot be parsed or lacks "id", the method returns "0".
         JSONObject group = new JSONObject(lastSelectedGroup);
         return group.getString("id");
      } catch (Exception e) {
         return "0";
      }
   }

   public void removeIdToLastDeviceSelectedList(String groupId, String objId) {

      String groupPreferencleKey = "prefMapLastDeviceSelectedKey_" + groupId;

      String lastDevicesSelected = getLastDeviceSelectedList(groupId);
      String[] devicesSelected = lastDevicesSelected.split(";");
      List<String> list = new ArrayList<String>(Arrays.asList(devicesSelected));
      lastDevicesSelected = "";
      for (String device : list) {
         // Every occurrence of objId is dropped and the rest rejoined with ";", e.g. "A;B;C" minus
         // "B" gives "A;C"; removing an absent id rewrites the list unchanged.
         if (device.equals(objId)) {
            continue;
         }

         if (!lastDevicesSelected.equals("")) {
            lastDevicesSelected += ";";
         }
         lastDevicesSelected += device;
      }

      setString(groupPreferencleKey, lastDevicesSelected);
   }

   public void setDialogSystemSettingsModifyShowed(boolean isShow) {

      setBoolean("dialog-system-settings-modify-showed", isShow);
   }

   public void setDistanceCounter(String distanceKey, double distance) {

      // String.valueOf gives the double's text, such as "12.5", which getDistanceCounter parses
      // back.
      String distanceCount = String.valueOf(distance);
      setString(distanceKey, distanceCount);
   }

   public void setIfStartTutorialShown(boolean shown) {

      globalSetBoolean("if-start-tutorial-shown", shown);
   }

   public void setIfTutorialOverlayShown(boolean shown) {

      globalSetBoolean("if-tutorial-overlay-shown", shown);
   }

   public void setIfUserSeenTutorial(boolean state) {

      setBoolean("if-user-seen-tutorial", state);
   }

   public void setIgnoreBatteryOptimizationRequested(boolean value) {

      globalSetBoolean("ignore-battery-optimization-requested", value);
   }

   public void setLastActivityTime(long lastActivityTime) {

      setLong("last_activity_time", lastActivityTime);
   }

   public void setLastDeviceRequestResponse(String response) {

      setString("prefMapLastDeviceRequestResponseKey", response);
   }

   public void setLastDeviceSelectedList(String groupId, String selectedList) {

      // Overwrites the whole list kept by addIdToLastDeviceSelectedList and
      // removeIdToLastDeviceSelectedList, so callers must pass the same ";"-joined format.
      setString("prefMapLastDeviceSelectedKey_" + groupId, selectedList);
   }

   public void setLastEventTime(long time) {

      setLong(KEY_LAST_EVENT_TIME, time);
   }

   public void setLastGroupPositionRequestResponse(String response) {

      setString("prefMapLastGroupPositionRequestResponseKey", response);
   }

   public void setLastGroupRequestResponse(String response) {

      setString("prefMapLastDeviceRequestResponseKey", response);
   }

   public void setLastMapObjectType(MapObjectType type) {

      // Stored as Gson JSON through setAny and committed synchronously.
      setAny("prefMapLastObjectTypeKey", type);
   }

   public void setLastReportEventTime(ReportEventType eventType, long time) {

      setLong(eventType.getValue(), time);
   }

   public void setLastReportTime(long time) {

      setLong(KEY_LAST_REPORT_TIME, time);
   }

   public void setLastSOSTime(long time) {

      setLong(KEY_LAST_SOS_TIME, time);
   }

   public void setLastSelectedGroup(String response) {

      setString("prefMapLastSelectedGroupKey", response);
   }

   public void setLastTransitionTime(long lastTransitionTime) {

      setLong("last_transition_time", lastTransitionTime);
   }

   public void setLowBatterySentState(boolean value) {

      setBoolean("lowbattery-sent", value);
   }

   public void setNeedSendDeviceInfo(boolean state) {

      setBoolean("prefSendDeviceInfo", state);
   }

   public void setNeedVisitWebsiteInfo(boolean state) {

      setBoolean("prefNeedVisitWebsiteInfo", state);
   }

   public void setRatingBackgroundCounter(int value) {

      // setInt uses apply, so the counter reaches disk in the background.
      setInt("rating-background-count", value);
   }

   public void setRatingLastRequestTime(long value) {

      setLong("rating-request-time", value);
   }
}
