/*
 * Answers token requests by asking the stored AuthState for fresh tokens through the
 * AuthorizationService, then saves that state back to IdentityStorage so other readers see any
 * refreshed tokens. Results reach the caller only through the TokenCallback.
 */
package com.fenvevo.identity.token;

import com.fenvevo.identity.auth.data.storage.IdentityStorage;
import com.fenvevo.identity.helper.AuthErrorHelper;

import javax.inject.Inject;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;

/**
 * Hands out the stored access token, refreshed by AppAuth first when it has expired.
 */
public class AppAuthTokenProvider implements TokenProvider {

    private final AuthorizationService mAuthorizationService;
    private final IdentityStorage mIdentityStorage;
    private final AuthErrorHelper mAuthErrorHelper;

    @Inject
    public AppAuthTokenProvider(final AuthorizationService authorizationService,
                                final IdentityStorage identityStorage,
                                final AuthErrorHelper authErrorHelper) {
        mAuthorizationService = authorizationService;
        mIdentityStorage = identityStorage;
        mAuthErrorHelper = authErrorHelper;
    }

    @Override
    public void getToken(final TokenCallback callback) {
        // Like AppAuthManager, this needs storage to return a non-null state.
        final AuthState authState = mIdentityStorage.getAuthState();
        // performActionWithFreshTokens may run the lambda at once when the token is still fresh,
        // or later after a network refresh.
        authState.performActionWithFreshTokens(mAuthorizationService, (accessToken, idToken, exception) -> {
            // The state is saved whether or not the refresh worked, so storage holds the state as
            // AppAuth last left it.
            mIdentityStorage.setAuthState(authState);
            // Success is judged by the exception alone, and accessToken is passed on as given.
            if (exception == null) {
                callback.onTokenReceived(accessToken);
            } else {
                callback.onTokenError(mAuthErrorHelper.getTokenErrorFromException(exception));
            }
        });
    }
}
