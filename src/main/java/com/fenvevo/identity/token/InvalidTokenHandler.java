package com.fenvevo.identity.token;

/**
 * Handed to IdentityModuleInjectionManager by the host, which decides what an invalid token means
 * for it.
 */
public interface InvalidTokenHandler {
}
