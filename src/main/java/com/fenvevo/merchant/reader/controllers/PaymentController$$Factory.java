/*
 * Toothpick factory for PaymentController. It reports no scope annotations, and each
 * createInstance returns a new controller without consulting the scope.
 */
package com.fenvevo.merchant.reader.controllers;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class PaymentController$$Factory implements Factory<PaymentController> {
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
  public PaymentController createInstance(Scope scope) {
    return new PaymentController();
  }
}
