// Stand-in for the Pythia monitoring client's metric (the client is not served).
package com.fenvevo.pythia.kit;

import java.util.Map;

public interface Metric {
    Map<String, String> getLabels();

    String getName();
}
