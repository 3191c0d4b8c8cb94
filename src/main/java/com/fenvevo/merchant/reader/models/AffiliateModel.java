/*
 * Holds no state; the generated factory creates it through this @Inject constructor.
 */
package com.fenvevo.merchant.reader.models;

import javax.inject.Inject;

public class AffiliateModel {

    @Inject
    public AffiliateModel() {
    }
}
