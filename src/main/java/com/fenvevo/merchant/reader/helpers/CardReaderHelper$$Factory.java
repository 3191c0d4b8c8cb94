/*
 * Toothpick factory for CardReaderHelper: createInstance calls the no-argument constructor and
 * ignores the scope, both annotation checks answer false, and getTargetScope returns the scope as
 * given.
 */
package com.fenvevo.merchant.reader.helpers;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("unchecked")
public final class CardReaderHelper$$Factory implements Factory<CardReaderHelper> {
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
  public CardReaderHelper createInstance(Scope scope) {
    return new CardReaderHelper();
  }
}
