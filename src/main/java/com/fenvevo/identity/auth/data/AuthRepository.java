/*
 * Marker interface with no methods; AppAuthRepository implements it.
 */
package com.fenvevo.identity.auth.data;

public interface AuthRepository {
}
