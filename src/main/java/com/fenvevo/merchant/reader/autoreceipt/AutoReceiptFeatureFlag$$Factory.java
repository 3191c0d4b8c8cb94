/*
 * Toothpick factory for AutoReceiptFeatureFlag. It reports no scope annotations, and
 * createInstance returns a new flag object on each call without consulting the scope.
 */
package com.fenvevo.merchant.reader.autoreceipt;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class AutoReceiptFeatureFlag$$Factory implements Factory<AutoReceiptFeatureFlag> {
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
  public AutoReceiptFeatureFlag createInstance(Scope scope) {
    return new AutoReceiptFeatureFlag();
  }
}
