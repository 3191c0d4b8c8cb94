/*
 * Holds the configuration, device information and OkHttpClient for receipts calls in final fields;
 * an instance can be made only through Builder, which takes all three values at once and passes
 * itself to the private constructor.
 */
package com.fenvevo.receipts.core;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.identity.auth.data.network.config.model.Configuration;

import okhttp3.OkHttpClient;

public class ReceiptsAPI implements ReceiptsService {

    private final Configuration mConfiguration;
    private final DeviceInformation mDeviceInformation;
    private final OkHttpClient mClient;

    /**
     * Private, so build() is the only way to create an instance; the three fields are read from
     * the builder once and never change afterwards.
     */
    private ReceiptsAPI(final Builder builder) {
        mConfiguration = builder.mConfiguration;
        mDeviceInformation = builder.mDeviceInformation;
        mClient = builder.mClient;
    }

    public static class Builder {
        private final Configuration mConfiguration;
        private final DeviceInformation mDeviceInformation;
        private final OkHttpClient mClient;

        /**
         * Null arguments are stored as given, because neither the builder nor the constructor
         * checks them.
         */
        public Builder(final Configuration configuration, final DeviceInformation deviceInformation,
                       final OkHttpClient client) {
            mConfiguration = configuration;
            mDeviceInformation = deviceInformation;
            mClient = client;
        }

        /**
         * Each call returns a new ReceiptsAPI that holds the same three references, so a single
         * builder can make several instances.
         */
        public ReceiptsAPI build() {
            return new ReceiptsAPI(this);
        }
    }
}
