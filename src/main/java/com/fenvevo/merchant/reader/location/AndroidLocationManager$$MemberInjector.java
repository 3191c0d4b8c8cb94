/*
 * Fills the remote configuration field of an already built AndroidLocationManager from the given
 * scope, replacing whatever the field held.
 */
package com.fenvevo.merchant.reader.location;

import shared.kits.analytics.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class AndroidLocationManager$$MemberInjector implements MemberInjector<AndroidLocationManager> {
    @Override public void inject(AndroidLocationManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);
    }
}
