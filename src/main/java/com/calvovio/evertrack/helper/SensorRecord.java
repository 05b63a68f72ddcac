package com.calvovio.evertrack.helper;

import common.SensorStatus;

/**
 * Immutable value holding one sensor's id, label, category, count, status and last update time,
 * all set once by the constructor.
 */
public final class SensorRecord {
   public final String sensorId;
   public final String label;
   public final String category;
   public final int count;
   public final SensorStatus status;
   public final long lastUpdateTime;

   public SensorRecord(String id, String label, String category, int count, SensorStatus status, long lastUpdateTime) {
      this.sensorId = id;
      this.label = label;
      this.category = category;
      this.count = count;
      this.status = status;
      this.lastUpdateTime = lastUpdateTime;
   }
}
