/*
 * Holds no state; its @Inject constructor is what the generated factory calls.
 */
package com.fenvevo.merchant.reader.managers;

import javax.inject.Inject;

public class ReaderPreferencesManager {

    @Inject
    public ReaderPreferencesManager() {
    }
}
