// Stand-in for navigation-native's RefreshAlternativesCallback (not served).
package com.mapbox.navigator;

import com.mapbox.bindgen.Expected;

import java.util.List;

public interface RefreshAlternativesCallback {
    void run(Expected<String, List<RouteAlternative>> result);
}
