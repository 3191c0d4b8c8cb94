/*
 * Holds no state and implements the contract's method-less Presenter; the generated factory calls
 * its constructor.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import javax.inject.Inject;

public class BtTroubleshootingPresenter implements BtTroubleshootingContract.Presenter {

    @Inject
    public BtTroubleshootingPresenter() {
    }
}
