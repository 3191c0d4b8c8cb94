/*
 * Toothpick factory for CrashTrackerStub with no scope and no singleton. getTargetScope returns
 * its argument, and createInstance makes a fresh stub per call.
 */
package com.fenvevo.base.analytics.reporting;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class CrashTrackerStub$$Factory implements Factory<CrashTrackerStub> {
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
  public CrashTrackerStub createInstance(Scope scope) {
    return new CrashTrackerStub();
  }
}
