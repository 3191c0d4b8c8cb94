package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.service.CardPaymentService;

/**
 * Charges the payment it is started with to the logged-in merchant through the card payment
 * service. Answers at once with the int extra "smp-result-code": 1 when paid, 2 when the service
 * declines it or no merchant is logged in.
 */
public class CheckoutActivity extends Activity {

    static final String EXTRA_RESULT_CODE = "smp-result-code";
    static final int RESULT_CODE_SUCCESS = 1;
    static final int RESULT_CODE_FAILED = 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SumUpPayment payment = (SumUpPayment) getIntent().getSerializableExtra(SumUpAPI.EXTRA_PAYMENT);
        final boolean paid = SumUpAPI.isLoggedIn() && CardPaymentService.charge(
                SumUpAPI.getCurrentMerchant().getMerchantCode(), payment.mTotal, payment.mCurrency,
                payment.mTitle, payment.mForeignTransactionId, payment.mAdditionalInfo);
        final Intent result = new Intent();
        result.putExtra(EXTRA_RESULT_CODE, paid ? RESULT_CODE_SUCCESS : RESULT_CODE_FAILED);
        setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
