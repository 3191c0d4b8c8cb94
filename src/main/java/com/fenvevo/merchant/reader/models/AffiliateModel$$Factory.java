/*
 * Toothpick factory for AffiliateModel: createInstance calls the no-argument constructor without
 * reading the scope, both annotation checks answer false, and getTargetScope returns the scope
 * unchanged.
 */
package com.fenvevo.merchant.reader.models;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class AffiliateModel$$Factory implements Factory<AffiliateModel> {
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
  public AffiliateModel createInstance(Scope scope) {
    return new AffiliateModel();
  }
}
