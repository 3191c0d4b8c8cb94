package com.fenvevo.base.analytics.monitoring;

import kotlin.text.StringsKt;

/**
 * Classifies reader events by message text. logReaderEvent uses these checks to pick which metric
 * to attach.
 */
public final class PythiaExtensionsKt {
    /**
     * @return true if the event message reports a Cube Call result
     */
    public static final boolean isReportingCubeCallResult(PythiaLogEvent pythiaLogEvent) {
        final String message = pythiaLogEvent.getMessage();
        return StringsKt.contains(message, "Cube Call Result", false);
    }

    /**
     * @return true if the event message reports a successful or failed login
     */
    public static final boolean isReportingLoginResult(PythiaLogEvent pythiaLogEvent) {
        // Either phrase makes this true. The "Login failed" check runs only when the "Login
        // successful" check does not match.
        boolean ret = false;
        final String message = pythiaLogEvent.getMessage();
        boolean isLoginResult;
        if (StringsKt.contains(message, "Login successful", false)) {
            isLoginResult = true;
        } else {
            isLoginResult = StringsKt.contains(message, "Login failed", false);
        }

        if (isLoginResult) {
            ret = true;
        }

        return ret;
    }

    /**
     * @return true if the event message reports Mobile Login Steps
     */
    public static final boolean isReportingMobileLoginSteps(PythiaLogEvent pythiaLogEvent) {
        final String message = pythiaLogEvent.getMessage();
        return StringsKt.contains(message, "Mobile Login Steps", false);
    }
}
