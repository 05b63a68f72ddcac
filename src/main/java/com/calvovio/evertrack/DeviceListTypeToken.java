/*
 * Lets Gson deserialize JSON into a List of DeviceListItem by keeping that generic type at
 * runtime.
 */
package com.calvovio.evertrack;

import com.calvovio.evertrack.accountmanager.BaseAccountManagerFragment;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class DeviceListTypeToken extends TypeToken<List<BaseAccountManagerFragment.DeviceListItem>> {
    public DeviceListTypeToken() {
    }
}
