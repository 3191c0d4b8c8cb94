// Stand-in for the Pythia monitoring client's level logger (the client is not served): writes each
// line with the client's default tags, its own tags and its metrics to the Android log; sends nothing.
package com.fenvevo.pythia.kit;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Logger {
    static final String TAG = "Pythia";

    private final Pythia mPythia;
    private final String mLevel;
    private final int mPriority;

    Logger(final Pythia pythia, final String level, final int priority) {
        mPythia = pythia;
        mLevel = level;
        mPriority = priority;
    }

    public void log(final String message, final Map<String, String> tags, final List<? extends Metric> metrics) {
        final Map<String, String> allTags = new HashMap<>();
        if (mPythia.getDefaultTagsProvider() != null) {
            allTags.putAll(mPythia.getDefaultTagsProvider().getDefaultTags());
        }
        if (tags != null) {
            allTags.putAll(tags);
        }
        allTags.put("device_id", mPythia.getDeviceId());
        Log.println(mPriority, TAG, "[" + mPythia.getEnvironment() + "] " + mLevel + ": " + message
                + " tags=" + allTags + " metrics=" + metrics);
    }
}
