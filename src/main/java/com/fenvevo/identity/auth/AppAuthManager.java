/*
 * Implements AuthManager over an AppAuth AuthState held only in IdentityStorage: the getters read
 * it again on each call, and every change is written straight back. A login takes two steps.
 * showAuthorization opens the URL in a viewing activity; finalizeAuthorization then records the
 * returned response and, when there is one, exchanges its code for tokens, answering the callback
 * once the exchange ends.
 */
package com.fenvevo.identity.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvevo.identity.auth.data.storage.IdentityStorage;
import com.fenvevo.identity.helper.AuthErrorHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import javax.inject.Inject;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

/**
 * AppAuth-backed {@link AuthManager}: the authorization state lives in {@link IdentityStorage} and
 * every answer is read from it.
 */
public class AppAuthManager implements AuthManager {

    private final AuthorizationService mAuthorizationService;
    private final IdentityStorage mIdentityStorage;
    private final AuthErrorHelper mAuthErrorHelper;

    @Inject
    public AppAuthManager(final AuthorizationService authorizationService,
                          final IdentityStorage identityStorage,
                          final AuthErrorHelper authErrorHelper) {
        mAuthorizationService = authorizationService;
        mIdentityStorage = identityStorage;
        mAuthErrorHelper = authErrorHelper;
    }

    /**
     * Stores the authorization response carried by data, then exchanges its code for tokens.
     */
    @Override
    public void finalizeAuthorization(final Intent data, final AuthorizationCallback authorizationCallback) {
        // Each fromIntent returns null when the intent lacks its extra, so a response, an
        // exception, or neither may come back.
        final AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
        final AuthorizationException exception = AuthorizationException.fromIntent(data);
        final AuthState authState = mIdentityStorage.getAuthState();
        authState.update(response, exception);
        // The state is saved before the null check, so a failed authorization is stored as well.
        mIdentityStorage.setAuthState(authState);
        // Without a response no token request is made, and the exception, which may be null, is
        // turned into a LoginFlowError.
        if (response == null) {
            authorizationCallback.onAuthorizationFailure(mAuthErrorHelper.getLoginFlowErrorFromException(exception));
            return;
        }
        // This runs asynchronously: the method returns at once, and the lambda later updates and
        // saves the same authState object read above.
        mAuthorizationService.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, tokenException) -> {
            authState.update(tokenResponse, tokenException);
            mIdentityStorage.setAuthState(authState);
            if (tokenResponse != null) {
                authorizationCallback.onAuthorizationSuccess();
            } else {
                authorizationCallback.onAuthorizationFailure(mAuthErrorHelper.getLoginFlowErrorFromException(tokenException));
            }
        });
    }

    @Override
    public boolean isAuthenticated() {
        // This and the next two getters dereference getAuthState directly, so storage must return
        // a state object even after clear has stored null.
        return mIdentityStorage.getAuthState().isAuthorized();
    }

    @Override
    public boolean needsTokenRefresh() {
        return mIdentityStorage.getAuthState().getNeedsTokenRefresh();
    }

    @Override
    public String getCachedToken() {
        return mIdentityStorage.getAuthState().getAccessToken();
    }

    @Override
    public void clear() {
        mIdentityStorage.setAuthState(null);
    }

    /**
     * Opens the authorization page; its answer comes back through finalizeAuthorization.
     */
    @Override
    public Object showAuthorization(final Activity activity, final String webUrl,
                                    final Continuation<? super Unit> $completion) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        // Returns Unit without suspending, so a coroutine caller resumes as soon as the activity
        // starts, not when the user finishes.
        return Unit.INSTANCE;
    }
}
