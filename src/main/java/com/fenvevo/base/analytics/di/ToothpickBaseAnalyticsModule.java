/*
 * Binds the analytics services for a Toothpick scope: remote configuration as a
 * FirebaseRemoteConfiguration with an event-bus notifier, the tracker as a FirebaseTracker,
 * CrashlyticsHelper as the CrashTracker, and the Mixpanel flag and provider classes. Every binding
 * yields one instance per scope. The two provider bindings capture the constructor arguments and
 * create their object only when it is first requested.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.analyticskit.GreenRobotNotifier;
import com.fenvevo.base.analytics.remoteconfig.FirebaseRemoteConfiguration;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashlyticsHelper;
import com.fenvevo.base.analytics.tracking.FirebaseTracker;
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsFlag;
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider;

import shared.kits.analytics.AnalyticsTracker;
import shared.kits.analytics.RemoteConfiguration;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import toothpick.config.Module;

public final class ToothpickBaseAnalyticsModule extends Module {

    public ToothpickBaseAnalyticsModule(final Context context, final EventBus eventBus, final boolean isInternalBuild) {
        super();

        bind(RemoteConfiguration.class).toProviderInstance(new Provider<RemoteConfiguration>() {
            @Override
            public final FirebaseRemoteConfiguration get() {
                return new FirebaseRemoteConfiguration(isInternalBuild, new GreenRobotNotifier(eventBus));
            }
        }).providesSingletonInScope();

        // Binds the class to itself, so Toothpick builds it through its own injectable
        // constructor.
        bind(MixpanelAnalyticsFlag.class).singletonInScope();

        bind(AnalyticsTracker.class).toProviderInstance(new Provider<AnalyticsTracker>() {
            @Override
            public final FirebaseTracker get() {
                return new FirebaseTracker(context);
            }
        }).providesSingletonInScope();

        bind(MixpanelAnalyticsProvider.class).singletonInScope();

        // CrashlyticsHelper is built by Toothpick rather than by a provider, so its dependencies
        // must be resolvable from the scope.
        bind(CrashTracker.class).to(CrashlyticsHelper.class).singletonInScope();
    }
}
