/*
 * Keeps, for each permission name, a boolean in the injected SharedPreferences that says whether
 * the app may still ask for it.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

import javax.inject.Inject;

public class IdentityPreferencesManager {

    /**
     * Joined with the permission name to give one key per permission, e.g. "can_ask_permission_" +
     * "android.permission.CAMERA".
     */
    private static final String KEY_CAN_ASK_PERMISSION = "can_ask_permission_";

    private final SharedPreferences mPreferences;

    @Inject
    public IdentityPreferencesManager(final SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * True until a value is stored, so a permission never asked for can be asked.
     */
    public boolean canAskPermission(final String permission) {
        return mPreferences.getBoolean(KEY_CAN_ASK_PERMISSION + permission, true);
    }

    public void setCanAskPermission(final String permission, final boolean canAsk) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // canAskPermission call right after sees the new value.
        mPreferences.edit().putBoolean(KEY_CAN_ASK_PERMISSION + permission, canAsk).apply();
    }
}
