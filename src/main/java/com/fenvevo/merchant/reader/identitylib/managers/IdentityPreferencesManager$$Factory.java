/*
 * Toothpick factory for IdentityPreferencesManager: createInstance looks up a SharedPreferences in
 * the scope and passes it to the constructor; both annotation checks answer false and the target
 * scope is the one given.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class IdentityPreferencesManager$$Factory implements Factory<IdentityPreferencesManager> {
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
  public IdentityPreferencesManager createInstance(Scope scope) {
    scope = getTargetScope(scope);
    // Whatever SharedPreferences the scope binds is the store every manager instance reads and
    // writes.
    SharedPreferences sharedPreferences = scope.getInstance(SharedPreferences.class);
    return new IdentityPreferencesManager(sharedPreferences);
  }
}
