/*
 * Translates AppAuth AuthorizationExceptions into the shared LoginFlowError and TokenError
 * singletons. Matching relies on AuthorizationException equality, which compares type and code, so
 * any exception carrying a known error's type and code matches that error.
 */
package com.fenvevo.identity.helper;

import com.fenvevo.identity.auth.data.network.model.LoginFlowError;
import com.fenvevo.identity.auth.data.network.model.TokenError;

import java.util.Objects;

import javax.inject.Inject;

import net.openid.appauth.AuthorizationException;

public class AuthErrorHelper {

    @Inject
    public AuthErrorHelper() {
    }

    public LoginFlowError getLoginFlowErrorFromException(final AuthorizationException exception) {
        // Objects.equals lets a null exception fall through to GenericError.
        if (Objects.equals(exception, AuthorizationException.GeneralErrors.NETWORK_ERROR)) {
            return LoginFlowError.NetworkError.INSTANCE;
        } else if (Objects.equals(exception, AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR)) {
            return LoginFlowError.InvalidToken.INSTANCE;
        } else {
            return LoginFlowError.GenericError.INSTANCE;
        }
    }

    public final TokenError getTokenErrorFromException(final Exception ex) {
        // ex must be non-null, since equals is called on it; an exception that is not an
        // AuthorizationException never matches and ends up as GenericError.
        if (ex.equals(AuthorizationException.GeneralErrors.NETWORK_ERROR)) {
            return TokenError.NetworkError.INSTANCE;
        } else if (ex.equals(AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR)) {
            return TokenError.UnrecoverableError.INSTANCE;
        } else {
            return ex.equals(AuthorizationException.TokenRequestErrors.INVALID_REQUEST) ?
                    TokenError.UnrecoverableError.INSTANCE :
                    TokenError.GenericError.INSTANCE;
        }
    }
}
