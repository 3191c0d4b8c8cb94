/*
 * Binds the monitoring logger for a Toothpick scope to a PythiaLoggerHelper, and binds
 * PythiaTagsHelper to itself; each is one instance per scope. The helper is built lazily on first
 * request, with this module's API key and with sending of logs turned on.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.PythiaLoggerHelper;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;
import com.fenvevo.pythia.kit.PreferencesDeviceIdDao;

import java.util.UUID;

import javax.inject.Provider;

import toothpick.config.Module;

public final class ToothpickMonitoringModule extends Module {
    public static final String PYTHIA_API_KEY = "<PYTHIA_API_KEY>";
    public static final Companion Companion = new Companion();

    public ToothpickMonitoringModule(final Context context, final AppConfiguration appConfiguration) {
        super();

        bind(PythiaMonitoringLogger.class).toProviderInstance(new Provider<PythiaMonitoringLogger>() {
            @Override
            public final PythiaLoggerHelper get() {
                // A new random UUID string is made each time this runs, but
                // providesSingletonInScope means it runs once per scope; the string is handed to
                // the device id store.
                return new PythiaLoggerHelper(context, PYTHIA_API_KEY, new PreferencesDeviceIdDao(context, UUID.randomUUID().toString()), Boolean.TRUE, appConfiguration);
            }
        }).providesSingletonInScope();

        bind(PythiaTagsHelper.class).singletonInScope();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
