/*
 * Carries one payment's total, currency, title, foreign transaction id and extra key-value pairs.
 * It is Serializable so it can travel as an intent extra. Callers set values on the Builder in any
 * order, and build hands the builder's current values to the payment constructor.
 */
package com.fenvevo.merchant.reader.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * A payment for the checkout screen; it travels in the screen's intent.
 */
public final class SumUpPayment implements Serializable {

    /**
     * Any value never set on the builder stays null, and nothing here checks it.
     */
    final BigDecimal mTotal;
    final String mCurrency;
    final String mTitle;
    final String mForeignTransactionId;
    /**
     * Declared as HashMap rather than Map so the field's type is itself Serializable.
     */
    final HashMap<String, String> mAdditionalInfo;

    private SumUpPayment(final Builder builder) {
        mTotal = builder.mTotal;
        mCurrency = builder.mCurrency;
        mTitle = builder.mTitle;
        mForeignTransactionId = builder.mForeignTransactionId;
        mAdditionalInfo = builder.mAdditionalInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private BigDecimal mTotal;
        private String mCurrency;
        private String mTitle;
        private String mForeignTransactionId;
        /**
         * Each builder starts with an empty map, so a payment without extra info carries an empty
         * map, never null.
         */
        private final HashMap<String, String> mAdditionalInfo = new HashMap<>();

        private Builder() {
        }

        public Builder total(final BigDecimal total) {
            mTotal = total;
            return this;
        }

        /** @param currency ISO 4217 code, as the merchant's getCurrency() gives it */
        public Builder currency(final String currency) {
            mCurrency = currency;
            return this;
        }

        public Builder title(final String title) {
            mTitle = title;
            return this;
        }

        public Builder foreignTransactionId(final String foreignTransactionId) {
            mForeignTransactionId = foreignTransactionId;
            return this;
        }

        public Builder addAdditionalInfo(final String key, final String value) {
            // put overwrites, so adding ("ref", "a") and then ("ref", "b") leaves "b".
            mAdditionalInfo.put(key, value);
            return this;
        }

        /** The checkout screen shows no success screen, so there is none to skip. */
        public Builder skipSuccessScreen() {
            return this;
        }

        public SumUpPayment build() {
            // The map is passed by reference, not copied, so addAdditionalInfo on this builder
            // after build also changes payments it has already built.
            return new SumUpPayment(this);
        }
    }
}
