// Stand-in for navigation-native's RouterOrigin (not served): where a route was made.
package com.mapbox.navigator;

public enum RouterOrigin {
    ONLINE,
    ONBOARD
}
