/*
 * Toothpick factory for AnalyticsTrackerStub with no scope and no singleton. getTargetScope keeps
 * its argument, and createInstance returns a new stub per call.
 */
package com.fenvevo.base.analytics.tracking;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class AnalyticsTrackerStub$$Factory implements Factory<AnalyticsTrackerStub> {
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
  public AnalyticsTrackerStub createInstance(Scope scope) {
    return new AnalyticsTrackerStub();
  }
}
