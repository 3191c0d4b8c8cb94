/*
 * Holds no state; its @Inject constructor is what the generated factory calls.
 */
package com.fenvevo.merchant.reader.models;

import javax.inject.Inject;

public class ReaderConfigurationModel {

    @Inject
    public ReaderConfigurationModel() {
    }
}
