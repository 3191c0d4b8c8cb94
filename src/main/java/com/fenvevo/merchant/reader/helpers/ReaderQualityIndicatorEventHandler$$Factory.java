/*
 * Toothpick factory for ReaderQualityIndicatorEventHandler: createInstance calls the no-argument
 * constructor and does not read the scope, both annotation checks answer false, and getTargetScope
 * returns the very scope it receives.
 */
package com.fenvevo.merchant.reader.helpers;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class ReaderQualityIndicatorEventHandler$$Factory implements Factory<ReaderQualityIndicatorEventHandler> {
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
  public ReaderQualityIndicatorEventHandler createInstance(Scope scope) {
    return new ReaderQualityIndicatorEventHandler();
  }
}
