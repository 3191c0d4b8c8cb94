/*
 * Tests the two polling services end to end through MainActivity's channels. Each test queues
 * replies on DispatchServer and calls start. start builds the service and wires its bind,
 * registers a Dart handler that records every call into heard, then calls startForegroundService
 * and runs the start command. awaitHeard then idles the main looper until enough calls are
 * recorded. After that the test checks the exact query strings the server received and which
 * activity was brought to the front. stop sends stopForegroundService and feeds the resulting
 * action back to the service, and tearDown stops the server after every test.
 */
package com.example.drivertoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dispatch.DispatchServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The two polling services, started the way MainActivity starts them: the Dart side calls the
 * channel, the test plays Android's part (runs the started service and connects the bind), and
 * the dispatch backend stand-in answers the polls.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every call the app made on the test's channel, in order. BackgroundService adds two per poll
     * (getActiveBookingID, then the result); AryvoBackgroundService adds one. The tests' indexes
     * rely on that order.
     */
    private final List<MethodCall> heard = new ArrayList<>();
    private DispatchServer server;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so queued replies and recorded queries never carry over between
        // tests.
        server = new DispatchServer();
        // Granted before the build; the loop below still drains whatever start-up started, so
        // nextStartedActivity later sees only the activities the services start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // The permission requests of the start.
        while (nextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The order matters. The binder is registered before startForegroundService so the activity's
     * bind connects to this controller's instance. The handler is set before the call so the first
     * getActiveBookingID is heard. The main looper is idled before startCommand so the service
     * runs with the intent the activity actually sent.
     */
    private <T extends Service> ServiceController<T> start(Class<T> type, String channel, Map<String, String> arguments) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), controller.get().onBind(null));
        dart.setDartHandler(channel, (call, result) -> {
            heard.add(call);
            // Answers getActiveBookingID with 42, which the service sends as booking_id; all other
            // calls get null.
            result.success(call.method.equals("getActiveBookingID") ? 42 : null);
        });
        dart.callFromDart(channel, "startForegroundService", new HashMap<>(arguments), new Replies());
        Intent started = shadowOf(app).getNextStartedService();
        // Checks that the activity started the requested service class, not the other one.
        assertEquals(type.getName(), started.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        controller.withIntent(started).startCommand(0, 1);
        return controller;
    }

    /** Idles the main looper until the Dart side has heard count calls. */
    private void awaitHeard(int count) throws InterruptedException {
        // At most 320 × 25 ms = 8 s. It returns as soon as count calls have arrived and fails with
        // the number actually heard.
        for (int i = 0; i < 320 && heard.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("Dart heard " + heard.size() + " calls", heard.size() >= count);
    }

    /** A fix from the GPS provider, as Android delivers it. */
    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Calls stopForegroundService and runs the action the activity sends the service. */
    private void stop(ServiceController<? extends Service> controller, String channel) {
        // The arguments are null because stopping takes none.
        dart.callFromDart(channel, "stopForegroundService", null, new Replies());
        // Robolectric lists the bind's intent among the started services too: the action comes last.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Start id 2 follows the start command's id 1.
        controller.withIntent(started.get(started.size() - 1)).startCommand(0, 2);
        // The service must have left the foreground in response to the action.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void backgroundServicePollsForwardsAndComesToFront() throws Exception {
        server.queue(200, "{\"new_job_token\":\"abc\"}");
        Map<String, String> arguments = new HashMap<>();
        arguments.put("email", "driver+1@example.com");
        // The + & # characters and the @ in the email check encoding: the exact query below
        // expects %2B, %40, %26 and %23.
        arguments.put("password", "se&cr#t");
        arguments.put("path", server.url("/updates"));
        ServiceController<BackgroundService> controller = start(BackgroundService.class, "com.cabmyride.driver/background_service", arguments);

        // The first poll yields getActiveBookingID, then getUpdatesSuccess.
        awaitHeard(2);
        assertEquals("getActiveBookingID", heard.get(0).method);
        // Uri.parse decodes the parameters, so the raw values compare directly.
        Uri query = Uri.parse(server.queries().get(0));
        assertEquals(Arrays.asList("driver+1@example.com", "se&cr#t", "42"), Arrays.asList(query.getQueryParameter("email"),
                query.getQueryParameter("password"), query.getQueryParameter("booking_id")));
        assertEquals("getUpdatesSuccess", heard.get(1).method);
        // The body is forwarded to Dart unparsed, as the exact string the server sent.
        assertEquals("{\"new_job_token\":\"abc\"}", heard.get(1).arguments);
        Intent front = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The bring-to-front intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The next poll, 5 s later, carries the last location; a follow-on job awaiting an offer
        // decision brings the app to the front too.
        locate(51.5, -0.12);
        server.queue(200, "{\"follow_on_jobs\":[{\"awaiting_offer_decision\":true}]}");
        awaitHeard(4);
        // Compared as an exact string, so the order email, password, lat, lon, booking_id counts,
        // and lat/lon come from the fix sent above.
        assertEquals("/updates?email=driver%2B1%40example.com&password=se%26cr%23t&lat=51.5&lon=-0.12&booking_id=42",
                server.queries().get(1));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        stop(controller, "com.cabmyride.driver/background_service");
        // After stop, 220 × 25 ms = 5.5 s is longer than the 5 s poll interval, so an unchanged
        // count shows polling ended.
        int polls = server.queries().size();
        for (int i = 0; i < 220; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(polls, server.queries().size());
    }

    @Test
    public void backgroundServiceRulesForTheFront() throws Exception {
        // One reply per poll, in order: no_active_session brings the app to the front, a follow-on
        // job not awaiting a decision does not, and the 500 is reported as getUpdatesError.
        server.queue(200, "{\"error\":\"no_active_session\"}");
        server.queue(200, "{\"follow_on_jobs\":[{\"awaiting_offer_decision\":false}]}");
        server.queue(500, "{}");
        Map<String, String> arguments = new HashMap<>();
        arguments.put("email", "e");
        arguments.put("password", "p");
        arguments.put("path", server.url("/u"));
        ServiceController<BackgroundService> controller = start(BackgroundService.class, "com.cabmyride.driver/background_service", arguments);

        awaitHeard(2);
        // Polls 1, 2 and 3 finish at 2, 4 and 6 heard calls.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        awaitHeard(4);
        assertEquals("getUpdatesSuccess", heard.get(3).method);
        assertNull(nextStartedActivity());
        awaitHeard(6);
        assertEquals("getUpdatesError", heard.get(5).method);
        // Ends polling directly, because this test does not go through stop.
        controller.get().cancelPolling();
    }

    @Test
    public void aryvoServicePollsWithTheDriverTokenAndComesToFrontOnError() throws Exception {
        // Null errorMessage is a success without coming to the front; "expired" brings the app to
        // the front.
        server.queue(200, "{\"errorMessage\":null}");
        server.queue(200, "{\"errorMessage\":\"expired\"}");
        Map<String, String> arguments = new HashMap<>();
        arguments.put("path", server.url("/aryvo"));
        arguments.put("driverToken", "t0k");
        ServiceController<AryvoBackgroundService> controller = start(AryvoBackgroundService.class, "com.cabmyride.driver/aryvo_background_service", arguments);

        awaitHeard(1);
        // With no fix yet, the first query carries only the driver token.
        assertEquals("/aryvo?driverToken=t0k", server.queries().get(0));
        assertEquals("getUpdatesSuccess", heard.get(0).method);
        assertNull(nextStartedActivity());
        locate(51.5, -0.12);
        awaitHeard(2);
        // After the fix, the query adds lat and lng; this service uses lng where BackgroundService
        // uses lon.
        assertEquals("/aryvo?driverToken=t0k&lat=51.5&lng=-0.12", server.queries().get(1));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        stop(controller, "com.cabmyride.driver/aryvo_background_service");
        controller.destroy();
    }

    /** Keeps the reply a channel gives. */
    static class Replies implements MethodChannel.Result {
        Object value;
        /**
         * Boxed, so null means no success reply has arrived; tests compare against Boolean.TRUE.
         */
        Boolean answered;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }
}
