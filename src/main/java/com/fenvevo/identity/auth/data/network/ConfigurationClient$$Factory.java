/*
 * Toothpick factory for ConfigurationClient. It declares no scope annotations, and createInstance
 * builds a new client on every call without reading the scope.
 */
package com.fenvevo.identity.auth.data.network;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class ConfigurationClient$$Factory implements Factory<ConfigurationClient> {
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
  public ConfigurationClient createInstance(Scope scope) {
    return new ConfigurationClient();
  }
}
