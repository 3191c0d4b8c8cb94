/*
 * Toothpick factory that builds a StubAuthManager with its no-argument constructor and ignores the
 * scope. It targets the scope it is given and reports neither scope annotation.
 */
package com.fenvevo.identity.stub;

import toothpick.Factory;
import toothpick.Scope;

public final class StubAuthManager$$Factory implements Factory<StubAuthManager> {
  @Override
  @SuppressWarnings("unchecked")
  public StubAuthManager createInstance(Scope scope) {
    return new StubAuthManager();
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }
}
