/*
 * Asynchronous token source: getToken answers through TokenCallback with either a token string or
 * a TokenError.
 */
package com.fenvevo.identity.token;

import com.fenvevo.identity.auth.data.network.model.TokenError;

public interface TokenProvider {
    void getToken(TokenCallback callback);

    interface TokenCallback {
        void onTokenReceived(String token);

        void onTokenError(TokenError error);
    }
}
