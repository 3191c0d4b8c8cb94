package com.fenvevo.base.analytics.monitoring;

import com.fenvevo.pythia.kit.Metric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One monitoring log line. The tags are copied into a map of the event's own, so callers may pass
 * an immutable map and later metrics may still add to the event's tags.
 */
public class PythiaLogEvent {
    private final LogType mLogType;
    private final String mMessage;
    private final Map<String, String> mTags;
    private final List<Metric> mMetrics;

    public PythiaLogEvent(final LogType logType, final String message, final Map<String, String> tags,
                          final Metric... metrics) {
        mLogType = logType;
        mMessage = message;
        mTags = new HashMap<>(tags);
        mMetrics = Arrays.asList(metrics);
    }

    public LogType getLogType() {
        return mLogType;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, String> getTags() {
        return mTags;
    }

    public List<Metric> getMetrics() {
        return mMetrics;
    }

    @Override
    public String toString() {
        return "PythiaLogEvent{" + mLogType + ", " + mMessage + ", " + mTags + ", " + mMetrics + "}";
    }
}
