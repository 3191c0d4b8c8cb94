/*
 * Fills an already constructed GoogleLocationServicesManager with the remote configuration and the
 * location services health tracker, each looked up in the given scope by its class.
 */
package com.fenvevo.merchant.reader.location;

import shared.kits.analytics.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class GoogleLocationServicesManager$$MemberInjector
        implements MemberInjector<GoogleLocationServicesManager> {
    @Override
    public void inject(GoogleLocationServicesManager target, Scope scope) {
        target.mRemoteConfiguration =
                scope.getInstance(RemoteConfiguration.class);
        target.mLocationServicesHealthTracker =
                scope.getInstance(LocationServicesHealthTracker.class);
    }
}
