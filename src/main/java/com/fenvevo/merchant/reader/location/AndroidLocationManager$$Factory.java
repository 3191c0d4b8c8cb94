/*
 * Builds an AndroidLocationManager for the toothpick injector: it takes the system LocationManager
 * from the scope, passes it to the constructor, then fills the injected fields through the member
 * injector. No scope annotation is reported, so the scope it is given is used as is.
 */
package com.fenvevo.merchant.reader.location;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class AndroidLocationManager$$Factory implements Factory<AndroidLocationManager> {
    private MemberInjector<AndroidLocationManager> memberInjector = new AndroidLocationManager$$MemberInjector();

    @Override public AndroidLocationManager createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        android.location.LocationManager locationManager =  targetScope.getInstance(android.location.LocationManager.class);
    AndroidLocationManager androidLocationManager = new AndroidLocationManager(locationManager);
    // Field injection runs only after the constructor returns, against the same target scope the
    // constructor argument came from.
    memberInjector.inject(androidLocationManager, targetScope);
        return androidLocationManager;
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override public boolean hasScopeAnnotation() {
        return false;
    }

    @Override public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }
}
