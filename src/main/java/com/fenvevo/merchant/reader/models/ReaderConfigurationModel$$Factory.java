/*
 * Toothpick factory for ReaderConfigurationModel: createInstance calls the no-argument constructor
 * and ignores the scope, both annotation checks answer false, and getTargetScope returns the scope
 * it was given.
 */
package com.fenvevo.merchant.reader.models;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class ReaderConfigurationModel$$Factory implements Factory<ReaderConfigurationModel> {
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
  public ReaderConfigurationModel createInstance(Scope scope) {
    return new ReaderConfigurationModel();
  }
}
