/*
 * Tests MainActivity's start-up, permission flow, location and payment channels, back press, chat
 * and map, with the test playing the Dart side. start builds the activity through setup and takes
 * its DartExecutor. call and answered send Dart-side calls with a BackgroundServicesTest.Replies
 * and return whatever value it holds when they return, null if none. Permission requests are read
 * from the activity's started-for-result intents. answerPermissions answers them the way Android
 * returns a result. A test that starts nothing pending must answer each request before the next
 * appears.
 */
package com.example.drivertoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.CheckoutActivity;
import com.fenvevo.merchant.reader.api.LoginActivity;
import com.fenvevo.merchant.service.CardPaymentService;
import com.fenvevo.merchant.service.MerchantAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

import io.flutter.embedding.engine.dart.DartExecutor;

/** MainActivity as Android starts it, with the test playing the Dart side of its channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The payment channel's name, used both by answered and by direct calls.
     */
    private static final String SUMUP = "com.cabmyride.driver/sumup";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle on to pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * The request intent lists the asked permissions under this extra, and the answer echoes them
     * under it beside the results extra.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The permission request shown, if any: Android shows one at a time and drops the others. */
    private ShadowActivity.IntentForResult permissionRequest() {
        // Null when no request is pending.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The user answers the permission request, as Android hands the answer back. */
    private void answerPermissions(ShadowActivity.IntentForResult request, int result) {
        // Every requested name gets the same result, so a request for several permissions is
        // granted or denied as a whole.
        String[] names = request.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // On a grant, the app-level permission is granted as well, so later permission checks
            // in the activity see it.
            shadowOf(app).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Sent with RESULT_OK and matched to the original request intent, so its request code
        // reaches the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Pairs the varargs into a map, as in AppStartExample's call: even positions are String keys,
     * and an odd count throws on the missing value.
     */
    private static HashMap<String, Object> arguments(Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    /**
     * Returns null when the channel has not replied with success by the time callFromDart returns.
     */
    private Object call(String channel, String method, Object... keysAndValues) {
        BackgroundServicesTest.Replies reply = new BackgroundServicesTest.Replies();
        dart.callFromDart(channel, method, arguments(keysAndValues), reply);
        return reply.value;
    }

    @Test
    public void startRegistersTheChannelsAndTheMapAndAsksForPermissions() {
        start();
        for (String channel : new String[]{"com.cabmyride.driver/location", SUMUP, "TWILIO_CHAT_CHANNEL",
                "com.cabmyride.driver/background_service", "com.cabmyride.driver/aryvo_background_service"}) {
            // All five channels must exist straight after setup, before any permission is
            // answered.
            assertTrue(channel, dart.hasChannel(channel));
        }
        assertTrue(activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .createView(activity, "mapbox_map", 7, null) instanceof MapboxMapPlatformView);
        assertTrue(dart.hasChannel("mapbox_map_7"));
        ShadowActivity.IntentForResult fine = permissionRequest();
        // Request code 99 is for fine location; the background request that follows uses 98.
        assertEquals(99, fine.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(fine.intent.getStringArrayExtra(NAMES)));

        // Fine location granted: location updates start, then background location is asked.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No listener exists before the grant; after it, the activity itself is registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        answerPermissions(fine, PackageManager.PERMISSION_GRANTED);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
        ShadowActivity.IntentForResult background = permissionRequest();
        assertEquals(98, background.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                Arrays.asList(background.intent.getStringArrayExtra(NAMES)));

        // A denial starts nothing more.
        answerPermissions(background, PackageManager.PERMISSION_DENIED);
        // With background location denied, no further request follows.
        assertNull(permissionRequest());
    }

    @Test
    public void locationChannelAnswersTheNewestFix() {
        // Granted before start, so no request is pending and location updates begin at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        String channel = "com.cabmyride.driver/location";
        // Null until a fix has arrived.
        assertNull(call(channel, "getLocation"));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Two fixes are delivered in turn; the answer must come from the second.
        for (double latitude : new double[]{51.5, 52.25}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(-1.5);
            fix.setSpeed(12.5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The reply is latitude, longitude and speed: 52.25, -1.5 and 12.5f widened to 12.5.
        assertEquals(Arrays.asList(52.25, -1.5, 12.5), call(channel, "getLocation"));

        // Running the lifecycle to destroy must remove the activity's location listener.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
    }

    /** Runs the SDK screen the activity started for a result and hands its answer back. */
    private void answerScreen(Class<? extends Activity> type, boolean cancel) {
        // Fails if the pending screen is not the expected SDK activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).create().get();
        // Cancelling ignores what the screen set and hands back RESULT_CANCELED with no data, as
        // backing out would.
        shadowOf(activity).receiveResult(started.intent, cancel ? Activity.RESULT_CANCELED : shadowOf(screen).getResultCode(),
                cancel ? null : shadowOf(screen).getResultIntent());
    }

    /**
     * Login opens LoginActivity and every other method opens CheckoutActivity. The reply is read
     * only after the screen has answered.
     */
    private Object answered(String method, boolean cancel, Object... keysAndValues) {
        BackgroundServicesTest.Replies reply = new BackgroundServicesTest.Replies();
        dart.callFromDart(SUMUP, method, arguments(keysAndValues), reply);
        answerScreen(method.equals("sumup/login") ? LoginActivity.class : CheckoutActivity.class, cancel);
        return reply.value;
    }

    @Test
    public void sumupChannelInitialisesLogsInAndPays() {
        // The token the second login uses below, with GBP as the merchant's currency.
        MerchantAccountService.addMerchant("driver-token", "M-GBP", "GBP");
        // A state outside SDK mode, which initialise replaces: the test starts logged out.
        new ReaderModuleCoreState(false, null);
        start();
        // The fine location request is pending first; answering it lets the bluetooth request be
        // the next one read.
        answerPermissions(permissionRequest(), PackageManager.PERMISSION_DENIED);

        BackgroundServicesTest.Replies initialised = new BackgroundServicesTest.Replies();
        dart.callFromDart(SUMUP, "sumup/initialise", arguments("apiKey", "affiliate-key"), initialised);
        // Initialise replies with success and switches the reader state to SDK mode.
        assertEquals(Boolean.TRUE, initialised.answered);
        assertTrue(ReaderModuleCoreState.Instance().isSDK());
        ShadowActivity.IntentForResult bluetooth = permissionRequest();
        // The bluetooth request uses code 433 and asks for exactly
        // MainActivity.bluetoothPermissions.
        assertEquals(433, bluetooth.requestCode);
        assertEquals(Arrays.asList(MainActivity.bluetoothPermissions), Arrays.asList(bluetooth.intent.getStringArrayExtra(NAMES)));
        // Granting these is needed before login continues through the screen.
        answerPermissions(bluetooth, PackageManager.PERMISSION_GRANTED);

        // A token no merchant has fails on the login screen.
        assertEquals("failure", answered("sumup/login", false, "accessToken", "unknown"));
        // Backing out of the screen answers failure (a token that logs in would leave the merchant
        // logged in, and the next login would open no screen).
        assertEquals("failure", answered("sumup/login", true, "accessToken", "unknown"));
        assertEquals("success", answered("sumup/login", false, "accessToken", "driver-token"));
        // Already logged in: the reply comes at once, with no login screen.
        assertEquals("success", call(SUMUP, "sumup/login", "accessToken", "driver-token"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // T-1 was never approved, so the checkout fails.
        assertEquals("failure", answered("sumup/requestPayment", false,
                "amount", "12.50", "foreignTransactionID", "T-1", "bookingID", "B-1"));
        // T-2 is approved for 12.50 GBP, matching the request and the merchant's currency, so the
        // next checkout succeeds.
        CardPaymentService.approve("T-2", new BigDecimal("12.50"), "GBP");
        assertEquals("success", answered("sumup/requestPayment", false,
                "amount", "12.50", "foreignTransactionID", "T-2", "bookingID", "B-1"));
    }

    @Test
    public void backPressMovesTheTaskBackAndTheChatAndMapServeThroughTheEngine() {
        start();
        // Back press moves the task to the back instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // With no chat login, the status is disconnected.
        assertEquals("disconnected", call("TWILIO_CHAT_CHANNEL", "checkStatus"));
        activity.getFlutterEngine().getPlatformViewsController().getRegistry().createView(activity, "mapbox_map", 3, null);
        BackgroundServicesTest.Replies zoom = new BackgroundServicesTest.Replies();
        dart.callFromDart("mapbox_map_3", "mapView#zoom", arguments("zoom", 12), zoom);
        // The zoom call on the view's channel replied with success.
        assertEquals(Boolean.TRUE, zoom.answered);
    }
}
