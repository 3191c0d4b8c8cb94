/*
 * An empty AuthRepository implementation with an injectable no-argument constructor.
 */
package com.fenvevo.identity.auth.data;

import javax.inject.Inject;

public class AppAuthRepository implements AuthRepository {

    @Inject
    public AppAuthRepository() {
    }
}
