/*
 * Builds PermissionUtils objects for Toothpick. createInstance runs the no-argument constructor,
 * then fills the injected fields through PermissionUtils$$MemberInjector using the scope it was
 * asked from. Both annotation checks return false, so instances are not marked as singletons of a
 * scope.
 */
package com.fenvevo.merchant.reader.util;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class PermissionUtils$$Factory implements Factory<PermissionUtils> {
  private MemberInjector<PermissionUtils> memberInjector = new PermissionUtils$$MemberInjector();

  @Override
  public PermissionUtils createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    PermissionUtils permissionUtils = new PermissionUtils();
    memberInjector.inject(permissionUtils, targetScope);
    return permissionUtils;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
        return scope;
      }
}
