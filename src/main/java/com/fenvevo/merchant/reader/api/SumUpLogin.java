package com.fenvevo.merchant.reader.api;

/**
 * What the login screen signs in with.
 */
public final class SumUpLogin {

    final String mAccessToken;

    private SumUpLogin(final Builder builder) {
        mAccessToken = builder.mAccessToken;
    }

    /**
     * @param affiliateKey the app's key; the merchant account service here asks for none
     */
    public static Builder builder(final String affiliateKey) {
        return new Builder();
    }

    public static final class Builder {
        private String mAccessToken;

        private Builder() {
        }

        public Builder accessToken(final String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public SumUpLogin build() {
            return new SumUpLogin(this);
        }
    }
}
