package com.fenvevo.merchant.reader.identitylib.models;

import javax.inject.Inject;

/**
 * The logged-in merchant's identity.
 */
public class IdentityModel {

    private String mAccessToken;
    private String mMerchantCode;
    private String mCurrency;

    @Inject
    public IdentityModel() {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    /** The merchant's currency, an ISO 4217 code. */
    public String getCurrency() {
        return mCurrency;
    }

    /** Stored by the login; all null when no merchant is logged in. */
    public void setMerchant(final String accessToken, final String merchantCode, final String currency) {
        mAccessToken = accessToken;
        mMerchantCode = merchantCode;
        mCurrency = currency;
    }
}
