/*
 * Gives Gson the full generic type of the registered-sensors map so its values parse as
 * JsonObject.
 */
package com.calvovio.evertrack.helper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

class RegisteredSensorsTypeToken extends TypeToken<ConcurrentHashMap<String, JsonObject>> {
   public RegisteredSensorsTypeToken() {
   }
}
