/*
 * Static wrappers over Android's LocationManager: getAllProviders lists every provider the device
 * knows, while getEnabledProviders passes true so only the enabled ones come back.
 */
package com.fenvevo.merchant.reader.location;

import android.location.LocationManager;

import java.util.List;

public final class SystemLocationServicesUtils {

    private SystemLocationServicesUtils() {
    }

    public static List<String> getAllProviders(final LocationManager locationManager) {
        return locationManager.getAllProviders();
    }

    public static List<String> getEnabledProviders(final LocationManager locationManager) {
        return locationManager.getProviders(true);
    }
}
