/*
 * Closed set of token-refresh failures as shared singleton throwables; AuthErrorHelper picks the
 * unrecoverable case for client and invalid-request errors, the network case for network errors,
 * and the generic case otherwise.
 */
package com.fenvevo.identity.auth.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TokenError extends AuthError {

    private TokenError() {
        super(null);
    }

    // Lets subclasses outside this file reach the private constructor.
    public TokenError(DefaultConstructorMarker marker) {
        this();
    }

    public static final class NetworkError extends TokenError {

        public final static NetworkError INSTANCE = new NetworkError();

        private NetworkError() {
            super();
        }
    }

    public static final class GenericError extends TokenError {

        public final static GenericError INSTANCE = new GenericError();

        private GenericError() {
            super();
        }

    }

    public static final class UnrecoverableError extends TokenError {

        /**
         * Created once when the class is initialised, and the private constructor keeps it the
         * sole instance, so identity comparison works.
         */
        public final static UnrecoverableError INSTANCE = new UnrecoverableError();

        private UnrecoverableError() {
            super();
        }
    }

}
