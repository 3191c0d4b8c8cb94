/*
 * Robolectric tests for the identity code: IdentityPrefManager storing an AppAuth AuthState in
 * shared preferences, AuthErrorHelper mapping AuthorizationException values to LoginFlowError and
 * TokenError singletons, and stub auth and token classes answering as logged out. A new
 * IdentityPrefManager is built for each read and write, so a round trip does not depend on a
 * single instance.
 */
package com.fenvevo;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import com.fenvevo.identity.auth.data.network.model.LoginFlowError;
import com.fenvevo.identity.auth.data.network.model.TokenError;
import com.fenvevo.identity.auth.data.storage.IdentityPrefManager;
import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.stub.StubAuthManager;
import com.fenvevo.identity.stub.StubTokenProvider;

import java.io.IOException;

import kotlin.Unit;

import net.openid.appauth.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefManagerStoresRestoresAndClearsAuthState() {
        final AuthState state = new AuthState(new AuthorizationServiceConfiguration(
                Uri.parse("https://127.0.0.1/authorize"), Uri.parse("https://127.0.0.1/token")));
        new IdentityPrefManager(context).setAuthState(state);
        // Serialised JSON is compared because the restored AuthState is a different object.
        assertEquals(state.jsonSerializeString(), new IdentityPrefManager(context).getAuthState().jsonSerializeString());

        // Storing null clears the state; a later read yields a state with no service
        // configuration.
        new IdentityPrefManager(context).setAuthState(null);
        assertNull(new IdentityPrefManager(context).getAuthState().getAuthorizationServiceConfiguration());

        // unreadable JSON gives a fresh state
        context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("authStateJson", "{").commit();
        assertFalse(new IdentityPrefManager(context).getAuthState().isAuthorized());
    }

    @Test
    public void authErrorHelperMapsExceptionsToErrors() {
        final AuthErrorHelper helper = new AuthErrorHelper();
        // Network errors map to NetworkError and ID-token validation errors to InvalidToken; other
        // general errors and null fall back to GenericError.
        assertSame(LoginFlowError.NetworkError.INSTANCE,
                helper.getLoginFlowErrorFromException(AuthorizationException.GeneralErrors.NETWORK_ERROR));
        assertSame(LoginFlowError.InvalidToken.INSTANCE,
                helper.getLoginFlowErrorFromException(AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR));
        assertSame(LoginFlowError.GenericError.INSTANCE,
                helper.getLoginFlowErrorFromException(AuthorizationException.GeneralErrors.SERVER_ERROR));
        assertSame(LoginFlowError.GenericError.INSTANCE, helper.getLoginFlowErrorFromException(null));

        assertSame(TokenError.NetworkError.INSTANCE,
                helper.getTokenErrorFromException(AuthorizationException.GeneralErrors.NETWORK_ERROR));
        // Authorization-request client errors and token-request invalid_request both count as
        // unrecoverable.
        assertSame(TokenError.UnrecoverableError.INSTANCE,
                helper.getTokenErrorFromException(AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR));
        assertSame(TokenError.UnrecoverableError.INSTANCE,
                helper.getTokenErrorFromException(AuthorizationException.TokenRequestErrors.INVALID_REQUEST));
        // An exception that is not an AuthorizationException maps to GenericError.
        assertSame(TokenError.GenericError.INSTANCE, helper.getTokenErrorFromException(new IOException()));
    }

    @Test
    public void stubsAnswerLoggedOutAndNeverCallBack() {
        // null callbacks: a stub that called back would throw
        final StubAuthManager authManager = new StubAuthManager();
        authManager.finalizeAuthorization(null, null);
        new StubTokenProvider().getToken(null);
        assertFalse(authManager.isAuthenticated() || authManager.needsTokenRefresh());
        assertNull(authManager.getCachedToken());
        // showAuthorization is a Kotlin function returning Unit, so Java sees Unit.INSTANCE.
        assertSame(Unit.INSTANCE, authManager.showAuthorization(null, "https://127.0.0.1", null));
    }
}
