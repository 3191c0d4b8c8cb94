package com.fenvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.fenvevo.base.analytics.di.StubToothpickBaseAnalyticsModule;
import com.fenvevo.identity.stub.StubToothpickIdentityModule;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ToothpickReaderModuleCoreModule;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    private final LocationManager.LocationStatusListener listener = (enabled, prompt) -> status.add(enabled + "/" + prompt);

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    private static Location fix(final long time) {
        final Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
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
        shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadow.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix(1000));
        final AndroidLocationManager manager = (AndroidLocationManager) SdkInjectionTest.sdkState(context).get(LocationManager.class);
        assertTrue(manager.hasRecentLocation());

        manager.areLocationServicesEnabled(listener, null);
        assertEquals("[true/true]", status.toString());

        manager.startLocationScanning(false);
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        manager.startLocationScanning(true);
        assertTrue(shadow.getLocationUpdateListeners().contains(manager));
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
        manager.endLocationScanning();
        idle(2);
        manager.requestLocationUpdates();
        idle(5);
        assertTrue(shadow.getLocationUpdateListeners().contains(manager));
        manager.endLocationScanning();
        idle(3);
        assertFalse(shadow.getLocationUpdateListeners().contains(manager));

        new ReaderModuleCoreState(false, null, new ToothpickReaderModuleCoreModule(context),
                new StubToothpickIdentityModule(), new StubToothpickBaseAnalyticsModule());
        manager.areLocationServicesEnabled(listener, null);
        assertEquals("[true/true, true/false]", status.toString());
    }

    private Task<LocationSettingsResponse> settingsTask;
    private LocationCallback updates;
    private int requests;
    private int removals;

    @SuppressWarnings("unchecked")
    private static <T> T fake(final Class<T> type, final java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(LocationTest.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Test
    public void googleManagerChecksSettingsResolvesScansAndTracksHealth() {
        final List<String> events = new ArrayList<>();
        final LocationAvailability available = LocationAvailability.zza.isLocationAvailable()
                ? LocationAvailability.zza : LocationAvailability.zzb;
        final FusedLocationProviderClient fused = fake(FusedLocationProviderClient.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "requestLocationUpdates":
                    requests++;
                    updates = (LocationCallback) args[1];
                    return Tasks.forResult(null);
                case "removeLocationUpdates":
                    removals++;
                    return Tasks.forResult(null);
                case "getLocationAvailability":
                    return Tasks.forResult(available);
                case "getLastLocation":
                    return Tasks.forResult(fix(7000));
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
        final SettingsClient settings = fake(SettingsClient.class, (proxy, method, args) -> settingsTask);
        SdkInjectionTest.sdkState(context);
        Toothpick.openScope(ReaderModuleCoreState.class).installTestModules(new Module() {{
            bind(FusedLocationProviderClient.class).toInstance(fused);
            bind(SettingsClient.class).toInstance(settings);
            bind(LocationManager.class).to(GoogleLocationServicesManager.class).singletonInScope();
            bind(RemoteConfiguration.class).toInstance(identifier -> true);
            bind(AnalyticsTracker.class).toInstance((name, properties) -> events.add(name + properties));
        }});
        final LocationManager manager = ReaderModuleCoreState.Instance().get(LocationManager.class);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        settingsTask = Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(
                Status.RESULT_SUCCESS, new LocationSettingsStates(true, false, false, true, false, false))));
        manager.areLocationServicesEnabled(listener, activity);
        settingsTask = Tasks.forException(new ApiException(new Status(8)));
        manager.areLocationServicesEnabled(listener, activity);
        final PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        settingsTask = Tasks.forException(new ResolvableApiException(new Status(6, null, resolution)));
        manager.areLocationServicesEnabled(listener, null);
        manager.areLocationServicesEnabled(listener, activity);
        idle(0);
        assertEquals("[true/false, false/true, false/true, false/false]", status.toString());
        assertEquals(10, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // 4 checks so far in this window; 27 more make 30 after the first, which is reported
        for (int i = 0; i < 27; i++) {
            manager.areLocationServicesEnabled(listener, null);
        }
        idle(30);
        assertEquals(Collections.singletonList("location_services_malfunction{details=Availability check malfunction threshold reached}"), events);
        for (int i = 0; i < 30; i++) {
            manager.areLocationServicesEnabled(listener, null);
        }
        idle(30);
        assertEquals(1, events.size());

        assertEquals(7000, manager.getLatestLocation().getTime());
        manager.startLocationScanning(true);
        manager.startLocationScanning(true);
        assertEquals(1, requests);
        updates.onLocationResult(LocationResult.create(Collections.singletonList(fix(8000))));
        manager.endLocationScanning();
        assertEquals(1, removals);
        assertEquals(8000, manager.getLatestLocation().getTime());
        manager.startLocationScanning(false);
        assertEquals(1, requests);
    }
}
