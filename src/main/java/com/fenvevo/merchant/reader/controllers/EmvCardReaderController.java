/*
 * Has no state or behaviour beyond an injectable no-argument constructor.
 */
package com.fenvevo.merchant.reader.controllers;

import javax.inject.Inject;

public class EmvCardReaderController {

    @Inject
    public EmvCardReaderController() {
    }
}
