package com.fenvevo.base.analytics.di;

import com.fenvevo.base.analytics.remoteconfig.RemoteConfigurationStub;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashTrackerStub;
import com.fenvevo.base.analytics.tracking.AnalyticsTrackerStub;

import lib.kit.analytics.AnalyticsTracker;
import lib.kit.analytics.RemoteConfiguration;

import toothpick.config.Module;

/**
 * Binds RemoteConfiguration, AnalyticsTracker and CrashTracker to stub classes. The bindings are
 * made in the instance initializer, so they exist as soon as the module is constructed.
 */
public final class StubToothpickBaseAnalyticsModule extends Module {
    {
        bind(RemoteConfiguration.class).m(RemoteConfigurationStub.class).a();
        bind(AnalyticsTracker.class).m(AnalyticsTrackerStub.class).a();
        bind(CrashTracker.class).m(CrashTrackerStub.class).a();
    }
}
