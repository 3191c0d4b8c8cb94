/*
 * Toothpick factory for CrashlyticsHelper with no scope and no singleton. The given scope is kept,
 * and createInstance constructs a new helper on every call.
 */
package com.fenvevo.base.analytics.reporting;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class CrashlyticsHelper$$Factory implements Factory<CrashlyticsHelper> {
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
  public CrashlyticsHelper createInstance(Scope scope) {
    return new CrashlyticsHelper();
  }
}
