/*
 * Toothpick factory for ReaderPreferencesManager: createInstance calls the no-argument constructor
 * and ignores the scope, both annotation checks answer false, and getTargetScope returns the scope
 * it is handed.
 */
package com.fenvevo.merchant.reader.managers;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class ReaderPreferencesManager$$Factory implements Factory<ReaderPreferencesManager> {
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
  public ReaderPreferencesManager createInstance(Scope scope) {
    return new ReaderPreferencesManager();
  }
}
