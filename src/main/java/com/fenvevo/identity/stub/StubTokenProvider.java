package com.fenvevo.identity.stub;

import com.fenvevo.identity.token.TokenProvider;

import javax.inject.Inject;

/**
 * Stub {@link TokenProvider}.
 */
public final class StubTokenProvider implements TokenProvider {

    @Inject
    public StubTokenProvider() {
        //NO OP
    }

    /**
     * The callback is never invoked, so callers never receive a token.
     */
    @Override
    public void getToken(TokenCallback callback) {
        //NO OP
    }
}
