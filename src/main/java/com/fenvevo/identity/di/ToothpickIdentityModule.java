/*
 * Declares how the identity scope supplies its services: interfaces are bound to AppAuth-based
 * implementations, and every binding is scoped so the scope hands out one shared instance of each.
 * Provider lambdas capture the Context passed in, which IdentityModuleInjectionManager supplies as
 * the application context, and run only when first requested.
 */
package com.fenvevo.identity.di;

import android.content.Context;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.identity.auth.AppAuthManager;
import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.auth.data.AppAuthRepository;
import com.fenvevo.identity.auth.data.AuthRepository;
import com.fenvevo.identity.auth.data.network.ConfigurationClient;
import com.fenvevo.identity.auth.data.storage.IdentityPrefManager;
import com.fenvevo.identity.auth.data.storage.IdentityStorage;
import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.helper.PythiaMonitoringHelper;
import com.fenvevo.identity.token.AppAuthTokenProvider;
import com.fenvevo.identity.token.TokenProvider;

import net.openid.appauth.AuthorizationService;

import toothpick.config.Module;

public final class ToothpickIdentityModule extends Module {

    public ToothpickIdentityModule(final Context context) {
        super();
        // The AuthorizationService is built lazily from the captured Context and then cached for
        // the life of the scope.
        bind(AuthorizationService.class)
                .toProviderInstance(() -> new AuthorizationService(context))
                .providesSingletonInScope();
        bind(AuthRepository.class)
                .to(AppAuthRepository.class)
                .singletonInScope();
        bind(AuthManager.class)
                .to(AppAuthManager.class)
                .singletonInScope();
        bind(IdentityStorage.class)
                .toProviderInstance(() -> new IdentityPrefManager(context))
                .providesSingletonInScope();
        bind(ConfigurationClient.class)
                .singletonInScope();
        bind(TokenProvider.class)
                .to(AppAuthTokenProvider.class)
                .singletonInScope();
        // Delegates to the monitoring module's injection manager, so that manager must already be
        // initialised when a PythiaMonitoringLogger is first requested here; the result is then
        // cached in this scope.
        bind(PythiaMonitoringLogger.class)
                .toProviderInstance(() -> MonitoringInjectionManager.getInstance()
                        .get(PythiaMonitoringLogger.class))
                .providesSingletonInScope();
        bind(MonitoringHelper.class)
                .to(PythiaMonitoringHelper.class)
                .singletonInScope();
        bind(AuthErrorHelper.class)
                .singletonInScope();
    }
}
