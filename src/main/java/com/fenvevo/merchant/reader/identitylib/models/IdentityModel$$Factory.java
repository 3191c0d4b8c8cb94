/*
 * Toothpick factory for IdentityModel: createInstance calls the no-argument constructor and
 * ignores the scope, both annotation checks answer false, and getTargetScope returns the scope
 * unchanged.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class IdentityModel$$Factory implements Factory<IdentityModel> {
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
  public IdentityModel createInstance(Scope scope) {
    return new IdentityModel();
  }
}
