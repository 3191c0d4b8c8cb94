/*
 * Has no state or behaviour beyond an injectable no-argument constructor.
 */
package com.fenvevo.merchant.reader.api;

import javax.inject.Inject;

public class ReaderAffiliateHelper {

    @Inject
    public ReaderAffiliateHelper() {
    }
}
