/*
 * Drives the SDK's entry points end to end under Robolectric. setUp registers one known merchant
 * token and runs init from a real activity; each test then logs in and checks out through the
 * screens the entry starts for a result. answer is the hand-off step: it builds the started screen
 * from the captured intent, expects that screen to finish during create, and feeds its result back
 * to Caller. Login state persists across calls, so a test's order of login, failed login and
 * checkout decides what each checkout returns.
 */
package com.fenvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.*;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.service.CardPaymentService;
import com.fenvevo.merchant.service.MerchantAccountService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import toothpick.Toothpick;

/** The SDK's entry, as the app's card payment channel calls it: init, login, checkout. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {

    /** Plays the app's activity: keeps the answer to its last request. */
    public static class Caller extends Activity {
        /**
         * Stays -1 until a result arrives.
         */
        int requestCode = -1;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private Caller caller;

    @Before
    public void setUp() {
        // Registers the only token the tests log in with; "token-unknown" and null are not
        // registered.
        MerchantAccountService.addMerchant("token-eur", "M-EUR", "EUR");
        // setup() takes the activity to the resumed state, so it can start screens for a result.
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        // A state outside SDK mode, which init replaces: each test starts logged out.
        new ReaderModuleCoreState(false, null);
        SumUpState.init(caller);
    }

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    /** Runs the screen the caller started for a result and hands its answer back to the caller. */
    private void answer(final Class<? extends Activity> screen, final int requestCode) {
        // Takes the next queued start-for-result; a screen started without a result request would
        // not be found here.
        final ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(screen, started.intent).create().get();
        // The screen must finish within create, so its result is set before the test reads it.
        assertTrue(activity.isFinishing());
        // receiveResult delivers the screen's code and intent to Caller.onActivityResult.
        shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        assertEquals(requestCode, caller.requestCode);
        assertNotNull(caller.data);
    }

    private boolean logIn(final String accessToken) {
        SumUpAPI.openLoginActivity(caller, SumUpLogin.builder("affiliate-key").accessToken(accessToken).build(), 65);
        answer(LoginActivity.class, 65);
        // The login screen's result mirrors the login state afterwards: OK when logged in,
        // CANCELED otherwise.
        assertEquals(SumUpAPI.isLoggedIn() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, caller.resultCode);
        return SumUpAPI.isLoggedIn();
    }

    private int checkout(final String foreignTransactionId) {
        final SumUpPayment payment = SumUpPayment.builder()
                .total(new BigDecimal("12.50"))
                .currency(SumUpAPI.getCurrentMerchant().getCurrency())
                .title("MRC")
                .foreignTransactionId(foreignTransactionId)
                .addAdditionalInfo("booking", "B-1")
                .skipSuccessScreen().build();
        SumUpAPI.checkout(caller, payment, 66);
        answer(CheckoutActivity.class, 66);
        // The answer carries its result as the smp-result-code int extra. These tests expect 1 for
        // an approved payment and 2 otherwise.
        return caller.data.getExtras().getInt("smp-result-code");
    }

    @Test
    public void initSetsUpTheSdkStateAndASecondCallKeepsItWorking() {
        assertTrue(ReaderModuleCoreState.Instance().isSDK());
        assertFalse(SumUpAPI.isLoggedIn());
        // The context bound in the state is the application, not the caller activity.
        assertSame(RuntimeEnvironment.getApplication(), ReaderModuleCoreState.Instance().get(android.content.Context.class));
        assertTrue(logIn("token-eur"));
        // A second init keeps the existing login.
        SumUpState.init(caller);
        assertTrue(SumUpAPI.isLoggedIn());
    }

    @Test
    public void loginWithAKnownTokenStoresItsMerchant_anUnknownOrNoTokenLogsOut() {
        assertTrue(logIn("token-eur"));
        final IdentityModel merchant = SumUpAPI.getCurrentMerchant();
        assertEquals("EUR", merchant.getCurrency());
        assertEquals("M-EUR", merchant.getMerchantCode());
        assertEquals("token-eur", merchant.getAccessToken());

        assertFalse(logIn("token-unknown"));
        // The merchant object fetched earlier is cleared in place, so a caller holding it sees the
        // logout as a null currency.
        assertNull(merchant.getCurrency());
        assertTrue(logIn("token-eur"));
        assertFalse(logIn(null));
    }

    @Test
    public void checkoutIsPaidOnlyWhenApproved_andFailsWithNoMerchant() {
        assertTrue(logIn("token-eur"));
        // No approval was registered for T-1, so the checkout answers 2.
        assertEquals(2, checkout("T-1"));

        // the approval names the payment's total (at any scale), currency and id
        CardPaymentService.approve("T-2", new BigDecimal("12.5"), "EUR");
        assertEquals(1, checkout("T-2"));

        CardPaymentService.approve("T-3", new BigDecimal("12.50"), "EUR");
        // T-3 is approved, but this failed login leaves no merchant, so its checkout still answers
        // 2.
        assertFalse(logIn("token-unknown"));
        assertEquals(2, checkout("T-3"));
    }
}
