/*
 * Toothpick factory for PythiaTagsHelper with no scope and no singleton. getTargetScope keeps the
 * scope it is given, and createInstance builds a new helper on each call.
 */
package com.fenvevo.base.analytics.monitoring;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class PythiaTagsHelper$$Factory implements Factory<PythiaTagsHelper> {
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
  public PythiaTagsHelper createInstance(Scope scope) {
    return new PythiaTagsHelper();
  }
}
