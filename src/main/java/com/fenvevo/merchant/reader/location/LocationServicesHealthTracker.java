/*
 * Detects a loop of location-services checks. The first report opens a 30-second window by posting
 * a delayed message on the main looper, and later reports inside that window only raise a counter.
 * When the message runs, it sends a malfunction event to analytics if the counter has reached 30.
 * The counter is reset only when a new window opens.
 */
package com.fenvevo.merchant.reader.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;

import shared.kits.analytics.AnalyticsTracker;
import app.sdk.common.log.AppLog;

import javax.inject.Inject;

public class LocationServicesHealthTracker {

    /**
     * Marks the delayed message so hasMessages can tell whether a window is open.
     */
    private static final int AVAILABILITY_CHECK_MESSAGE = 42;
    private static final int AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS = 30 * 1000;
    private static final int AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD = 30;

    private final Handler mAvailabilityCheckingInvocationsHandler =
            new Handler(Looper.getMainLooper());
    private int mAvailabilityInvocationsCounter = 0;
    private final AnalyticsTracker mAnalyticsTracker;

    private final Runnable mAvailabilityCheckCounterCallback = new Runnable() {
        @Override
        public void run() {
            // The report that opened the window is not counted, so 31 calls within 30 seconds
            // trigger the event and 30 do not.
            if (mAvailabilityInvocationsCounter >= AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD) {
                AppLog.log("Availability check malfunction threshold reached (actual invocations: "
                        + mAvailabilityInvocationsCounter + ")"
                        + ". Reporting failure");
                final String details = "Availability check malfunction threshold reached";
                AppMonitoringTracking.trackLocationServicesMalfunction(mAnalyticsTracker, details);
            }
        }
    };

    @Inject
    public LocationServicesHealthTracker(AnalyticsTracker analyticsTracker) {
        mAnalyticsTracker = analyticsTracker;
    }

    /**
     * Used to report that the availability of location services was checked, to track
     * application level malfunctions (e.g. stuck in state that continuously asks location availability.)
     * If the count of reports within AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS reaches
     * AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD, report is issued.
     */
    public void reportCheckingLocationServices() {
        if (mAvailabilityCheckingInvocationsHandler.hasMessages(AVAILABILITY_CHECK_MESSAGE)) {
            mAvailabilityInvocationsCounter++;
            return;
        }
        mAvailabilityInvocationsCounter = 0;
        // With the runnable as the message's callback, the handler runs the runnable instead of
        // handleMessage; setting what lets hasMessages find the message.
        Message message = Message.obtain(mAvailabilityCheckingInvocationsHandler,
                mAvailabilityCheckCounterCallback);
        message.what = AVAILABILITY_CHECK_MESSAGE;
        mAvailabilityCheckingInvocationsHandler.sendMessageDelayed(message,
                AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS);
    }
}
