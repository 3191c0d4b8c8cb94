package com.fenvevo.identity.auth.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Common Throwable base for the LoginFlowError and TokenError families, so either can be passed
 * where a Throwable is expected.
 */
public abstract class AuthError extends Throwable {

    private AuthError() {
    }

    // Lets subclasses outside this file reach the private constructor.
    public AuthError(DefaultConstructorMarker marker) {
        this();
    }
}
