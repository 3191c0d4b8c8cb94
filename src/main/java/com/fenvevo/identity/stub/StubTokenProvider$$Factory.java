/*
 * Toothpick factory that builds a StubTokenProvider with its no-argument constructor and ignores
 * the scope. It targets the scope it receives and reports neither scope annotation, so nothing
 * pins it.
 */
package com.fenvevo.identity.stub;

import toothpick.Factory;
import toothpick.Scope;

public final class StubTokenProvider$$Factory implements Factory<StubTokenProvider> {
  @Override
  @SuppressWarnings("unchecked")
  public StubTokenProvider createInstance(Scope scope) {
    return new StubTokenProvider();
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
