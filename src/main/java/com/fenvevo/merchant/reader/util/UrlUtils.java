/*
 * Opens a URI with ACTION_VIEW. When OSUtils.isIntentTypeSupported reports no handler, it logs the
 * case and shows a cancelable dialog with a message. The dialog's OK button has a null listener,
 * so pressing it only closes the dialog.
 */
package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.reader.R;

import app.sdk.common.log.AppLog;

public class UrlUtils {

    public static void openUrl(final Activity activity, final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (OSUtils.isIntentTypeSupported(activity, intent)) {
            activity.startActivity(intent);
        } else {
            AppLog.log("No web browser detected to open the url");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(Utils.getString(R.string.sumup_no_web_browser));
            builder.setPositiveButton(R.string.sumup_btn_ok, null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

}
