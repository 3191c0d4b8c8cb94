/*
 * Declares how location scanning is started, refreshed and ended and how the latest fix is read;
 * areLocationServicesEnabled answers through a LocationStatusListener callback rather than a
 * return value.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;

/**
 * The reader module's source of the device location.
 */
public interface LocationManager {

    void areLocationServicesEnabled(LocationStatusListener statusListener, Activity activity);

    void startLocationScanning(boolean mandatory);

    void requestLocationUpdates();

    void endLocationScanning();

    Location getLatestLocation();

    boolean hasRecentLocation();

    interface LocationStatusListener {
        void onStatus(boolean enabled, boolean shouldPromptUser);
    }
}
