/*
 * Implements PythiaMonitoringLogger with no effect. Every log, setup and start call does nothing,
 * isSendingLogsEnabled reports false, and the metric and environment methods return empty values,
 * so callers work without any client.
 */
package com.fenvevo.base.analytics.monitoring;

import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.Pythia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No-op {@link PythiaMonitoringLogger}.
 */
public final class PythiaMonitoringLoggerStub implements PythiaMonitoringLogger {

    /**
     * A new StubMetric is returned on each call. Its name is empty, and each getLabels call
     * returns a new empty map, so changes to that map are not kept.
     */
    public static final class StubMetric implements Metric {
        @Override
        public Map<String, String> getLabels() {
            return new LinkedHashMap<>();
        }

        @Override
        public String getName() {
            return "";
        }
    }

    @Override
    public Metric createBooleanMetric(final String name, final boolean success) {
        return new StubMetric();
    }

    @Override
    public Metric createMetricWithTags(final String name, final Map<String, String> metricTags) {
        return new StubMetric();
    }

    @Override
    public String getFormattedEnvironmentName() {
        // Returns an empty name straight away, with no init required, unlike the real helper.
        return "";
    }

    @Override
    public void init(final String environmentName, final UUID deviceUUID) {
    }

    @Override
    public boolean isSendingLogsEnabled() {
        return false;
    }

    @Override
    public void logEvent(final PythiaLogEvent pythiaLogEvent) {
    }

    @Override
    public void logReaderEvent(final PythiaLogEvent logEntry) {
    }

    @Override
    public void setEnvironment(final Pythia.Environment environment) {
    }

    @Override
    public void setMerchantCode(final String merchantCode) {
        // do nothing
    }

    @Override
    public void start() {
        // do nothing
    }
}
