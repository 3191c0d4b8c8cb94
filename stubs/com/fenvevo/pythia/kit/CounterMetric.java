// Stand-in for the Pythia monitoring client's counter metric (the client is not served).
package com.fenvevo.pythia.kit;

import java.util.Map;

public class CounterMetric implements Metric {
    private final String mName;
    private final Map<String, String> mLabels;

    public CounterMetric(final String name, final Map<String, String> labels) {
        mName = name;
        mLabels = labels;
    }

    @Override
    public Map<String, String> getLabels() {
        return mLabels;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName + mLabels;
    }
}
