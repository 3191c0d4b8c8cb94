/*
 * Closed set of login-flow failures, each a nested subclass holding one eagerly built shared
 * instance, so callers return and compare them by reference instead of building new throwables.
 * AuthErrorHelper maps AppAuth exceptions onto the network, invalid-token and generic cases.
 */
package com.fenvevo.identity.auth.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LoginFlowError extends AuthError {

    private LoginFlowError() {
        // Passes a null marker into AuthError's public constructor, which only forwards to its
        // private one.
        super(null);
    }

    // Lets subclasses outside this file reach the private constructor.
    public LoginFlowError(DefaultConstructorMarker marker) {
        this();
    }

    public static final class NetworkError extends LoginFlowError {

        public static final NetworkError INSTANCE = new NetworkError();

        private NetworkError() {
            super();
        }
    }

    public static final class InvalidToken extends LoginFlowError {

        public static final InvalidToken INSTANCE = new InvalidToken();

        private InvalidToken() {
            super();
        }
    }

    public static final class GenericError extends LoginFlowError {

        public static final GenericError INSTANCE = new GenericError();

        private GenericError() {
            super();
        }
    }
    public static final class LocationPermissionDenied extends LoginFlowError {

        public static final LocationPermissionDenied INSTANCE = new LocationPermissionDenied();

        private LocationPermissionDenied() {
            super();
        }
    }
}
