/*
 * Has no state or behaviour beyond an injectable no-argument constructor.
 */
package com.fenvevo.merchant.reader.autoreceipt;

import javax.inject.Inject;

public class AutoReceiptFeatureFlag {

    @Inject
    public AutoReceiptFeatureFlag() {
    }
}
