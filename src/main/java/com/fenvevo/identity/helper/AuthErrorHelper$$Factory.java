/*
 * Toothpick factory for AuthErrorHelper, which has no dependencies, so the scope argument is
 * ignored; the module's singleton binding keeps it to one instance per scope.
 */
package com.fenvevo.identity.helper;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class AuthErrorHelper$$Factory implements Factory<AuthErrorHelper> {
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
  public AuthErrorHelper createInstance(Scope scope) {
    return new AuthErrorHelper();
  }
}
