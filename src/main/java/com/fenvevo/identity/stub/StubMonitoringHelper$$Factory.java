/*
 * Toothpick factory for StubMonitoringHelper. It reports no scope annotations, and createInstance
 * returns a fresh stub on each call without consulting the scope.
 */
package com.fenvevo.identity.stub;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class StubMonitoringHelper$$Factory implements Factory<StubMonitoringHelper> {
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
  public StubMonitoringHelper createInstance(Scope scope) {
    return new StubMonitoringHelper();
  }
}
