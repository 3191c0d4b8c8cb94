/*
 * Checks, under Robolectric, how the monitoring logger turns events into lines under the "Pythia"
 * log tag, and which metric each reader event gets. Tests build the helper in one of two ways:
 * through the monitoring injection manager, or directly via recordingHelper. The subclass that
 * recordingHelper creates appends each event reaching logEvent to the shared logged list, then
 * passes it on. Assertions then read that list for tags and metric labels, or read the captured
 * log lines from ShadowLog. Toothpick scopes are global, so tearDown resets them after each test
 * to keep one test's bindings from leaking into the next.
 */
package com.fenvevo;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.*;
import com.fenvevo.identity.helper.PythiaMonitoringHelper;
import com.fenvevo.pythia.kit.*;

import java.io.IOException;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class PythiaMonitoringTest {

    /**
     * A fixed device id lets the shortened id in each line be asserted; the lines carry its first
     * group, the part before the first dash, followed by "#".
     */
    private static final UUID DEVICE = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in call order by the recordingHelper subclass, so index n is the n-th event logged in
     * a test. JUnit makes a new test instance per method, so the list starts empty in each test.
     */
    private final List<PythiaLogEvent> logged = new ArrayList<>();

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    /** The helper as the program builds it, with the events it finally logs recorded. */
    private PythiaLoggerHelper recordingHelper() {
        // The event is recorded before super is called, so the list keeps it even when the parent
        // writes no line. The list holds references, so labels read later reflect the event object
        // as the helper leaves it.
        final PythiaLoggerHelper helper = new PythiaLoggerHelper(context, "key", new PreferencesDeviceIdDao(context, "device"),
                true, new AppConfiguration(true, "app.id", 42, "1.2")) {
            @Override
            public void logEvent(final PythiaLogEvent event) {
                logged.add(event);
                super.logEvent(event);
            }
        };
        // init sets the environment and device id; lastMetricLabels later sees the environment as
        // the formatted "Production" label.
        helper.init("production", DEVICE);
        return helper;
    }

    private static List<ShadowLog.LogItem> lines() {
        return ShadowLog.getLogsForTag("Pythia");
    }

    /**
     * Requires exactly one metric with the given name on the most recent event, so an event
     * carrying no metric or two fails here instead of passing on a stale label. If nothing was
     * logged, ArrayList.get(-1) throws IndexOutOfBoundsException.
     */
    private Map<String, String> lastMetricLabels(final String name) {
        final List<Metric> metrics = logged.get(logged.size() - 1).getMetrics();
        assertEquals(1, metrics.size());
        assertEquals(name, metrics.get(0).getName());
        return metrics.get(0).getLabels();
    }

    private static Map<String, String> tags(final String key, final String value) {
        // A mutable copy, because singletonMap cannot be changed, while the events' tags later
        // show entries such as platform_name that the test never passed.
        return new HashMap<>(Collections.singletonMap(key, value));
    }

    @Test
    public void injectedLoggerWritesEachLineWithDefaultTagsAndMetrics() {
        // Taken from the monitoring module's bindings, so this is the logger class the program
        // injects, not a hand-built one.
        final PythiaMonitoringLogger logger = new MonitoringInjectionManager(context,
                new AppConfiguration(true, "app.id", 42, "1.2")).get(PythiaMonitoringLogger.class);
        // The merchant code is set before init, and the line still carries merchant_code=M0.
        logger.setMerchantCode("M0");
        logger.init("staging", DEVICE);
        // The raw "staging" passed to init is shown capitalised.
        assertEquals("Staging", logger.getFormattedEnvironmentName());
        logger.logEvent(new PythiaLogEvent(LogType.WARNING, "hello", tags("k", "v"), logger.createBooleanMetric("metric", true)));

        final ShadowLog.LogItem item = lines().get(0);
        // A WARNING event is written to logcat at Log.WARN priority.
        assertEquals(Log.WARN, item.type);
        // The line mixes two spellings. The server_environment tag keeps the lower-case string
        // given to init, while the metric's label uses the formatted "Staging". app_version joins
        // the AppConfiguration's id, number and version string with slashes.
        for (String part : new String[]{"[STAGING] warning: hello", "k=v", "merchant_code=M0", "server_environment=staging",
                "shorted_device_uuid=123e4567#", "app_version=app.id/42/1.2", "metric{", "server_environment=Staging"}) {
            assertTrue(part + " in " + item.msg, item.msg.contains(part));
        }
    }

    @Test
    public void readerEventsGetTheFirstMatchingMetric() {
        final PythiaLoggerHelper helper = recordingHelper();
        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login successful", tags("login_result", "TRUE")));
        // The tag value is upper-case "TRUE" yet still yields the label "true".
        assertEquals("true", lastMetricLabels("mobile_login").get("success"));
        // a message matching login and cube call gets only the login metric; "yes" is no success
        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login failed, Cube Call Result", tags("login_result", "yes")));
        assertEquals("false", lastMetricLabels("mobile_login").get("success"));

        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Mobile Login Steps", tags("step", "pin")));
        assertEquals("pin", lastMetricLabels("mobile_login_steps").get("step"));
        // Metric labels carry the formatted environment name, not the raw string given to init.
        assertEquals("Production", lastMetricLabels("mobile_login_steps").get("server_environment"));
        // Index 2 is the Mobile Login Steps event; platform_name "android" appears in its tags
        // although the test passed only "step".
        assertEquals("android", logged.get(2).getTags().get("platform_name"));
        helper.logReaderEvent(new PythiaLogEvent(LogType.ERROR, "Cube Call Result", tags("code", "7")));
        assertEquals("7", lastMetricLabels("cube_call_result").get("code"));

        final PythiaLogEvent other = new PythiaLogEvent(LogType.INFO, "other", tags("a", "b"));
        helper.logReaderEvent(other);
        // An unmatched message is passed through as the same object with no metric added. Each of
        // the five reader events, matched or not, wrote exactly one line.
        assertTrue(logged.get(4) == other && other.getMetrics().isEmpty());
        assertEquals(5, lines().size());
    }

    @Test
    public void environmentsMerchantCodeAndDisabledLogs() {
        final PythiaLoggerHelper helper = recordingHelper();
        // init accepts the lower-case "staging", yet the capitalised display form maps to null, so
        // display names cannot be fed back into this lookup.
        assertNull(PythiaLoggerHelper.pythiaEnvironmentForString("Staging"));
        helper.init("test", DEVICE);
        // "test" is shown as "Test", but the line prefix below reads DEVELOPMENT, so the display
        // name and the prefix come from different mappings.
        assertEquals("Test", helper.getFormattedEnvironmentName());
        helper.logEvent(new PythiaLogEvent(LogType.DEBUG, "one", Collections.emptyMap()));
        assertTrue(lines().get(0).msg.startsWith("[DEVELOPMENT] debug: one"));
        // With no merchant code set, the tag falls back to n/a.
        assertTrue(lines().get(0).msg.contains("merchant_code=n/a"));

        helper.setMerchantCode("M1");
        // setEnvironment takes the enum directly and changes the display name, the prefix and the
        // raw server_environment tag together.
        helper.setEnvironment(Pythia.Environment.STAGING);
        assertEquals("Staging", helper.getFormattedEnvironmentName());
        helper.logEvent(new PythiaLogEvent(LogType.CRITICAL, "two", Collections.emptyMap()));
        assertTrue(lines().get(1).msg.startsWith("[STAGING] critical: two"));
        assertTrue(lines().get(1).msg.contains("merchant_code=M1"));
        assertTrue(lines().get(1).msg.contains("server_environment=staging"));

        // Logging is switched off through the field itself. With it off, even a matching reader
        // event writes nothing, so the line count stays at two.
        helper.mIsSendingLogsEnabled = false;
        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login successful", Collections.emptyMap()));
        assertEquals(2, lines().size());

        // setEnvironment alone, without init, is enough to log
        final PythiaLoggerHelper uninitialised = new PythiaLoggerHelper(context, "key", new PreferencesDeviceIdDao(context, "device"),
                true, new AppConfiguration(true, "app.id", 42, "1.2"));
        uninitialised.setEnvironment(Pythia.Environment.PRODUCTION);
        uninitialised.logEvent(new PythiaLogEvent(LogType.INFO, "three", Collections.emptyMap()));
        // Without init no device id was given, so the shortened id reads n/a.
        assertTrue(lines().get(2).msg.contains("shorted_device_uuid=n/a"));
    }

    @Test
    public void monitoringHelperLogsLoginStepsAndTokenRefreshes() {
        // Wraps the recording helper, so the monitoring helper's calls land both in logged and in
        // the log lines.
        final PythiaMonitoringHelper monitoring = new PythiaMonitoringHelper(recordingHelper(), new PythiaTagsHelper());
        monitoring.logFailedAuth(new IOException("offline"));
        assertEquals("auth", lastMetricLabels("mobile_login_steps").get("step"));
        // A failed auth becomes a Mobile Login Steps event with step auth; error_domain holds the
        // exception's class in Class.toString form.
        assertEquals("class java.io.IOException", lastMetricLabels("mobile_login_steps").get("error_domain"));
        assertEquals("Mobile Login Steps", logged.get(0).getMessage());
        // A null error is accepted and still logs its step.
        monitoring.logFailedGetDiscoveryConfig(null);
        assertEquals("getDiscoveryConfig", lastMetricLabels("mobile_login_steps").get("step"));

        // A failed refresh is labelled invalid_token here. error_reason is the cause's toString,
        // not the outer IOException's message.
        monitoring.logTokenRefreshResult(false, new IOException("x", new IllegalStateException("cause")));
        final Map<String, String> labels = lastMetricLabels("mobile_identity_token_refresh");
        assertEquals("invalid_token", labels.get("error_type"));
        assertEquals("java.lang.IllegalStateException: cause", labels.get("error_reason"));
        monitoring.logTokenRefreshResult(true, null);
        // On success the error type falls back to n/a.
        assertEquals("n/a", lastMetricLabels("mobile_identity_token_refresh").get("error_type"));
        // Four monitoring calls, four written lines.
        assertEquals(4, lines().size());
    }
}
