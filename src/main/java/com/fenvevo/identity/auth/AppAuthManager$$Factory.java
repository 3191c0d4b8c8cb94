/*
 * Toothpick factory for AppAuthManager. It reports no scope annotations and keeps the scope it is
 * given, and each createInstance call builds a new manager.
 */
package com.fenvevo.identity.auth;

import com.fenvevo.identity.auth.data.storage.IdentityStorage;
import com.fenvevo.identity.helper.AuthErrorHelper;
import net.openid.appauth.AuthorizationService;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class AppAuthManager$$Factory implements Factory<AppAuthManager> {
  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public AppAuthManager createInstance(Scope scope) {
    scope = getTargetScope(scope);
    // The three dependencies are looked up in this order and passed to the constructor by
    // position, so each must be resolvable in the given scope.
    AuthorizationService authorizationService = scope.getInstance(AuthorizationService.class);
    IdentityStorage identityStorage = scope.getInstance(IdentityStorage.class);
    AuthErrorHelper authErrorHelper = scope.getInstance(AuthErrorHelper.class);
    return new AppAuthManager(authorizationService, identityStorage, authErrorHelper);
  }
}
