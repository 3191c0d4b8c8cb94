/*
 * Toothpick module that binds AuthManager, TokenProvider and MonitoringHelper to stub
 * implementations. Each binding is a singleton in the scope where the module is installed, so
 * injections within that scope share one instance.
 */
package com.fenvevo.identity.stub;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.token.TokenProvider;

import toothpick.config.Module;

public final class StubToothpickIdentityModule extends Module {

    public StubToothpickIdentityModule() {
        bind(AuthManager.class).to(StubAuthManager.class).singletonInScope();
        bind(TokenProvider.class).to(StubTokenProvider.class).singletonInScope();
        bind(MonitoringHelper.class).to(StubMonitoringHelper.class).singletonInScope();
    }
}
