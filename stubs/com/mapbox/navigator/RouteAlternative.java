// Stand-in for navigation-native's RouteAlternative (not served): an alternative route.
package com.mapbox.navigator;

public final class RouteAlternative {
}
