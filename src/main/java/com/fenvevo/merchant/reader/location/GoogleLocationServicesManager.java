/*
 * Provides location through Google Play services. requestLocationUpdates registers a low-power,
 * two-minute request with the fused provider; the one callback stores the last location of the
 * first non-null result and unregisters at once. areLocationServicesEnabled checks the location
 * settings asynchronously, reports through the listener, and asks the activity to show a
 * resolution dialog when the failure is resolvable. mIsUpdating keeps the callback from being
 * registered twice or removed when it is not registered.
 */
package com.fenvevo.merchant.reader.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import shared.kits.analytics.RemoteConfiguration;
import app.sdk.common.log.AppLog;

import javax.inject.Inject;

/**
 * Silences the lint warning for location calls made in this class without a permission check.
 */
@SuppressLint("MissingPermission")
public class GoogleLocationServicesManager implements LocationManager {

    /**
     * Two minutes in milliseconds, the interval set on every request this class builds.
     */
    private static final long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000;

    private Location mLatestLocation;
    private SettingsClient mSettingsClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private android.location.LocationManager mSystemLocationManager;
    private boolean mIsUpdating;
    private LocationCallback mLocationCallback;

    @Inject
    public RemoteConfiguration mRemoteConfiguration;
    @Inject
    public LocationServicesHealthTracker mLocationServicesHealthTracker;

    /**
     * Set when a resolution dialog is launched; on Android 10 (Q) a later settings failure then
     * consults the system providers instead of prompting straight away.
     */
    private boolean mHasTriedResolvingLocationServicesFailure;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient,
            FusedLocationProviderClient fusedLocationProviderClient,
            android.location.LocationManager systemLocationManager) {

        // Injected fields come from the reader module state before the clients are stored.
        ReaderModuleCoreState.Instance().inject(this);

        this.mSettingsClient = settingsClient;
        this.mFusedLocationProviderClient = fusedLocationProviderClient;
        this.mSystemLocationManager = systemLocationManager;

        // The callback is created once so the same instance is used both to register and to remove
        // updates.
        setLocationCallback();
    }

    /**
     * Serves both the update registration and the settings check, so both describe the same
     * low-power, two-minute request.
     */
    private LocationRequest buildRequest() {
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        request.setInterval(LOCATION_SCAN_INTERVAL);
        return request;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A single non-null result is enough: its last location is stored and updates are
                // removed right after the first result.
                if (locationResult != null) {
                    mLatestLocation = locationResult.getLastLocation();
                    stopLocationUpdates();
                }
            }
        };
    }

    private void stopLocationUpdates() {
        // Makes a second stop, or a stop before any request, a no-op.
        if (!mIsUpdating) {
            return;
        }
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        mIsUpdating = false;
    }

    /**
     * The tasks answer later: their last location is stored when location is reported available,
     * and this returns the previous mLatestLocation, so it may return null.
     */
    private Location updateLatestLocation() {

        final Task<LocationAvailability> locationAvailabilityTask =
                mFusedLocationProviderClient.getLocationAvailability();

        locationAvailabilityTask.addOnSuccessListener(new OnSuccessListener<LocationAvailability>() {
            @Override
            public void onSuccess(LocationAvailability availability) {
                // The last location is asked for only when availability is reported, and whatever
                // that task delivers replaces the stored value.
                if (availability.isLocationAvailable()) {
                    mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            mLatestLocation = location;
                        }
                    });
                }
            }
        });

        return mLatestLocation;
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener statusListener,
            final Activity activity) {

        // Each check counts toward the malfunction threshold only when the remote flag enables
        // reporting.
        if (mRemoteConfiguration.boolForIdentifier(
                "location_services_malfunction_reporting_enabled")) {

            mLocationServicesHealthTracker.reportCheckingLocationServices();
        }

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(buildRequest());
        final LocationSettingsRequest settingsRequest = builder.build();

        final Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(
                settingsRequest);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse r) {
                // Success reports the usable flag from the response's settings states.
                statusListener.onStatus(r.getLocationSettingsStates().isLocationUsable(), false);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Without an activity, or for a failure that cannot be resolved, services are
                // reported unusable with true as the second value, and no dialog is attempted.
                if (activity == null || !(e instanceof ResolvableApiException)) {
                    statusListener.onStatus(false, true);
                    return;
                }

                // On Android 10, after a dialog was already launched, the failure is overridden if
                // any system provider is enabled: the flag is reset and services are reported
                // usable. With no enabled provider the code falls through and launches the dialog
                // again.
                if (mHasTriedResolvingLocationServicesFailure
                        && Build.VERSION.SDK_INT
                        == Build.VERSION_CODES.Q) {
                    if (!SystemLocationServicesUtils.getEnabledProviders(mSystemLocationManager).isEmpty()) {
                        mHasTriedResolvingLocationServicesFailure = false;
                        statusListener.onStatus(true, false);
                        return;
                    }
                }

                final ResolvableApiException resolvableApiException =
                        (ResolvableApiException) e;

                boolean couldNotShowDialog = false;
                try {
                    // The flag is set before launching, so the next failure knows a dialog was
                    // tried even if the launch throws.
                    mHasTriedResolvingLocationServicesFailure = true;
                    resolvableApiException.startResolutionForResult(activity,
                            AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
                } catch (IntentSender.SendIntentException se) {
                    AppLog.log("Could not show dialog "
                            + se.getMessage());
                    couldNotShowDialog = true;
                } finally {
                    // Reports unusable whether or not the launch worked; the second value is true
                    // only when the dialog could not be started.
                    statusListener.onStatus(false, couldNotShowDialog);
                }
            }
        });
    }

    @Override
    public void endLocationScanning() {

        stopLocationUpdates();
    }

    @Override
    public Location getLatestLocation() {

        // With nothing stored, this starts the asynchronous lookup and returns the field as it
        // stood before any answer arrives, so the fetched fix shows up only on a later call.
        return mLatestLocation == null ? updateLatestLocation() : mLatestLocation;
    }

    /**
     * Exposes the single callback instance that this class registers and removes.
     */
    public LocationCallback getLocationCallback() {
        return mLocationCallback;
    }

    @Override
    public boolean hasRecentLocation() {
        // True once any fix has been stored; the fix's age is not checked.
        return mLatestLocation != null;
    }

    @Override
    public void requestLocationUpdates() {

        // Allows one registration at a time; stopLocationUpdates clears the flag, including when
        // the first result arrives.
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;

        final LocationRequest request = buildRequest();
        // A null looper tells the fused client to deliver callbacks on the calling thread's
        // looper.
        mFusedLocationProviderClient.requestLocationUpdates(
                request, mLocationCallback, null);
    }

    @Override
    public void startLocationScanning(boolean mandatory) {

        // Mandatory scans always request updates; otherwise a stored fix of any age skips the
        // scan.
        if (mandatory) {
            requestLocationUpdates();
        } else {
            if (hasRecentLocation()) {
                return;
            }
            requestLocationUpdates();
        }
    }
}
