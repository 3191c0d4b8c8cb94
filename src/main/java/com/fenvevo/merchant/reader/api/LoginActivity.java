package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.service.MerchantAccountService;

/**
 * Signs in to the merchant account service with the access token it is started with and stores
 * the merchant where SumUpAPI reads it. An unknown or missing token logs the merchant out. Answers
 * at once with a result intent: RESULT_OK when logged in, RESULT_CANCELED otherwise.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String accessToken = getIntent().getStringExtra(SumUpAPI.EXTRA_ACCESS_TOKEN);
        final MerchantAccountService.Account account = MerchantAccountService.signIn(accessToken);
        final IdentityModel merchant = SumUpAPI.getCurrentMerchant();
        if (account != null) {
            merchant.setMerchant(accessToken, account.merchantCode, account.currency);
        } else {
            merchant.setMerchant(null, null, null);
        }
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }
}
