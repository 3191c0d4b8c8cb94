package com.fenvevo.base.analytics.reporting;

/**
 * Reports crashes; bound to CrashlyticsHelper or, in stub mode, to CrashTrackerStub.
 */
public interface CrashTracker {
}
