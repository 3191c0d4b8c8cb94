/*
 * Declares the monitoring logger. It has setup methods: init with an environment name and device
 * UUID, setEnvironment, setMerchantCode and start. It also has builders of Metric values and two
 * methods that take a whole PythiaLogEvent.
 */
package com.fenvevo.base.analytics.monitoring;

import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.Pythia;

import java.util.Map;
import java.util.UUID;

public interface PythiaMonitoringLogger {
    Metric createBooleanMetric(String name, boolean success);

    Metric createMetricWithTags(String name, Map<String, String> tags);

    String getFormattedEnvironmentName();

    void init(String environmentName, UUID deviceUUID);

    boolean isSendingLogsEnabled();

    void logEvent(PythiaLogEvent pythiaLogEvent);

    void logReaderEvent(PythiaLogEvent pythiaLogEvent);

    void setEnvironment(Pythia.Environment environment);

    void setMerchantCode(String merchantCode);

    void start();
}
