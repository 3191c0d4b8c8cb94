/*
 * Has no state or behaviour beyond an injectable no-argument constructor.
 */
package com.fenvevo.identity.auth.data.network;

import javax.inject.Inject;

public class ConfigurationClient {

    @Inject
    public ConfigurationClient() {
    }
}
