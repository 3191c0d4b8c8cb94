/*
 * Reports identity events to Pythia monitoring. Each method builds a tag map, turns it into one
 * Metric through the logger and logs a single INFO PythiaLogEvent carrying that metric and an
 * empty extra map. The two failure methods share the "mobile_login_steps" metric and differ only
 * in the step name passed to the tags helper; the token-refresh method builds its tags by hand.
 */
package com.fenvevo.identity.helper;

import com.fenvevo.base.analytics.monitoring.LogType;
import com.fenvevo.base.analytics.monitoring.PythiaLogEvent;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;
import com.fenvevo.pythia.kit.Metric;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class PythiaMonitoringHelper implements MonitoringHelper {

    public static final String PYTHIA_MESSAGE_MOBILE_IDENTITY_TOKEN_REFRESH = "Mobile Identity Token Refresh";

    public static final String PYTHIA_LOG_ERROR_TYPE = "error_type";
    public static final String PYTHIA_LOG_INVALID_TOKEN = "invalid_token";

    public static final Companion Companion = new Companion(null);

    public static final String PYTHIA_NAME_MOBILE_IDENTITY_TOKEN_REFRESH = "mobile_identity_token_refresh";

    private final PythiaMonitoringLogger pythiaLogger;
    private final PythiaTagsHelper pythiaTagsHelper;

    @Inject
    public PythiaMonitoringHelper(final PythiaMonitoringLogger pythiaLogger,
                                  final PythiaTagsHelper pythiaTagsHelper) {
        this.pythiaLogger = pythiaLogger;
        this.pythiaTagsHelper = pythiaTagsHelper;
    }

    @Override
    public void logFailedAuth(final Throwable throwable) {
        // The step name "auth" is the only difference from logFailedGetDiscoveryConfig; the
        // remaining arguments and the throwable go to the tags helper as given.
        final Map<String, String> tags = pythiaTagsHelper.createMobileLoginStepTags(false, "auth", null, false, true, throwable);
        final Metric metric = pythiaLogger.createMetricWithTags("mobile_login_steps", tags);
        pythiaLogger.logEvent(new PythiaLogEvent(LogType.INFO, "Mobile Login Steps", MapsKt.emptyMap(), new Metric[]{metric}));
    }

    @Override
    public void logFailedGetDiscoveryConfig(final Throwable throwable) {
        Map<String, String> tags = pythiaTagsHelper.createMobileLoginStepTags(false, "getDiscoveryConfig", null, false, true, throwable);
        Metric metric = pythiaLogger.createMetricWithTags("mobile_login_steps", tags);
        pythiaLogger.logEvent(new PythiaLogEvent(LogType.INFO, "Mobile Login Steps", MapsKt.emptyMap(), new Metric[]{metric}));
    }

    @Override
    public void logTokenRefreshResult(final boolean success, final Throwable throwable) {
        //@formatter:off
        final Map<String, String> tags = new HashMap<>();
        tags.put("success", success ? "true" : "false");
        // Any failure is tagged invalid_token whatever the throwable is, and success always gives
        // "n/a".
        tags.put(PYTHIA_LOG_ERROR_TYPE, success ? "n/a" : PYTHIA_LOG_INVALID_TOKEN);
        // Class.toString adds a prefix, so an IllegalStateException yields "class
        // java.lang.IllegalStateException"; without a throwable the tag is "n/a".
        tags.put("error_domain", throwable != null ? throwable.getClass().toString() : "n/a");
        // Only the cause is reported, not the throwable's own message: a throwable without a cause
        // gives "n/a" even on failure.
        tags.put("error_reason", throwable != null && throwable.getCause() != null ? throwable.getCause().toString() : "n/a");

        // All four keys are always present, so every refresh metric carries the same tag set.
        final Metric metric = pythiaLogger.createMetricWithTags(PYTHIA_NAME_MOBILE_IDENTITY_TOKEN_REFRESH, tags);

        pythiaLogger.logEvent(new PythiaLogEvent(LogType.INFO, PYTHIA_MESSAGE_MOBILE_IDENTITY_TOKEN_REFRESH, MapsKt.emptyMap(), new Metric[]{metric}));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
