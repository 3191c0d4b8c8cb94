package com.fenvevo.identity.stub;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.token.TokenProvider;

import toothpick.j.b;

public final class StubToothpickIdentityModule extends b {

    public StubToothpickIdentityModule() {
        // AuthManager and TokenProvider resolve to the stubs above, and MonitoringHelper resolves
        // to StubMonitoringHelper.
        bind(AuthManager.class).m(StubAuthManager.class).a();
        bind(TokenProvider.class).m(StubTokenProvider.class).a();
        bind(MonitoringHelper.class).m(StubMonitoringHelper.class).a();
    }
}
