package com.fenvevo.identity.stub;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.identity.auth.AuthManager;

import kotlin.Unit;

import javax.inject.Inject;

import kotlin.coroutines.Continuation;

/**
 * Stub authentication manager to be used as dummy implementation.
 */
public final class StubAuthManager implements AuthManager {

    @Inject
    public StubAuthManager() {
        // NO-OP
    }

    /**
     * The callback is never called, so a caller waiting on it gets no result.
     */
    @Override
    public void finalizeAuthorization(final Intent data,
                                      final AuthorizationCallback authorizationCallback) {
        // NO-OP
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public boolean needsTokenRefresh() {
        return false;
    }

    @Override
    public String getCachedToken() {
        // Always null, so callers must handle a missing token.
        return null;
    }

    @Override
    public void clear() {
        // NO-OP
    }

    @Override
    public Object showAuthorization(Activity activity, String webUrl, Continuation<? super Unit> $completion) {
        // Returns Unit.INSTANCE at once; the activity and the URL are ignored.
        return Unit.INSTANCE;
    }
}
