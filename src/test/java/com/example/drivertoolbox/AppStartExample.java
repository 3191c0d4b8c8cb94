/*
 * Runs the whole app once under Robolectric and prints what happens instead of asserting anything.
 * The start method first seeds the chat, merchant and dispatch services and builds MainActivity.
 * It then sends Dart-side method calls through the engine's DartExecutor with the call helper and
 * prints each reply. Handlers on two channels print the calls the app makes back to Dart.
 * runScreen plays Android's part for the payment screens. The dart field is only set once the
 * activity is built, so every call must come after that.
 */
package com.example.drivertoolbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.service.MerchantAccountService;
import com.twilio.chat.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import dispatch.DispatchServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start: the app under Robolectric, its Android host, with the stand-ins. This plays the
 * host's part: the Dart side (calls each channel, answers getActiveBookingID, prints the replies
 * and the calls the app makes) and Android's part for the screens and the service the app starts.
 * Run it with mvn -B -q test -Dtest=AppStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    /**
     * Robolectric's application; shadowOf(app) grants permissions, wires the service bind and
     * hands out the intents the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in start from the built activity's engine; call dereferences it, so it stays null until
     * then.
     */
    private DartExecutor dart;

    /**
     * Pairs the varargs into an argument map: even positions are keys cast to String, and the
     * value follows each key. For example, ("apiKey", "affiliate-key") becomes
     * {apiKey=affiliate-key}. An odd count throws ArrayIndexOutOfBoundsException on the missing
     * value. The reply is printed by whichever of the three callbacks the channel invokes.
     */
    private void call(String channel, String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        dart.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(channel + " " + method + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(channel + " " + method + " -> error " + errorCode);
            }

            @Override
            public void notImplemented() {
                System.out.println(channel + " " + method + " -> not implemented");
            }
        });
    }

    /** Android's part: runs the screen the activity started for a result and hands back its answer. */
    private void runScreen(Activity activity, Class<? extends Activity> type) {
        // Takes the pending start-for-result; if the activity started none, started is null and
        // the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only create() runs, so the screen's result code and intent are whatever it set during
        // onCreate.
        Activity screen = Robolectric.buildActivity(type, started.intent).create().get();
        // Passes back the same intent the activity started, so the result is matched to its
        // request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void start() throws Exception {
        // The services' owners: a chat user with a channel, a merchant account, the dispatch backend.
        ChatService.addUser("driver", "chat-token");
        // CH1 is the channel that sendMessageToChannel targets further down.
        ChatService.addChannel("CH1", "Booking 1", "booking-1", "driver");
        MerchantAccountService.addMerchant("merchant-token", "M1", "GBP");
        // As in a fresh process, no SDK state is left from the tests run before.
        new ReaderModuleCoreState(false, null);
        DispatchServer server = new DispatchServer();
        // Answers the service's first poll; a body with new_job_token is the case
        // BackgroundServicesTest shows bringing MainActivity to the front.
        server.queue(200, "{\"new_job_token\":\"J1\"}");
        // Granted before the activity is built, so start-up can register for location updates
        // without waiting on a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // These are the two channels the app calls back into from its own side, so each needs a
        // Dart handler before anything triggers them.
        for (String channel : new String[]{"TWILIO_CHAT_CHANNEL", "com.cabmyride.driver/background_service"}) {
            dart.setDartHandler(channel, (call, result) -> {
                System.out.println("app calls " + channel + " " + call.method + " " + call.arguments);
                // The service asks for getActiveBookingID before polling and sends the answer, 7,
                // as booking_id; every other call gets null.
                result.success(call.method.equals("getActiveBookingID") ? 7 : null);
            });
        }

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        // The fix is queued for the main looper, and idling delivers it to the activity's listener
        // before getLocation asks for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        call("com.cabmyride.driver/location", "getLocation");

        // Initialise comes first; login and requestPayment each open an SDK screen that runScreen
        // then completes.
        call("com.cabmyride.driver/sumup", "sumup/initialise", "apiKey", "affiliate-key");
        call("com.cabmyride.driver/sumup", "sumup/login", "accessToken", "merchant-token");
        // The reader state was reset above, so the merchant is logged out and login opens
        // LoginActivity.
        runScreen(activity, com.fenvevo.merchant.reader.api.LoginActivity.class);
        call("com.cabmyride.driver/sumup", "sumup/requestPayment", "amount", "12.50", "foreignTransactionID", "T1", "bookingID", "7");
        runScreen(activity, com.fenvevo.merchant.reader.api.CheckoutActivity.class);

        call("TWILIO_CHAT_CHANNEL", "login", "accessToken", "chat-token");
        call("TWILIO_CHAT_CHANNEL", "checkStatus");
        call("TWILIO_CHAT_CHANNEL", "getChannels");
        // Lets the results of login and getChannels land on the main looper before a message is
        // sent to CH1.
        shadowOf(Looper.getMainLooper()).idle();
        call("TWILIO_CHAT_CHANNEL", "sendMessageToChannel", "channelSID", "CH1", "messageContent", "On my way");

        // View id 1 gives the view its own channel, mapbox_map_1, which the next call uses.
        activity.getFlutterEngine().getPlatformViewsController().getRegistry().createView(activity, "mapbox_map", 1, null);
        call("mapbox_map_1", "mapView#zoom", "zoom", 14);

        // Android's part for the service: run the one the activity started, and connect its bind.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.get().onBind(null));
        call("com.cabmyride.driver/background_service", "startForegroundService",
                "email", "driver@example.com", "password", "secret", "path", server.url("/updates"));
        // Lets the activity issue its startService, whose intent the next line hands to the
        // service as start id 1.
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Waits at most 200 × 25 ms = 5 s for the first poll, idling each round so replies reach
        // the Dart handlers.
        for (int i = 0; i < 200 && server.queries().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 20 × 25 ms = 0.5 s lets the forwarded reply and any bring-to-front activity
        // start happen.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("dispatch backend got " + server.queries());
        // Null when the service started no activity.
        Intent front = shadowOf(app).getNextStartedActivity();
        System.out.println("brought to front: " + (front == null ? null : front.getComponent().getShortClassName()));
        call("com.cabmyride.driver/background_service", "stopForegroundService");
        server.stop();
    }
}
