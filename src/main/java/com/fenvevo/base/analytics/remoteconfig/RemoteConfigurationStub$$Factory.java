/*
 * Toothpick factory for RemoteConfigurationStub that reports no scope annotation and no singleton.
 * It keeps the scope it receives, and createInstance returns a new stub each time.
 */
package com.fenvevo.base.analytics.remoteconfig;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class RemoteConfigurationStub$$Factory implements Factory<RemoteConfigurationStub> {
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
  public RemoteConfigurationStub createInstance(Scope scope) {
    return new RemoteConfigurationStub();
  }
}
