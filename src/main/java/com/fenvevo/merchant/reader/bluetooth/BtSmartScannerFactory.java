/*
 * Has no state or behaviour beyond an injectable no-argument constructor.
 */
package com.fenvevo.merchant.reader.bluetooth;

import javax.inject.Inject;

public class BtSmartScannerFactory {

    @Inject
    public BtSmartScannerFactory() {
    }
}
