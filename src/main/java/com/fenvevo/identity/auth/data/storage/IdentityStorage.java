/*
 * Get/set holder for the AuthState shared by AppAuthManager and AppAuthTokenProvider.
 */
package com.fenvevo.identity.auth.data.storage;

import net.openid.appauth.AuthState;

public interface IdentityStorage {
    AuthState getAuthState();

    void setAuthState(AuthState authState);
}
