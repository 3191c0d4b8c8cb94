/*
 * Keeps the IdentityModel passed to its constructor, the object that holds the logged-in
 * merchant's token, code and currency.
 */
package com.fenvevo.merchant.reader.presenter;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

public class SendSmsReceiptPresenter {

    private final IdentityModel mIdentityModel;

    public SendSmsReceiptPresenter(final IdentityModel identityModel) {
        mIdentityModel = identityModel;
    }
}
