/*
 * Tests two LocationManager implementations. AndroidLocationManager comes from the SDK state built
 * by SdkInjectionTest.sdkState and runs against Robolectric's shadow LocationManager, checking
 * provider status, the scan lifecycle and the delayed stop. GoogleLocationServicesManager is bound
 * into a Toothpick test scope where one dynamic Proxy implements both FusedLocationProviderClient
 * and SettingsClient; it records method names and returns Tasks that the test controls through
 * settingsTask, updates and availability. Status callbacks are recorded as "enabled/prompt"
 * strings, and Toothpick.reset after each test drops the installed scopes.
 */
package com.fenvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.fenvevo.base.analytics.di.StubToothpickBaseAnalyticsModule;
import com.fenvevo.identity.stub.StubToothpickIdentityModule;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ToothpickReaderModuleCoreModule;
import com.fenvevo.merchant.reader.location.*;
import com.google.android.gms.common.api.*;
import com.google.android.gms.location.*;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLocationManager;

import shared.kits.analytics.AnalyticsTracker;
import shared.kits.analytics.RemoteConfiguration;
import toothpick.Toothpick;
import toothpick.config.Module;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final android.location.LocationManager system =
            (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private final List<String> status = new ArrayList<>();
    /**
     * Each status callback is recorded as "enabled/prompt", for example "true/false".
     */
    private final LocationManager.LocationStatusListener listener = (enabled, prompt) -> status.add(enabled + "/" + prompt);

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    /**
     * Fixes differ only by time, which the tests use to tell which fix is the latest.
     */
    private static Location fix(final long time) {
        final Location location = new Location("gps");
        location.setTime(time);
        location.setAccuracy(10);
        return location;
    }

    private static void idle(final long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void androidManagerReportsServicesAndScansUntilEveryProviderAnswered() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final ShadowLocationManager shadow = shadowOf(system);
        shadow.setProviderEnabled("gps", true);
        shadow.setLastKnownLocation("gps", fix(1000));
        final AndroidLocationManager manager = (AndroidLocationManager) SdkInjectionTest.sdkState(context).get(LocationManager.class);
        // The last known GPS fix makes hasRecentLocation true before any scanning.
        assertTrue(manager.hasRecentLocation());

        manager.areLocationServicesEnabled(listener, null);
        assertEquals("[true/true]", status.toString());

        // Scanning with false registers nothing; with true the manager itself becomes the update
        // listener.
        manager.startLocationScanning(false);
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        manager.startLocationScanning(true);
        assertTrue(shadow.getLocationUpdateListeners().contains(manager));
        // One fix per enabled provider still keeps scanning; the next fix, at 5000, ends it, and
        // that fix becomes the latest.
        final int enabled = system.getProviders(true).size();
        for (int i = 1; i <= enabled; i++) {
            manager.onLocationChanged(fix(1000 + i));
        }
        assertTrue(shadow.getLocationUpdateListeners().contains(manager));
        manager.onLocationChanged(fix(5000));
        assertFalse(shadow.getLocationUpdateListeners().contains(manager));
        assertEquals(5000, manager.getLatestLocation().getTime());

        // a stop waits 3 s, and a new request within them keeps scanning
        manager.requestLocationUpdates();
        // The stop requested here is cancelled by the request two seconds later, so scanning
        // continues even after five more seconds.
        manager.endLocationScanning();
        idle(2);
        manager.requestLocationUpdates();
        idle(5);
        assertTrue(shadow.getLocationUpdateListeners().contains(manager));
        // An end with no new request removes the listener once three seconds pass.
        manager.endLocationScanning();
        idle(3);
        assertFalse(shadow.getLocationUpdateListeners().contains(manager));

        // Once ReaderModuleCoreState is built with stub modules, the same check reports prompt as
        // false.
        new ReaderModuleCoreState(false, null, new ToothpickReaderModuleCoreModule(context),
                new StubToothpickIdentityModule(), new StubToothpickBaseAnalyticsModule());
        manager.areLocationServicesEnabled(listener, null);
        assertEquals("[true/true, true/false]", status.toString());
    }

    /**
     * The Proxy returns settingsTask for settings checks, stores the LocationCallback in updates
     * and a new availability source on each availability request; calls records the method names.
     */
    private Task<LocationSettingsResponse> settingsTask;
    private LocationCallback updates;
    private TaskCompletionSource<LocationAvailability> availability;
    private final List<String> calls = new ArrayList<>();

    @Test
    public void googleManagerChecksSettingsResolvesScansAndTracksHealth() {
        final List<String> events = new ArrayList<>();
        // Picks whichever of the two constants reports the location as available.
        final LocationAvailability available = LocationAvailability.zza.isLocationAvailable()
                ? LocationAvailability.zza : LocationAvailability.zzb;
        // one fake for the fused and the settings client
        final Object client = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class, SettingsClient.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "checkLocationSettings":
                            return settingsTask;
                        case "requestLocationUpdates":
                            // The callback is the second argument of requestLocationUpdates and is
                            // kept so the test can deliver results.
                            updates = (LocationCallback) args[1];
                            return Tasks.forResult(null);
                        case "getLocationAvailability":
                            // Each availability check gets a fresh source that the test completes
                            // later.
                            availability = new TaskCompletionSource<>();
                            return availability.getTask();
                        case "getLastLocation":
                            return Tasks.forResult(fix(7000));
                        default:
                            return Tasks.forResult(null);
                    }
                });
        // Builds the SDK state first, then overrides its bindings with test modules.
        SdkInjectionTest.sdkState(context);
        Toothpick.openScope(ReaderModuleCoreState.class).installTestModules(new Module() {{
            bind(FusedLocationProviderClient.class).toInstance((FusedLocationProviderClient) client);
            bind(SettingsClient.class).toInstance((SettingsClient) client);
            // Bound as a singleton in the scope, so every lookup returns the same manager and its
            // counters persist.
            bind(LocationManager.class).to(GoogleLocationServicesManager.class).singletonInScope();
            bind(RemoteConfiguration.class).toInstance(identifier -> true);
            // Each tracked event is recorded as its name followed by the properties map's string
            // form.
            bind(AnalyticsTracker.class).toInstance((name, properties) -> events.add(name + properties));
        }});
        final LocationManager manager = ReaderModuleCoreState.Instance().get(LocationManager.class);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        settingsTask = Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(
                Status.RESULT_SUCCESS, new LocationSettingsStates(true, false, false, true, false, false))));
        // A successful settings check reports "true/false".
        manager.areLocationServicesEnabled(listener, activity);
        final PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        settingsTask = Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
        // A resolvable failure with no activity reports "false/true"; with an activity it reports
        // "false/false" and launches the resolution with request code 10 once idled.
        manager.areLocationServicesEnabled(listener, null);
        manager.areLocationServicesEnabled(listener, activity);
        idle(0);
        assertEquals("[true/false, false/true, false/false]", status.toString());
        assertEquals(10, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // 3 checks so far in this window; 28 more make 30 after the first, which is reported
        for (int i = 0; i < 28; i++) {
            manager.areLocationServicesEnabled(listener, null);
        }
        // After the window passes, the malfunction event is reported exactly once.
        idle(30);
        assertEquals(Collections.singletonList("location_services_malfunction{details=Availability check malfunction threshold reached}"), events);
        // Another 30 checks in the next window add no second event.
        for (int i = 0; i < 30; i++) {
            manager.areLocationServicesEnabled(listener, null);
        }
        idle(30);
        assertEquals(1, events.size());

        // the fused client answers later; its last location is kept once it does
        assertNull(manager.getLatestLocation());
        availability.setResult(available);
        idle(0);
        // The last location, at 7000, is taken from getLastLocation only after availability
        // completes.
        assertEquals(7000, manager.getLatestLocation().getTime());
        calls.clear();
        manager.startLocationScanning(true);
        // A second start while scanning makes no new request, and start with false after the end
        // requests nothing, so just one request and one removal are recorded.
        manager.startLocationScanning(true);
        updates.onLocationResult(LocationResult.create(Collections.singletonList(fix(8000))));
        manager.endLocationScanning();
        manager.startLocationScanning(false);
        assertEquals("[requestLocationUpdates, removeLocationUpdates]", calls.toString());
        // The fix delivered through the captured callback becomes the latest location.
        assertEquals(8000, manager.getLatestLocation().getTime());
    }
}
