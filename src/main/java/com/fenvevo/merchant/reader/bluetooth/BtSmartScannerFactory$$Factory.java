/*
 * Toothpick factory for BtSmartScannerFactory. It declares no scope annotations, and each
 * createInstance call returns a new instance without consulting the scope.
 */
package com.fenvevo.merchant.reader.bluetooth;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class BtSmartScannerFactory$$Factory implements Factory<BtSmartScannerFactory> {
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
  public BtSmartScannerFactory createInstance(Scope scope) {
    return new BtSmartScannerFactory();
  }
}
