package com.fenvevo.merchant.reader;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * Holds the reader module's injection scope and the mode it runs in: inside the SDK, or inside the
 * register app. The most recently constructed state is the one Instance() returns; its scope
 * replaces the previous one.
 */
public class ReaderModuleCoreState {

    private static ReaderModuleCoreState sInstance;

    private final Scope mScope;
    private final boolean mIsSDK;
    private final String mReceiptsUrl;

    /**
     * @param isSDK       true inside the SDK, false inside the register app
     * @param receiptsUrl base URL of the receipts service
     * @param modules     the bindings of the scope, e.g. ToothpickReaderModuleCoreModule with the
     *                    identity and analytics modules
     */
    public ReaderModuleCoreState(final boolean isSDK, final String receiptsUrl, final Module... modules) {
        // Set first: providers and constructors resolved from the scope read Instance().
        sInstance = this;
        mIsSDK = isSDK;
        mReceiptsUrl = receiptsUrl;
        Toothpick.closeScope(ReaderModuleCoreState.class);
        mScope = Toothpick.openScope(ReaderModuleCoreState.class);
        mScope.installModules(modules);
    }

    public static ReaderModuleCoreState Instance() {
        return sInstance;
    }

    public static String getReceiptsUrl() {
        return sInstance.mReceiptsUrl;
    }

    public <T> T get(final Class<T> clazz) {
        return mScope.getInstance(clazz);
    }

    public void inject(final Object object) {
        Toothpick.inject(object, mScope);
    }

    public boolean isSDK() {
        return mIsSDK;
    }

    public boolean isRegisterApp() {
        return !mIsSDK;
    }
}
