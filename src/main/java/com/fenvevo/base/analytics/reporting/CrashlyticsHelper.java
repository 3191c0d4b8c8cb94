/*
 * A CrashTracker with no members of its own beyond an injectable constructor.
 */
package com.fenvevo.base.analytics.reporting;

import javax.inject.Inject;

public class CrashlyticsHelper implements CrashTracker {

    @Inject
    public CrashlyticsHelper() {
    }
}
