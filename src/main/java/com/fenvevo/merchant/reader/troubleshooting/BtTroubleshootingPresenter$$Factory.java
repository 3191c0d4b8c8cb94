/*
 * Toothpick factory for BtTroubleshootingPresenter: createInstance calls the no-argument
 * constructor without reading the scope, both annotation checks answer false, and getTargetScope
 * returns the scope exactly as given.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class BtTroubleshootingPresenter$$Factory implements Factory<BtTroubleshootingPresenter> {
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
  public BtTroubleshootingPresenter createInstance(Scope scope) {
    return new BtTroubleshootingPresenter();
  }
}
