/*
 * Lazily creates a single process-wide instance that holds the application context. getInstance is
 * synchronized, so concurrent first calls still build only one instance.
 */
package com.fenvevo.merchant.reader.cardreader;

import android.content.Context;

/**
 * One card reader core per process.
 */
public class ReaderCoreManager {

    private static ReaderCoreManager sInstance;

    private final Context mContext;

    private ReaderCoreManager(final Context context) {
        // Keeps the application context rather than the caller's, so the instance does not hold an
        // activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static synchronized ReaderCoreManager getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new ReaderCoreManager(context);
        }
        return sInstance;
    }
}
