package com.fenvevo.merchant.reader.helpers;

public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * @return true when Google Play services' location API is on the class path
     */
    public static boolean hasGoogleLocationServicesAPI() {
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
