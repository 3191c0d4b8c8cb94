/*
 * Builds a LocationServicesHealthTracker for the toothpick injector by taking the analytics
 * tracker from the scope and passing it to the constructor. No member injector is applied, and the
 * scope passed in is used directly.
 */
package com.fenvevo.merchant.reader.location;

import shared.kits.analytics.AnalyticsTracker;

import toothpick.Factory;
import toothpick.Scope;

public final class LocationServicesHealthTracker$$Factory implements Factory<LocationServicesHealthTracker> {
  @Override public LocationServicesHealthTracker createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    AnalyticsTracker analyticsTracker = targetScope.getInstance(AnalyticsTracker.class);
    return new LocationServicesHealthTracker(analyticsTracker);
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
