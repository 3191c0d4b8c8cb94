/*
 * A CrashTracker with no members, built through its injectable no-argument constructor.
 */
package com.fenvevo.base.analytics.reporting;

import javax.inject.Inject;

public class CrashTrackerStub implements CrashTracker {

    @Inject
    public CrashTrackerStub() {
    }
}
