/*
 * Fills the two injected fields of a PermissionUtils by looking each type up in the given scope.
 * It must run before any method that uses the dialog helper or the feature flag.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class PermissionUtils$$MemberInjector implements MemberInjector<PermissionUtils> {
  @Override
  public void inject(PermissionUtils target, Scope scope) {
    target.mPermissionDialogHelper = scope.getInstance(PermissionDialogHelper.class);
    target.mIdentityAuthLoginFeatureFlag = scope.getInstance(IdentityAuthLoginFeatureFlag.class);
  }
}
