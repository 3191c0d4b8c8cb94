/*
 * Builds a GoogleLocationServicesManager for the toothpick injector. The settings client, the
 * fused location client and the system LocationManager are taken from the scope in that order and
 * passed to the constructor. The member injector then fills the remote configuration and health
 * tracker fields. The scope passed in is used directly, and both annotation queries answer false.
 */
package com.fenvevo.merchant.reader.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class GoogleLocationServicesManager$$Factory
        implements Factory<GoogleLocationServicesManager> {
  private MemberInjector<GoogleLocationServicesManager> memberInjector =
      new GoogleLocationServicesManager$$MemberInjector();

  @Override
  public GoogleLocationServicesManager createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    SettingsClient settingsClient = targetScope.getInstance(SettingsClient.class);
    FusedLocationProviderClient fusedLocationProviderClient =
        targetScope.getInstance(FusedLocationProviderClient.class);
    android.location.LocationManager locationManager = targetScope.getInstance(
        android.location.LocationManager.class);
    GoogleLocationServicesManager googleLocationServicesManager =
        new GoogleLocationServicesManager(settingsClient, fusedLocationProviderClient,
            locationManager);
    // Field injection runs only after the constructor, against the same scope that supplied the
    // constructor arguments.
    memberInjector.inject(googleLocationServicesManager, targetScope);
    return googleLocationServicesManager;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
