/*
 * Holds no state; the generated factory creates it through this @Inject constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

public class CardReaderMetricsHelper {

    @Inject
    public CardReaderMetricsHelper() {
    }
}
