// Stand-in for the merchant account (sign-in) service, which can't be had here: its accounts, in
// memory. Its owner (a test or the start) registers merchant accounts by access token; signing in
// with a token it doesn't know, or with none, fails.
package com.fenvevo.merchant.service;

import java.util.HashMap;
import java.util.Map;

public final class MerchantAccountService {

    private static final Map<String, Account> sAccountsByToken = new HashMap<>();

    private MerchantAccountService() {
    }

    /** Opens a merchant account that the access token signs in to. */
    public static synchronized void addMerchant(final String accessToken, final String merchantCode,
                                                final String currency) {
        sAccountsByToken.put(accessToken, new Account(merchantCode, currency));
    }

    /** The account the access token signs in to, or null. */
    public static synchronized Account signIn(final String accessToken) {
        return accessToken == null ? null : sAccountsByToken.get(accessToken);
    }

    public static final class Account {
        public final String merchantCode;
        /** ISO 4217 code */
        public final String currency;

        Account(final String merchantCode, final String currency) {
            this.merchantCode = merchantCode;
            this.currency = currency;
        }
    }
}
