/*
 * Tracks the device's best location through the platform location service. The constructor seeds
 * the best fix from every provider's last known location, and requestLocationUpdates registers
 * this object as listener on each enabled provider. Each incoming fix replaces the stored one only
 * if isBetterLocation prefers it, and listening stops by itself once the update count passes the
 * number of enabled providers. endLocationScanning defers the stop by a grace period through a
 * handler message, and a new requestLocationUpdates cancels that message.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import shared.kits.analytics.RemoteConfiguration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class AndroidLocationManager
        implements LocationManager, LocationListener {

    /**
     * Two minutes in milliseconds; used as the update interval requested from providers and as the
     * age gap beyond which one fix beats another outright.
     */
    public static final long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000;
    /**
     * Request code that GoogleLocationServicesManager passes when it starts a resolution dialog.
     */
    public static final int LOCATION_RESOLUTION_REQUEST_CODE = 10;

    private static final int MSG_ID_STOP = 0;
    private static final long END_SCANNING_GRACE_PERIOD = 3 * 1000; // 3 seconds

    private final LocationManagerHandler mHandler;
    private final AtomicBoolean mLocationScanningEnabled;

    @Inject
    public RemoteConfiguration mRemoteConfiguration;

    private Location mLatestLocation;
    private android.location.LocationManager mLocationManager;
    private int mLocationUpdateCount;

    /**
     * Example: a fix 150000 ms newer wins at once; a fix 30000 ms newer with accuracy 50 against
     * 20 is less accurate by 30, so it wins only if it comes from the same provider.
     */
    private static boolean isBetterLocation(final Location location,
            final Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > LOCATION_SCAN_INTERVAL;
        final boolean isSignificantlyOlder = timeDelta < -LOCATION_SCAN_INTERVAL;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = currentBestLocation.getProvider()
                .equals(location.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else {
            // Reached for fixes that are not newer, or newer but less accurate; a newer fix up to
            // 200 less accurate is kept only from the same provider, and a fix that is not newer
            // is rejected.
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
        }
    }

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {

        // Fills the injected fields from the reader module state before anything else in the
        // constructor runs.
        ReaderModuleCoreState.Instance().inject(this);

        mLocationManager = locationManager;
        mLocationScanningEnabled = new AtomicBoolean();

        // Seeds the stored fix so hasRecentLocation can be true before any scan has run.
        mLatestLocation = fetchBestLastKnownLocation();

        mHandler = new LocationManagerHandler(this);
    }

    private Location fetchBestLastKnownLocation() {

        // Walks all providers, enabled or not; mLatestLocation is both the running best and the
        // result, so a stored fix from an earlier update can win over every cached one.
        final List<String> matchingProviders = SystemLocationServicesUtils.getAllProviders(mLocationManager);
        for (final String provider : matchingProviders) {

            final Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);

            if (lastKnownLocation != null && isBetterLocation(lastKnownLocation, mLatestLocation)) {

                mLatestLocation = lastKnownLocation;
            }
        }
        return mLatestLocation;
    }

    /**
     * Unregisters this listener from every provider and clears the flag, so the next
     * requestLocationUpdates registers again.
     */
    private void stopLocationUpdates() {

        mLocationManager.removeUpdates(this);
        mLocationScanningEnabled.set(false);
    }

    @Override
    public void areLocationServicesEnabled(LocationManager.LocationStatusListener statusListener,
            Activity activity) {
        // For a register app the providers are not consulted and services are reported usable;
        // otherwise they count as enabled when at least one provider is enabled.
        if (ReaderModuleCoreState.Instance().isRegisterApp()) {

            statusListener.onStatus(true, false);

        } else {

            final List<String> matchingProviders = SystemLocationServicesUtils.getEnabledProviders(mLocationManager);
            statusListener.onStatus(!matchingProviders.isEmpty(), true);
        }
    }

    @Override
    public void endLocationScanning() {

        // A requestLocationUpdates within the 3-second grace period removes this message, so
        // scanning carries on without re-registering.
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    @Override
    public Location getLatestLocation() {

        // Rescans the providers' cached fixes on every call instead of returning the stored field.
        return fetchBestLastKnownLocation();
    }

    @Override
    public boolean hasRecentLocation() {

        // True once any fix is stored, however old; the fix's age is not checked.
        return mLatestLocation != null;
    }

    @Override
    public void onLocationChanged(Location location) {

        if (isBetterLocation(location, mLatestLocation)) {

            mLatestLocation = location;
        }

        // Counts every update: with 2 enabled providers, the third update stops scanning. The
        // enabled list is fetched again each time, so the limit can change between updates.
        if (++mLocationUpdateCount
                > SystemLocationServicesUtils.getEnabledProviders(mLocationManager).size()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void requestLocationUpdates() {

        // Cancels any pending delayed stop first, so a call during the grace period keeps the
        // current registration alive.
        mHandler.removeMessages(MSG_ID_STOP);
        // getAndSet checks and sets in one step: if scanning was already on, the existing
        // registration is left as it is.
        if (mLocationScanningEnabled.getAndSet(true)) {
            return;
        }

        if (!mLocationScanningEnabled.get()) {
            throw new IllegalStateException("Location scanning was not started");
        }

        // Resets the count that onLocationChanged compares with the number of enabled providers.
        mLocationUpdateCount = 0;

        final List<String> matchingProviders = SystemLocationServicesUtils.getEnabledProviders(mLocationManager);
        for (final String provider : matchingProviders) {
            // Minimum distance 0 leaves the two-minute interval as the only limit on updates.
            mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0,
                    AndroidLocationManager.this);
        }
    }

    @Override
    public void startLocationScanning(boolean mandatory) {

        // Mandatory scans always request updates; otherwise a stored fix of any age is enough to
        // skip the scan.
        if (mandatory) {
            requestLocationUpdates();
        } else {

            if (hasRecentLocation()) {
                return;
            }
            requestLocationUpdates();
        }
    }

    /**
     * Static, holding the manager through a weak reference, so a pending stop message does not
     * keep the manager alive; if the manager has been collected, the message is dropped.
     */
    public static class LocationManagerHandler extends Handler {

        private WeakReference<AndroidLocationManager> mAndroidLocationManagerRef;

        public LocationManagerHandler(AndroidLocationManager locationManager) {

            mAndroidLocationManagerRef = new WeakReference<>(locationManager);
        }

        @Override
        public void handleMessage(Message msg) {
            final AndroidLocationManager locationManager = mAndroidLocationManagerRef.get();
            if (locationManager != null) {
                switch (msg.what) {
                    case MSG_ID_STOP:
                        locationManager.stopLocationUpdates();
                        break;
                }
            }
        }
    }
}
