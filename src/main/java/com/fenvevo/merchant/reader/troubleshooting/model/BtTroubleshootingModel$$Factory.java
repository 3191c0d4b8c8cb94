/*
 * Toothpick factory for BtTroubleshootingModel: createInstance calls the no-argument constructor
 * and ignores the scope, both annotation checks answer false, and getTargetScope returns the scope
 * it receives.
 */
package com.fenvevo.merchant.reader.troubleshooting.model;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class BtTroubleshootingModel$$Factory implements Factory<BtTroubleshootingModel> {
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
  public BtTroubleshootingModel createInstance(Scope scope) {
    return new BtTroubleshootingModel();
  }
}
