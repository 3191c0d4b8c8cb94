/*
 * Eight strings fixed at construction. Because the constructor is private, only the nested Builder
 * can create an instance.
 */
package com.fenvevo.base.common.config.model;

/**
 * The device and app a client reports to its server.
 */
public class DeviceInformation {
    private final String mLanguage;
    private final String mDeviceId;
    private final String mManufacturer;
    private final String mModel;
    private final String mSystemName;
    private final String mSystemVersion;
    private final String mAppVersionName;
    private final String mBundleIdentifier;

    /**
     * No argument is checked, so any of the eight strings may be null.
     */
    private DeviceInformation(final String language, final String deviceId, final String manufacturer,
                              final String model, final String systemName, final String systemVersion,
                              final String appVersionName, final String bundleIdentifier) {
        mLanguage = language;
        mDeviceId = deviceId;
        mManufacturer = manufacturer;
        mModel = model;
        mSystemName = systemName;
        mSystemVersion = systemVersion;
        mAppVersionName = appVersionName;
        mBundleIdentifier = bundleIdentifier;
    }

    /**
     * The builder creates its DeviceInformation at once in its constructor and offers no setters,
     * so all eight values must be known when the builder is made.
     */
    public static class Builder {
        private final DeviceInformation mDeviceInformation;

        public Builder(final String language, final String deviceId, final String manufacturer,
                       final String model, final String systemName, final String systemVersion,
                       final String appVersionName, final String bundleIdentifier) {
            mDeviceInformation = new DeviceInformation(language, deviceId, manufacturer, model, systemName,
                    systemVersion, appVersionName, bundleIdentifier);
        }

        /**
         * Returns the same instance on every call, so two build calls on one builder give one and
         * the same object, whose final fields cannot differ between the calls.
         */
        public DeviceInformation build() {
            return mDeviceInformation;
        }
    }
}
