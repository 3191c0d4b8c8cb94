/*
 * Toothpick factory that resolves the Pythia logger and tags helper from the given scope and
 * passes them to a new PythiaMonitoringHelper. In the identity module the logger comes from the
 * binding that delegates to the monitoring module, and the MonitoringHelper binding keeps a single
 * helper per scope.
 */
package com.fenvevo.identity.helper;

import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class PythiaMonitoringHelper$$Factory implements Factory<PythiaMonitoringHelper> {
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
  public PythiaMonitoringHelper createInstance(Scope scope) {
    scope = getTargetScope(scope);
    PythiaMonitoringLogger pythiaMonitoringLogger = scope.getInstance(com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger.class);
    PythiaTagsHelper pythiaTagsHelper = scope.getInstance(com.fenvevo.base.analytics.monitoring.PythiaTagsHelper.class);
    return new PythiaMonitoringHelper(pythiaMonitoringLogger, pythiaTagsHelper);
  }
}
