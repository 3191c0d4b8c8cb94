/*
 * The callback PermissionDialogHelper invokes when its explanation dialog's OK button is pressed.
 */
package com.fenvevo.merchant.reader.ui.interfaces;

public interface PermissionExplanationDialogListener {
    void onPermissionContinueButtonClicked();
}
