package com.fenvevo.merchant.reader.api;

import android.content.Context;

import com.fenvevo.base.analytics.di.StubToothpickBaseAnalyticsModule;
import com.fenvevo.identity.stub.StubToothpickIdentityModule;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ToothpickReaderModuleCoreModule;

/**
 * Sets up the reader module before SumUpAPI is used.
 */
public final class SumUpState {

    /** Base URL of the receipts service, on this machine (the service can't be had here). */
    private static final String RECEIPTS_URL = "http://localhost/receipts/";

    private SumUpState() {
    }

    /**
     * Builds the reader module's state in SDK mode around the application context, once: a later
     * call keeps the state, and with it the merchant logged in.
     */
    public static void init(final Context context) {
        final ReaderModuleCoreState state = ReaderModuleCoreState.Instance();
        if (state != null && state.isSDK()) {
            return;
        }
        new ReaderModuleCoreState(true, RECEIPTS_URL,
                new ToothpickReaderModuleCoreModule(context.getApplicationContext()),
                new StubToothpickIdentityModule(), new StubToothpickBaseAnalyticsModule());
    }
}
