// Stand-in for navigation-native's OpenLRStandard (not served): the OpenLR standard identifier.
package com.mapbox.navigator;

public enum OpenLRStandard {
    TOM_TOM
}
