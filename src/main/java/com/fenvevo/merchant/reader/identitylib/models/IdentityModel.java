package com.fenvevo.merchant.reader.identitylib.models;

import javax.inject.Inject;

/**
 * The logged-in merchant's identity.
 */
public class IdentityModel {

    private String mAccessToken;
    private String mMerchantCode;

    @Inject
    public IdentityModel() {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }
}
