package com.fenvevo.identity.di;

import android.content.Context;

import com.fenvevo.identity.token.InvalidTokenHandler;

import app.sdk.common.log.AppLog;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The most recently constructed instance becomes the one getInstance() returns. Before any
 * construction, getInstance() returns null.
 */
public class IdentityModuleInjectionManager {

    private static IdentityModuleInjectionManager sInstance;

    private final Context mContext;
    private final Scope mScope;
    private final InvalidTokenHandler mInvalidTokenHandler;

    public IdentityModuleInjectionManager(final Context context,
                                          final InvalidTokenHandler invalidTokenHandler) {
        AppLog.log("IdentityModuleInjectionManager() called with: context = [" + context + "], " +
                "invalidTokenHandler = [" + invalidTokenHandler + "]");
        // Must be set first: the inject call at the end of the constructor goes through
        // getInstance().
        sInstance = this;
        // The application context is kept so the scope does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // Runs after mContext is assigned, because getGraphModules() passes mContext to the
        // module.
        mScope = createGraph();
        mInvalidTokenHandler = invalidTokenHandler;

        // Injects this object's own dependencies from the scope it has just built.
        IdentityModuleInjectionManager.getInstance().inject(this);
    }

    public static IdentityModuleInjectionManager getInstance() {
        AppLog.log("getInstance() called");
        return sInstance;
    }

    /**
     * Create the dependency injection scope of this module based on defined injection modules.
     */
    public Scope createGraph() {
        AppLog.log("createGraph() called");
        final Scope scope = Toothpick.openScope(IdentityScope.class);
        scope.installModules(getGraphModules());
        return scope;
    }

    /**
     * @param clazz the class type to get.
     * @param <T>   the type to get.
     * @return an instance of the given type from the module scope.
     */
    public <T> T get(final Class<T> clazz) {
        return mScope.getInstance(clazz);
    }

    /**
     * @return all {@link Module} needed to create the injection scope.
     */
    public Module[] getGraphModules() {
        return new Module[]{
                new ToothpickIdentityModule(mContext)
        };
    }

    /**
     * @return the invalid token handler.
     */
    public InvalidTokenHandler getInvalidTokenHandler() {
        return mInvalidTokenHandler;
    }

    /**
     * Inject a target instance.
     *
     * @param target the target to inject.
     */
    public void inject(final Object target) {
        Toothpick.inject(target, mScope);
    }
}
