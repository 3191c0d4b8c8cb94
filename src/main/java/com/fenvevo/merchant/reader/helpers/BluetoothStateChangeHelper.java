/*
 * Holds no state; the generated factory builds it through this @Inject constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

public class BluetoothStateChangeHelper {

    @Inject
    public BluetoothStateChangeHelper() {
    }
}
