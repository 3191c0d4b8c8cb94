/*
 * Nests the Presenter interface that BtTroubleshootingPresenter implements; the interface declares
 * no methods.
 */
package com.fenvevo.merchant.reader.troubleshooting;

public interface BtTroubleshootingContract {

    interface Presenter {
    }
}
