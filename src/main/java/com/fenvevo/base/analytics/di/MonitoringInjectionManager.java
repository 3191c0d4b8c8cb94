/*
 * Builds and holds one Toothpick scope for monitoring objects, keyed by BaseAnalyticsScope and
 * filled from a ToothpickMonitoringModule made with the given context and configuration. The
 * constructor records itself as the static instance, then builds the scope, then injects its own
 * fields from that scope. After construction, get and inject both read from the same scope.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.base.analytics.model.AppConfiguration;

import app.sdk.common.log.AppLog;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public class MonitoringInjectionManager {

    private static MonitoringInjectionManager sInstance;

    private final Scope mScope;
    private final Context mContext;
    private AppConfiguration mAppConfiguration;

    public MonitoringInjectionManager(final Context context, final AppConfiguration appConfiguration) {
        AppLog.debug("MonitoringInjectionManager() called with: context = [" + context + "]");
        // Must come before the inject call below, which reaches this object through getInstance
        // rather than through this.
        sInstance = this;
        mContext = context.getApplicationContext();
        mAppConfiguration = appConfiguration;
        // Runs only after both fields above are set, because getGraphModules passes them into the
        // module.
        mScope = createGraph();

        getInstance().inject(this);
    }

    public static MonitoringInjectionManager getInstance() {
        AppLog.debug("getInstance() called");
        return sInstance;
    }

    public Scope createGraph() {
        AppLog.debug("createGraph() called");
        final Scope scope = Toothpick.openScope(BaseAnalyticsScope.class);
        scope.installModules(getGraphModules());
        return scope;
    }

    public <T> T get(final Class<T> clazz) {
        return mScope.getInstance(clazz);
    }

    public Module[] getGraphModules() {
        return new Module[]{
                new ToothpickMonitoringModule(mContext, mAppConfiguration),
        };
    }

    public void inject(final Object object) {
        Toothpick.inject(object, mScope);
    }
}
