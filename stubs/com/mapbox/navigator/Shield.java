// Stand-in for navigation-native's Shield (not served): a road shield, held by Road.
package com.mapbox.navigator;

import java.io.Serializable;

public final class Shield implements Serializable {
}
