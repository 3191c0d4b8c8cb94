/*
 * Toothpick factory for IdentityAuthLoginFeatureFlag: createInstance resolves the flag's one
 * dependency, a RemoteConfiguration, from the scope and passes it to the constructor; both
 * annotation checks answer false.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import shared.kits.analytics.RemoteConfiguration;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class IdentityAuthLoginFeatureFlag$$Factory implements Factory<IdentityAuthLoginFeatureFlag> {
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
  public IdentityAuthLoginFeatureFlag createInstance(Scope scope) {
    scope = getTargetScope(scope);
    // getTargetScope returns the calling scope itself, so RemoteConfiguration must be resolvable
    // from that scope or creation fails.
    RemoteConfiguration remoteConfiguration = scope.getInstance(RemoteConfiguration.class);
    return new IdentityAuthLoginFeatureFlag(remoteConfiguration);
  }
}
