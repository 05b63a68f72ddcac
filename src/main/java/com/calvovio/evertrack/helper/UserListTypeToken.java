/*
 * Gives Gson the generic type of the stored list of user emails.
 */
package com.calvovio.evertrack.helper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class UserListTypeToken extends TypeToken<ArrayList<String>> {
   public UserListTypeToken() {
   }
}
