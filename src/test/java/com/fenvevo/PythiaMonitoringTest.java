package com.fenvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.LogType;
import com.fenvevo.base.analytics.monitoring.PythiaLogEvent;
import com.fenvevo.base.analytics.monitoring.PythiaLoggerHelper;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLoggerStub;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;
import com.fenvevo.identity.helper.PythiaMonitoringHelper;
import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.PreferencesDeviceIdDao;
import com.fenvevo.pythia.kit.Pythia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class PythiaMonitoringTest {

    private static final UUID DEVICE = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PythiaLogEvent> logged = new ArrayList<>();

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    /** The helper as the program builds it, with the events it finally logs recorded. */
    private PythiaLoggerHelper recordingHelper() {
        return new PythiaLoggerHelper(context, "key", new PreferencesDeviceIdDao(context, "device"), true,
                new AppConfiguration(true, "app.id", 42, "1.2")) {
            @Override
            public void logEvent(final PythiaLogEvent event) {
                logged.add(event);
                super.logEvent(event);
            }
        };
    }

    private static String lastPythiaLine() {
        final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Pythia");
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }

    private Map<String, String> lastMetricLabels(final String name) {
        final List<Metric> metrics = logged.get(logged.size() - 1).getMetrics();
        assertEquals(1, metrics.size());
        assertEquals(name, metrics.get(0).getName());
        return metrics.get(0).getLabels();
    }

    private static Map<String, String> tags(final String key, final String value) {
        final Map<String, String> tags = new HashMap<>();
        tags.put(key, value);
        return tags;
    }

    @Test
    public void injectedLoggerWritesEachLineWithDefaultTagsAndMetrics() {
        final PythiaMonitoringLogger logger = new MonitoringInjectionManager(context,
                new AppConfiguration(true, "app.id", 42, "1.2")).get(PythiaMonitoringLogger.class);
        logger.setMerchantCode("M0");
        logger.init("staging", DEVICE);
        assertEquals("Staging", logger.getFormattedEnvironmentName());
        logger.logEvent(new PythiaLogEvent(LogType.WARNING, "hello", Collections.singletonMap("k", "v"),
                logger.createBooleanMetric("metric", true)));

        final ShadowLog.LogItem item = ShadowLog.getLogsForTag("Pythia").get(0);
        assertEquals(Log.WARN, item.type);
        for (String part : new String[]{"[STAGING] warning: hello", "k=v", "merchant_code=M0",
                "server_environment=staging", "shorted_device_uuid=123e4567#", "app_version=app.id/42/1.2",
                "platform_name=android", "metric{", "success=true", "server_environment=Staging"}) {
            assertTrue(part + " in " + item.msg, item.msg.contains(part));
        }
    }

    @Test
    public void readerEventsGetTheFirstMatchingMetric() {
        final PythiaLoggerHelper helper = recordingHelper();
        helper.init("production", DEVICE);

        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login successful", tags("login_result", "TRUE")));
        assertEquals("true", lastMetricLabels("mobile_login").get("success"));

        // a message matching login and cube call gets only the login metric; "yes" is no success
        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login failed, Cube Call Result",
                tags("login_result", "yes")));
        assertEquals("false", lastMetricLabels("mobile_login").get("success"));

        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Mobile Login Steps", tags("step", "pin")));
        final Map<String, String> labels = lastMetricLabels("mobile_login_steps");
        assertEquals("pin", labels.get("step"));
        assertEquals("Production", labels.get("server_environment"));
        assertEquals("android", logged.get(logged.size() - 1).getTags().get("platform_name"));

        helper.logReaderEvent(new PythiaLogEvent(LogType.ERROR, "Cube Call Result", tags("code", "7")));
        assertEquals("7", lastMetricLabels("cube_call_result").get("code"));

        final PythiaLogEvent other = new PythiaLogEvent(LogType.INFO, "other", tags("a", "b"));
        helper.logReaderEvent(other);
        assertTrue(logged.get(logged.size() - 1) == other && other.getMetrics().isEmpty());
        assertEquals(5, ShadowLog.getLogsForTag("Pythia").size());
    }

    @Test
    public void environmentsMerchantCodeAndDisabledLogs() {
        final PythiaLoggerHelper helper = recordingHelper();
        assertNull(PythiaLoggerHelper.pythiaEnvironmentForString("Staging"));
        helper.init("test", DEVICE);
        assertEquals("Test", helper.getFormattedEnvironmentName());
        helper.logEvent(new PythiaLogEvent(LogType.DEBUG, "one", Collections.emptyMap()));
        assertTrue(lastPythiaLine().startsWith("[DEVELOPMENT] debug: one"));
        assertTrue(lastPythiaLine().contains("merchant_code=n/a"));
        assertTrue(lastPythiaLine().contains("server_environment=test"));

        helper.setMerchantCode("M1");
        helper.setEnvironment(Pythia.Environment.PRODUCTION);
        assertEquals("Production", helper.getFormattedEnvironmentName());
        helper.logEvent(new PythiaLogEvent(LogType.CRITICAL, "two", Collections.emptyMap()));
        assertTrue(lastPythiaLine().startsWith("[PRODUCTION] critical: two"));
        assertTrue(lastPythiaLine().contains("merchant_code=M1"));
        assertTrue(lastPythiaLine().contains("server_environment=production"));

        helper.mIsSendingLogsEnabled = false;
        assertFalse(helper.isSendingLogsEnabled());
        helper.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login successful", Collections.emptyMap()));
        assertEquals(2, ShadowLog.getLogsForTag("Pythia").size());
    }

    @Test
    public void monitoringHelperLogsLoginStepsAndTokenRefreshes() {
        final PythiaLoggerHelper helper = recordingHelper();
        helper.init("staging", DEVICE);
        final PythiaMonitoringHelper monitoring = new PythiaMonitoringHelper(helper, new PythiaTagsHelper());

        monitoring.logFailedAuth(new IOException("offline"));
        Map<String, String> labels = lastMetricLabels("mobile_login_steps");
        assertEquals("auth", labels.get("step"));
        assertEquals("false", labels.get("success"));
        assertEquals("class java.io.IOException", labels.get("error_domain"));
        assertEquals(LogType.INFO, logged.get(0).getLogType());
        assertEquals("Mobile Login Steps", logged.get(0).getMessage());

        monitoring.logFailedGetDiscoveryConfig(null);
        assertEquals("getDiscoveryConfig", lastMetricLabels("mobile_login_steps").get("step"));

        monitoring.logTokenRefreshResult(false, new IOException("x", new IllegalStateException("cause")));
        labels = lastMetricLabels("mobile_identity_token_refresh");
        assertEquals("invalid_token", labels.get("error_type"));
        assertEquals("java.lang.IllegalStateException: cause", labels.get("error_reason"));

        monitoring.logTokenRefreshResult(true, null);
        labels = lastMetricLabels("mobile_identity_token_refresh");
        assertEquals("n/a", labels.get("error_type"));
        assertEquals("n/a", labels.get("error_domain"));
        assertEquals(4, ShadowLog.getLogsForTag("Pythia").size());
    }

    @Test
    public void stubLoggerSendsNothingAndHandsOutFreshEmptyLabels() {
        final PythiaMonitoringLoggerStub stub = new PythiaMonitoringLoggerStub();
        stub.start();
        stub.logEvent(new PythiaLogEvent(LogType.INFO, "x", Collections.emptyMap()));
        assertFalse(stub.isSendingLogsEnabled());
        final Metric metric = stub.createBooleanMetric("m", true);
        metric.getLabels().put("a", "b");
        assertTrue(metric.getLabels().isEmpty());
        assertNotSame(metric, stub.createMetricWithTags("m", new HashMap<>()));
        assertTrue(ShadowLog.getLogsForTag("Pythia").isEmpty());
    }
}
