package com.fenvevo.identity.auth.data.network.config.model;

import com.fenvevo.identity.token.TokenProvider;

/**
 * What a receipts client needs to call its server for a merchant. The token provider may be null.
 */
public class Configuration {
    private final String mAccessToken;
    private final String mReceiptsUrl;
    private final String mMerchantCode;
    private final TokenProvider mTokenProvider;

    public Configuration(final String accessToken, final String receiptsUrl, final String merchantCode,
                         final TokenProvider tokenProvider) {
        mAccessToken = accessToken;
        mReceiptsUrl = receiptsUrl;
        mMerchantCode = merchantCode;
        mTokenProvider = tokenProvider;
    }
}
