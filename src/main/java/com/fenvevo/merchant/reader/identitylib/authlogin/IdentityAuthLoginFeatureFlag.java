package com.fenvevo.merchant.reader.identitylib.authlogin;

import javax.inject.Inject;

import shared.kits.analytics.RemoteConfiguration;

/**
 * Whether merchants log in through the identity (AppAuth) flow, as the remote configuration says.
 */
public class IdentityAuthLoginFeatureFlag {

    private final RemoteConfiguration mRemoteConfiguration;

    @Inject
    public IdentityAuthLoginFeatureFlag(final RemoteConfiguration remoteConfiguration) {
        mRemoteConfiguration = remoteConfiguration;
    }

    public boolean isEnabled() {
        return mRemoteConfiguration.boolForIdentifier("identity_auth_login_enabled");
    }
}
