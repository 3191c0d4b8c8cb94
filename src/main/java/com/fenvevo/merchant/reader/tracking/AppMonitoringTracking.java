/*
 * Sends a location_services_malfunction event to the given AnalyticsTracker with an immutable
 * one-entry map whose details key carries the caller's text.
 */
package com.fenvevo.merchant.reader.tracking;

import java.util.Collections;

import shared.kits.analytics.AnalyticsTracker;

public final class AppMonitoringTracking {

    private AppMonitoringTracking() {
    }

    public static void trackLocationServicesMalfunction(final AnalyticsTracker analyticsTracker, final String details) {
        analyticsTracker.trackEvent("location_services_malfunction", Collections.singletonMap("details", details));
    }
}
