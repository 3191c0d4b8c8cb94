// Stand-in for the Firebase Analytics tracker (Firebase is not served and its service can't be had):
// writes each event to the log and sends nothing.
package com.fenvevo.base.analytics.tracking;

import android.content.Context;

import app.sdk.common.log.AppLog;

import java.util.Map;

import shared.kits.analytics.AnalyticsTracker;

public class FirebaseTracker implements AnalyticsTracker {

    public FirebaseTracker(final Context context) {
    }

    @Override
    public void trackEvent(final String eventName, final Map<String, String> properties) {
        AppLog.info("Analytics event " + eventName + " " + properties);
    }
}
