/*
 * Toothpick factory for AppAuthRepository. The class has no dependencies, so createInstance
 * ignores the scope and returns a new instance on each call.
 */
package com.fenvevo.identity.auth.data;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class AppAuthRepository$$Factory implements Factory<AppAuthRepository> {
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
  public AppAuthRepository createInstance(Scope scope) {
    return new AppAuthRepository();
  }
}
