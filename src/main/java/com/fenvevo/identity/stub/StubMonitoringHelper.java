/*
 * Satisfies MonitoringHelper where nothing should be reported: every method returns without
 * reading its arguments, and the constructor is injectable.
 */
package com.fenvevo.identity.stub;

import com.fenvevo.identity.helper.MonitoringHelper;

import javax.inject.Inject;

/**
 * No-op {@link MonitoringHelper}.
 */
public final class StubMonitoringHelper implements MonitoringHelper {

    @Inject
    public StubMonitoringHelper() {
    }

    @Override
    public void logFailedAuth(final Throwable throwable) {
    }

    @Override
    public void logFailedGetDiscoveryConfig(final Throwable throwable) {
    }

    /**
     * Nothing is read here, so any success flag and a null throwable are both accepted.
     */
    @Override
    public void logTokenRefreshResult(final boolean success, final Throwable throwable) {
    }
}
