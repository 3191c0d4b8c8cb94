// Stand-in for the Firebase Remote Config client (Firebase is not served and its service can't be
// had): no value is ever fetched, so every flag keeps Remote Config's default, false.
package com.fenvevo.base.analytics.remoteconfig;

import com.fenvevo.analyticskit.GreenRobotNotifier;

import shared.kits.analytics.RemoteConfiguration;

public class FirebaseRemoteConfiguration implements RemoteConfiguration {

    public FirebaseRemoteConfiguration(final boolean isInternalBuild, final GreenRobotNotifier notifier) {
    }

    @Override
    public boolean boolForIdentifier(final String identifier) {
        return false;
    }
}
