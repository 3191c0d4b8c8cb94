/*
 * Holds no state; its @Inject constructor is what the generated factory calls.
 */
package com.fenvevo.merchant.reader.troubleshooting.model;

import javax.inject.Inject;

public class BtTroubleshootingModel {

    @Inject
    public BtTroubleshootingModel() {
    }
}
