/*
 * Contract for signing a user in and reading the resulting session: the caller shows the
 * authorization page, passes the returned intent to finalizeAuthorization, and then queries
 * isAuthenticated, needsTokenRefresh or getCachedToken, while clear ends the session.
 */
package com.fenvevo.identity.auth;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.identity.auth.data.network.model.LoginFlowError;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AuthManager {

    void finalizeAuthorization(Intent data, AuthorizationCallback authorizationCallback);

    boolean isAuthenticated();

    boolean needsTokenRefresh();

    String getCachedToken();

    void clear();

    /**
     * A suspending call: it returns Unit once the authorization page is shown.
     */
    Object showAuthorization(Activity activity, String webUrl, Continuation<? super Unit> $completion);

    interface AuthorizationCallback {
        void onAuthorizationSuccess();

        void onAuthorizationFailure(LoginFlowError error);
    }
}
