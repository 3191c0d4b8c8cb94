/*
 * Holds no state; its @Inject constructor is what the generated factory calls.
 */
package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

public class ReaderPreferencesMigrationHelper {

    @Inject
    public ReaderPreferencesMigrationHelper() {
    }
}
