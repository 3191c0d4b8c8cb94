/*
 * Toothpick factory for EmvCardReaderController. It reports no scope annotations, and
 * createInstance returns a new controller on each call without reading the scope.
 */
package com.fenvevo.merchant.reader.controllers;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class EmvCardReaderController$$Factory implements Factory<EmvCardReaderController> {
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
  public EmvCardReaderController createInstance(Scope scope) {
    return new EmvCardReaderController();
  }
}
