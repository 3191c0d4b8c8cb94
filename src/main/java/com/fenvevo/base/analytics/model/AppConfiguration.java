/*
 * Immutable holder of four values, set once in the constructor and read back through getters.
 * Nothing is checked, so applicationId and applicationVersionName may be null and the version code
 * may be any int.
 */
package com.fenvevo.base.analytics.model;

/**
 * The host application's identity, as the monitoring tags report it.
 */
public final class AppConfiguration {
    private final boolean mIsInternalBuild;
    private final String mApplicationId;
    /**
     * Numeric version code, kept apart from the display string in mApplicationVersionName.
     */
    private final int mApplicationVersionCode;
    private final String mApplicationVersionName;

    public AppConfiguration(final boolean isInternalBuild, final String applicationId,
                            final int applicationVersionCode, final String applicationVersionName) {
        mIsInternalBuild = isInternalBuild;
        mApplicationId = applicationId;
        mApplicationVersionCode = applicationVersionCode;
        mApplicationVersionName = applicationVersionName;
    }

    public boolean isInternalBuild() {
        return mIsInternalBuild;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public int getApplicationVersionCode() {
        return mApplicationVersionCode;
    }

    public String getApplicationVersionName() {
        return mApplicationVersionName;
    }
}
