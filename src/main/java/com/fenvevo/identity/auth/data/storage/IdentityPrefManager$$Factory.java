/*
 * Toothpick factory that builds IdentityPrefManager from the Context found in the given scope;
 * both annotation checks report false, so the factory itself adds no caching and each call returns
 * a new instance.
 */
package com.fenvevo.identity.auth.data.storage;

import android.content.Context;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class IdentityPrefManager$$Factory implements Factory<IdentityPrefManager> {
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
  public IdentityPrefManager createInstance(Scope scope) {
    scope = getTargetScope(scope);
    Context context = scope.getInstance(android.content.Context.class);
    return new IdentityPrefManager(context);
  }
}
