/*
 * Shows a permission explanation as an AlertDialog on the given activity, with the icon, title and
 * text taken from resource ids, and leaves the next step to the listener.
 */
package com.fenvevo.merchant.reader.helpers;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

import javax.inject.Inject;

public class PermissionDialogHelper {

    @Inject
    public PermissionDialogHelper() {
    }

    /**
     * Explains why a permission is needed; its button hands on to the listener.
     */
    public void showPermissionExplanationDialog(final Activity activity,
                                                final PermissionExplanationDialogListener listener,
                                                final int iconResId, final int titleResId,
                                                final int textResId, final Boolean cancelable) {
        // OK is the only button and no cancel listener is set, so back or an outside tap closes
        // the dialog without calling the listener; cancelable is unboxed for setCancelable, so a
        // null Boolean throws NullPointerException.
        new AlertDialog.Builder(activity)
                .setIcon(iconResId)
                .setTitle(titleResId)
                .setMessage(textResId)
                .setPositiveButton(R.string.sumup_btn_ok, (dialog, which) -> listener.onPermissionContinueButtonClicked())
                .setCancelable(cancelable)
                .show();
    }
}
