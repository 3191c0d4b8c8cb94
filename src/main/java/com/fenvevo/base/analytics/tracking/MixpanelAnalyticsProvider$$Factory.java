/*
 * Toothpick factory for MixpanelAnalyticsProvider that reports neither a scope nor a singleton.
 * getTargetScope returns its argument unchanged, and createInstance makes a new provider per call.
 */
package com.fenvevo.base.analytics.tracking;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class MixpanelAnalyticsProvider$$Factory implements Factory<MixpanelAnalyticsProvider> {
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
  public MixpanelAnalyticsProvider createInstance(Scope scope) {
    return new MixpanelAnalyticsProvider();
  }
}
