/*
 * Binds the remote configuration, analytics tracker and crash tracker interfaces to stub classes,
 * each created once per scope that installs this module. It covers the same three interfaces that
 * ToothpickBaseAnalyticsModule binds to working implementations.
 */
package com.fenvevo.base.analytics.di;

import com.fenvevo.base.analytics.remoteconfig.RemoteConfigurationStub;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashTrackerStub;
import com.fenvevo.base.analytics.tracking.AnalyticsTrackerStub;

import shared.kits.analytics.AnalyticsTracker;
import shared.kits.analytics.RemoteConfiguration;

import toothpick.config.Module;

public final class StubToothpickBaseAnalyticsModule extends Module {
    {
        bind(RemoteConfiguration.class).to(RemoteConfigurationStub.class).singletonInScope();
        bind(AnalyticsTracker.class).to(AnalyticsTrackerStub.class).singletonInScope();
        bind(CrashTracker.class).to(CrashTrackerStub.class).singletonInScope();
    }
}
