/*
 * trackEvent has an empty body, so every event name and property map passed to it is dropped
 * without being read, nulls included.
 */
package com.fenvevo.base.analytics.tracking;

import java.util.Map;

import javax.inject.Inject;

import shared.kits.analytics.AnalyticsTracker;

/**
 * No-op {@link AnalyticsTracker}.
 */
public class AnalyticsTrackerStub implements AnalyticsTracker {

    @Inject
    public AnalyticsTrackerStub() {
    }

    @Override
    public void trackEvent(final String eventName, final Map<String, String> properties) {
    }
}
