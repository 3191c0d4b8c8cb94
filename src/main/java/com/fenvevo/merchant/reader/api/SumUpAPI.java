package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

/**
 * Login and checkout, after SumUpState.init. Each screen answers the caller's request code in its
 * onActivityResult.
 */
public final class SumUpAPI {

    static final String EXTRA_ACCESS_TOKEN = "access-token";
    static final String EXTRA_PAYMENT = "payment";

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return getCurrentMerchant().getMerchantCode() != null;
    }

    /** The merchant the login stored; its fields are null while none is logged in. */
    public static IdentityModel getCurrentMerchant() {
        return ReaderModuleCoreState.Instance().get(IdentityModel.class);
    }

    /** Starts LoginActivity, which answers with a result intent whether or not the login succeeds. */
    public static void openLoginActivity(final Activity activity, final SumUpLogin login, final int requestCode) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_ACCESS_TOKEN, login.mAccessToken);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Starts CheckoutActivity, which answers with the int extra "smp-result-code", 1 when paid. */
    public static void checkout(final Activity activity, final SumUpPayment payment, final int requestCode) {
        final Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra(EXTRA_PAYMENT, payment);
        activity.startActivityForResult(intent, requestCode);
    }
}
