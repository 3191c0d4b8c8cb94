/*
 * Toothpick factory for MixpanelAnalyticsFlag that reports neither a scope nor a singleton. It
 * keeps the scope it is given, and createInstance builds a new flag every time.
 */
package com.fenvevo.base.analytics.tracking;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class MixpanelAnalyticsFlag$$Factory implements Factory<MixpanelAnalyticsFlag> {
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
  public MixpanelAnalyticsFlag createInstance(Scope scope) {
    return new MixpanelAnalyticsFlag();
  }
}
