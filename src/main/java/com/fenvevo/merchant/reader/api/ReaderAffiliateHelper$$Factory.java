/*
 * Toothpick factory for ReaderAffiliateHelper. It has no scope annotations, and each
 * createInstance returns a new helper without reading the scope.
 */
package com.fenvevo.merchant.reader.api;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class ReaderAffiliateHelper$$Factory implements Factory<ReaderAffiliateHelper> {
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
  public ReaderAffiliateHelper createInstance(Scope scope) {
    return new ReaderAffiliateHelper();
  }
}
