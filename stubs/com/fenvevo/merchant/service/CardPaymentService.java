// Stand-in for the card payment (billing) service, which can't be had here: every payment is
// answered unpaid, except one that a test's own call has approved. Nothing is charged.
package com.fenvevo.merchant.service;

import app.sdk.common.log.AppLog;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CardPaymentService {

    private static final Set<String> sApproved = new HashSet<>();

    private CardPaymentService() {
    }

    /** For tests only: approves the next payment of this total and currency under this id. */
    public static synchronized void approve(final String foreignTransactionId, final BigDecimal total,
                                            final String currency) {
        sApproved.add(key(foreignTransactionId, total, currency));
    }

    /** @return true when the payment was approved; the approval is then used up */
    public static synchronized boolean charge(final String merchantCode, final BigDecimal total,
                                              final String currency, final String title,
                                              final String foreignTransactionId,
                                              final Map<String, String> additionalInfo) {
        final boolean paid = sApproved.remove(key(foreignTransactionId, total, currency));
        AppLog.info("Payment " + foreignTransactionId + " of " + total + " " + currency + " to " + merchantCode
                + " (" + title + ", " + additionalInfo + "): " + (paid ? "paid" : "unpaid"));
        return paid;
    }

    private static String key(final String foreignTransactionId, final BigDecimal total, final String currency) {
        return foreignTransactionId + " " + total.stripTrailingZeros().toPlainString() + " " + currency;
    }
}
