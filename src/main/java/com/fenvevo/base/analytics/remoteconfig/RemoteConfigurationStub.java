/*
 * boolForIdentifier ignores its argument, null included, and returns false. The injector builds
 * the stub through its no-argument constructor.
 */
package com.fenvevo.base.analytics.remoteconfig;

import javax.inject.Inject;

import shared.kits.analytics.RemoteConfiguration;

/**
 * {@link RemoteConfiguration} with every flag off.
 */
public class RemoteConfigurationStub implements RemoteConfiguration {

    @Inject
    public RemoteConfigurationStub() {
    }

    @Override
    public boolean boolForIdentifier(final String identifier) {
        return false;
    }
}
