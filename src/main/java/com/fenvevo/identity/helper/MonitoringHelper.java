/*
 * Reporting hooks for failed logins, failed discovery-config fetches and token refreshes.
 */
package com.fenvevo.identity.helper;

public interface MonitoringHelper {
    void logFailedAuth(Throwable throwable);

    void logFailedGetDiscoveryConfig(Throwable throwable);

    void logTokenRefreshResult(boolean success, Throwable throwable);
}
