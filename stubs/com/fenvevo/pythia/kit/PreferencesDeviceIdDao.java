// Stand-in for the Pythia monitoring client's device id store (the client is not served): keeps the
// first id it is given in shared preferences and answers that one from then on.
package com.fenvevo.pythia.kit;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesDeviceIdDao implements DeviceIdDao {
    private static final String KEY_DEVICE_ID = "device_id";

    private final SharedPreferences mPreferences;
    private final String mNewDeviceId;

    public PreferencesDeviceIdDao(final Context context, final String newDeviceId) {
        mPreferences = context.getSharedPreferences("pythia", Context.MODE_PRIVATE);
        mNewDeviceId = newDeviceId;
    }

    @Override
    public String getDeviceId() {
        final String deviceId = mPreferences.getString(KEY_DEVICE_ID, null);
        if (deviceId != null) {
            return deviceId;
        }
        mPreferences.edit().putString(KEY_DEVICE_ID, mNewDeviceId).apply();
        return mNewDeviceId;
    }
}
