/*
 * Tests TwilioChatHandler through its method channel against an in-memory ChatService that setUp
 * seeds with users, tokens and channels. ChatService is used through static methods, and every
 * seeded name is built from the static counter run (driver1, token1, CH1 and so on), so each test
 * adds its own distinct users and channels. Each handler gets its own FlutterEngine; tests call it
 * with call(), and a Dart-side handler records every call the handler makes back into a list. Some
 * callbacks, such as channelSynchronized, arrive only after the main looper idles.
 */
package com.example.drivertoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.twilio.chat.ChatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Dart side of "TWILIO_CHAT_CHANNEL" against the in-memory chat service. */
@RunWith(RobolectricTestRunner.class)
public class TwilioChatHandlerTest {

    private static final String CHANNEL = "TWILIO_CHAT_CHANNEL";
    /**
     * Static, so it keeps counting across every test in the run and gives each setUp fresh names.
     */
    private static int run;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<MethodCall> heard = new ArrayList<>();
    private DartExecutor dart;
    private String driver;
    private String token;
    private String channelSid;

    @Before
    public void setUp() {
        run++;
        driver = "driver" + run;
        token = "token" + run;
        channelSid = "CH" + run;
        ChatService.addUser(driver, token);
        ChatService.addUser("passenger" + run, "passengerToken" + run);
        // The booking channel has the driver and the passenger as members; the second channel has
        // only the passenger, so the driver's getChannels lists the booking channel alone.
        ChatService.addChannel(channelSid, "Booking " + run, "booking-" + run, driver, "passenger" + run);
        ChatService.addChannel("CHother" + run, "Other", "other-" + run, "passenger" + run);
        // The default handler records its calls back into heard.
        dart = startHandler(heard);
    }

    /**
     * A new engine per handler lets a driver and a passenger handler run side by side; the
     * Dart-side handler only records each call and never replies.
     */
    private DartExecutor startHandler(List<MethodCall> calls) {
        DartExecutor executor = new FlutterEngine(context).getDartExecutor();
        new TwilioChatHandler(context, executor.getBinaryMessenger());
        executor.setDartHandler(CHANNEL, (call, result) -> calls.add(call));
        return executor;
    }

    /**
     * Builds the argument map from key-value pairs and returns a synchronous success value, or
     * null if none came; an error reply becomes an AssertionError carrying the message, so tests
     * can read it with assertThrows, while notImplemented carries the method name.
     */
    private static Object call(DartExecutor executor, String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Object[] reply = {null};
        executor.callFromDart(CHANNEL, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                throw new AssertionError(errorMessage);
            }

            @Override
            public void notImplemented() {
                throw new AssertionError(method);
            }
        });
        return reply[0];
    }

    private List<String> heardMethods() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : heard) {
            methods.add(call.method);
        }
        return methods;
    }

    /**
     * Matches the whole message of any ShadowLog entry, not a substring.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idling after getChannels lets channel synchronization finish before the test sends or
     * fetches messages.
     */
    private void loginAndSync(DartExecutor executor, String accessToken) {
        call(executor, "login", "accessToken", accessToken);
        call(executor, "getChannels");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls one key from each message map, keeping the order of the reply.
     */
    private List<Object> values(Object messages, String key) {
        List<Object> values = new ArrayList<>();
        for (Object message : (List<?>) messages) {
            values.add(((Map<?, ?>) message).get(key));
        }
        return values;
    }

    @Test
    public void loginConnectsAndTellsDartTheIdentity() {
        // Before any login the status is "disconnected".
        assertEquals("disconnected", call(dart, "checkStatus"));

        call(dart, "login", "accessToken", token);

        // A successful login makes two calls back, loginSuccessful and then identity, whose
        // argument is the user name.
        assertEquals(Arrays.asList("loginSuccessful", "identity"), heardMethods());
        assertEquals(driver, heard.get(1).arguments);
        assertEquals("connected", call(dart, "checkStatus"));
    }

    @Test
    public void loginAndRefreshKeepTheTokenOutOfTheLog() {
        call(dart, "login", "accessToken", token);
        call(dart, "refreshToken", "accessToken", token);

        assertTrue(logged("Twilio Chat Token successfully refreshed"));
        // No log line may contain the raw token after both login and refresh.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void unknownTokenIsLoggedAndStaysDisconnected() {
        // "forged" was never added to ChatService, so login makes no call back and is only logged.
        call(dart, "login", "accessToken", "forged");

        assertTrue(logged("Access token is not valid"));
        assertTrue(heard.isEmpty());
        assertEquals("disconnected", call(dart, "checkStatus"));
    }

    @Test
    public void getChannelsListsSubscribedChannelsThenTheirSynchronization() {
        call(dart, "login", "accessToken", token);
        heard.clear();

        // The channel list comes back synchronously, while channelSynchronized waits for the
        // looper.
        List<?> channels = (List<?>) call(dart, "getChannels");

        Map<String, Object> expected = new HashMap<>();
        expected.put("sid", channelSid);
        expected.put("friendlyName", "Booking " + run);
        expected.put("uniqueName", "booking-" + run);
        assertEquals(Arrays.asList(expected), channels);
        assertTrue(heard.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("channelSynchronized"), heardMethods());
        assertEquals(expected, heard.get(0).arguments);
    }

    @Test
    public void sentMessageReachesEveryMemberAsNewMessage() {
        List<MethodCall> passengerHeard = new ArrayList<>();
        // A second handler logged in as the passenger shows that the message also reaches other
        // members.
        DartExecutor passenger = startHandler(passengerHeard);
        loginAndSync(passenger, "passengerToken" + run);
        loginAndSync(dart, token);
        heard.clear();
        long before = System.currentTimeMillis();

        assertEquals("success", call(dart, "sendMessageToChannel", "channelSID", channelSid, "messageContent", "On my way"));

        long after = System.currentTimeMillis();
        assertEquals(Arrays.asList("newMessage"), heardMethods());
        Map<?, ?> message = (Map<?, ?>) heard.get(0).arguments;
        // The first message in a channel gets index 0, and its sid starts with "IM".
        assertTrue(((String) message.get("sid")).startsWith("IM"));
        assertEquals(driver, message.get("author"));
        assertEquals(0L, message.get("index"));
        assertEquals("On my way", message.get("body"));
        assertEquals(channelSid, message.get("channelSid"));
        // London wall time without an offset
        long created = LocalDateTime.parse((String) message.get("dateCreated"))
                .atZone(ZoneId.of("Europe/London")).toInstant().toEpochMilli();
        // The parsed creation time must fall within the wall-clock window around the send.
        assertTrue(created >= before && created <= after);
        // The passenger's latest call back carries the same message map that the driver's handler
        // heard.
        assertEquals(message, passengerHeard.get(passengerHeard.size() - 1).arguments);
        // After a message is sent, the channel listing includes lastMessageDate.
        assertTrue(((Map<?, ?>) ((List<?>) call(dart, "getChannels")).get(0)).containsKey("lastMessageDate"));
    }

    @Test
    public void expiredTokenAsksDartToRefreshAndTheNewTokenServes() {
        loginAndSync(dart, token);
        heard.clear();
        // Revoking after the sync makes the next request fail as expired.
        ChatService.revokeToken(token);

        // The failed send is answered with an error, and the handler asks Dart for a new token
        // with refreshToken.
        assertEquals("Access token has expired", assertThrows(AssertionError.class,
                () -> call(dart, "sendMessageToChannel", "channelSID", channelSid, "messageContent", "lost")).getMessage());
        // Registering a Firebase token while the access token is expired neither logs success nor
        // stores a push token.
        call(dart, "setFirebaseToken", "firebaseToken", "fcm" + run);

        assertEquals(Arrays.asList("refreshToken"), heardMethods());
        assertTrue(logged("Error Access token has expired"));
        assertFalse(logged("Registered firebase token fcm" + run));
        assertNull(ChatService.pushToken(driver));

        // Another user's valid token does not refresh the driver's session.
        call(dart, "refreshToken", "accessToken", "passengerToken" + run);
        assertFalse(logged("Twilio Chat Token successfully refreshed"));

        // Issuing a new token for the driver lets refresh, push registration and sending all
        // succeed again.
        ChatService.addUser(driver, "renewed" + run);
        call(dart, "refreshToken", "accessToken", "renewed" + run);
        call(dart, "setFirebaseToken", "firebaseToken", "fcm" + run);

        assertTrue(logged("Twilio Chat Token successfully refreshed"));
        assertTrue(logged("Registered firebase token fcm" + run));
        assertEquals("fcm" + run, ChatService.pushToken(driver));
        assertEquals("success", call(dart, "sendMessageToChannel", "channelSID", channelSid, "messageContent", "back"));
    }

    @Test
    public void recentAndPaginatedMessagesPageTheHistory() {
        loginAndSync(dart, token);
        // Five sends give bodies m0 to m4 at indexes 0 to 4.
        for (int i = 0; i < 5; i++) {
            call(dart, "sendMessageToChannel", "channelSID", channelSid, "messageContent", "m" + i);
        }

        // count 2 returns the last two messages in ascending order: m3, m4.
        assertEquals(Arrays.asList("m3", "m4"),
                values(call(dart, "getRecentMessagesForChannel", "channelSID", channelSid, "count", 2), "body"));
        // A page of 2 ending at index 3 inclusive gives indexes 2 and 3.
        assertEquals(Arrays.asList(2L, 3L),
                values(call(dart, "getPaginatedMessagesForChannel", "channelSID", channelSid, "count", 2, "index", 3), "index"));
    }

    @Test
    public void failedMessageFetchesAnswerWithTheError() {
        loginAndSync(dart, token);
        ChatService.revokeToken(token);

        // With the token revoked, both fetch methods reply with the error message rather than an
        // empty list.
        assertEquals("Access token has expired", assertThrows(AssertionError.class,
                () -> call(dart, "getRecentMessagesForChannel", "channelSID", channelSid, "count", 2)).getMessage());
        assertEquals("Access token has expired", assertThrows(AssertionError.class,
                () -> call(dart, "getPaginatedMessagesForChannel", "channelSID", channelSid, "count", 2, "index", 3)).getMessage());
    }
}
