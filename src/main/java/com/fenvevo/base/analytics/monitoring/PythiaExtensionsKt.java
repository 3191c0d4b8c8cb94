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
        return StringsKt.J(message, "Cube Call Result", false, 2, (Object)null);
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
        if (StringsKt.J(message, "Login successful", false, 2, (Object)null)) {
            isLoginResult = true;
        } else {
            final String message2 = pythiaLogEvent.getMessage();
            isLoginResult = StringsKt.J(message2, "Login failed", false, 2, (Object)null);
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
        return StringsKt.J(message, "Mobile Login Steps", false, 2, (Object)null);
    }
}
