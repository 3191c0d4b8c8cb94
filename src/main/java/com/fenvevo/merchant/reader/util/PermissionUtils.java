/*
 * Checks Android runtime permissions and requests camera, contacts, location and external storage
 * permissions, always showing an explanation dialog first. Each public request method chooses the
 * permission, icon and texts, then hands off to one of two private requestPermission variants, one
 * for an Activity and one for a Fragment. When the user continues, the system permission prompt
 * appears if the rationale check or the stored can-ask flag allows it. Otherwise the app's page in
 * system settings opens, with or without a result code. setCanAskPermission writes that stored
 * flag, and both injected fields must be set before any request is made.
 */
package com.fenvevo.merchant.reader.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

import app.sdk.common.log.AppLog;

import javax.inject.Inject;

public class PermissionUtils {

    /**
     * Marks that no settings result is wanted, so the settings page opens with startActivity
     * rather than startActivityForResult.
     */
    public static final int NO_REQUEST_CODE = -1;
    /**
     * Supplies the explanation dialog that every request shows before asking the system.
     */
    @Inject
    public PermissionDialogHelper mPermissionDialogHelper;
    /**
     * Read only by shouldBeCancelableDialog.
     */
    @Inject
    public IdentityAuthLoginFeatureFlag mIdentityAuthLoginFeatureFlag;

    @Inject
    public PermissionUtils() {
    }

    /**
     * Returns the platform's rationale answer. It is true after an earlier plain denial, and false
     * both before the first request and after the user has blocked further prompts.
     */
    private Boolean canShowExplanation(final Activity activity, final String permissionType) {
        // The rationale for fine location is checked against the coarse location permission
        final String permissionToCheckForExplanation;
        if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionToCheckForExplanation = Manifest.permission.ACCESS_COARSE_LOCATION;
        } else {
            permissionToCheckForExplanation = permissionType;
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionToCheckForExplanation);
    }

    /**
     * Reads the per-permission flag that IdentityPreferencesManager keeps in the module's core
     * state, and that setCanAskPermission writes. It tells a first request apart from a blocked
     * one when canShowExplanation is false in both cases.
     */
    private Boolean getCanAskPermission(String permissionType) {
        return ReaderModuleCoreState.Instance().get(IdentityPreferencesManager.class).canAskPermission(permissionType);
    }

    public boolean hasCameraPermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasContactsPermission(final Context context) {
        // Below Android 6 (M) permissions are granted at install, so this returns true without checking.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * True only when both coarse and fine location are granted, so holding coarse alone counts as
     * not granted.
     */
    public boolean hasLocationPermissions(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasWriteExternalStoragePermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Parsed as (flag enabled && requestCode == 0) ? FALSE : TRUE, so the dialog is non-cancelable
     * in that one case only. With the flag on and code 0 the result is false; with the flag on and
     * code 5, or the flag off and code 0, it is true.
     */
    private Boolean shouldBeCancelableDialog (final int requestCode) {
        return mIdentityAuthLoginFeatureFlag.isEnabled() && requestCode == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    public void requestCameraPermission(final Activity activity,
                                        final int requestCode,
                                        final int message) {
        // Unlike the other overloads, this one also passes requestCode as the settings code, so a
        // blocked camera permission opens settings for a result under that same code. A
        // requestCode of -1 equals NO_REQUEST_CODE and falls back to a plain start.
        requestPermission(activity,
                requestCode,
                Manifest.permission.CAMERA,
                R.drawable.vector_permission_camera_explanation,
                R.string.sumup_verification_camera_permission_request_title,
                message,
                requestCode);
    }

    public void requestCameraPermission(final Activity activity,
                                        final int requestCode) {
        // Uses the default camera text and opens settings without asking for a result.
        requestPermission(activity,
                requestCode,
                Manifest.permission.CAMERA,
                R.drawable.vector_permission_camera_explanation,
                R.string.sumup_verification_camera_permission_request_title,
                R.string.sumup_camera_permission_request_text,
                NO_REQUEST_CODE);
    }

    public void requestContactsPermission(final Activity activity,
                                          final int requestCode,
                                          final int message) {
        requestPermission(activity,
                requestCode,
                Manifest.permission.READ_CONTACTS,
                R.drawable.vector_permission_contacts_explanation,
                R.string.sumup_contacts_permission_request_title,
                message,
                NO_REQUEST_CODE);
    }

    /**
     * The Fragment overloads send the request through the fragment, so the answer reaches the
     * fragment's callback instead of the activity's.
     */
    public void requestContactsPermission(final Fragment fragment,
                                          final int requestCode,
                                          final int message) {
        requestPermission(fragment,
                requestCode,
                Manifest.permission.READ_CONTACTS,
                R.drawable.vector_permission_contacts_explanation,
                R.string.sumup_contacts_permission_request_title,
                message,
                NO_REQUEST_CODE);
    }

    public void requestCameraPermission(final Fragment fragment,
                                        final int requestCode,
                                        final int message) {
        requestPermission(fragment,
                requestCode,
                Manifest.permission.CAMERA,
                R.drawable.vector_permission_camera_explanation,
                R.string.sumup_verification_camera_permission_request_title,
                message,
                NO_REQUEST_CODE);
    }

    /**
     * Requests the coarse location permission first and the fine location permission once the
     * coarse one is granted. The settings request code is only used while requesting the
     * coarse location permission.
     */
    public void requestLocationPermissions(
            final Activity activity,
            final int curPermissionReqCode,
            final int curLocationReqCode) {
        String permissionType;
        int requestCodeForSettings;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionType = Manifest.permission.ACCESS_COARSE_LOCATION;
            requestCodeForSettings = curLocationReqCode;
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionType = Manifest.permission.ACCESS_FINE_LOCATION;
                requestCodeForSettings = NO_REQUEST_CODE;
            } else {
                // Callers must check hasLocationPermissions first, because requesting with both
                // location permissions already granted throws here.
                throw new IllegalStateException(
                        "Permission already granted, should not have been requested");
            }
        }
        requestPermission(activity,
                curPermissionReqCode,
                permissionType,
                R.drawable.vector_permission_location_explanation,
                R.string.sumup_location_permission_request_title,
                R.string.sumup_location_permission_request_text,
                requestCodeForSettings);
    }

    public void requestWriteExternalStoragePermission(final Activity activity,
                                                      final int requestCode) {
        requestPermission(activity,
                requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.drawable.vector_permission_storage_explanation,
                R.string.sumup_label_external_storage,
                R.string.sumup_external_storage_permission_request_text,
                NO_REQUEST_CODE);
    }

    /**
     * Shows the explanation dialog and does nothing more until its continue button is pressed. The
     * dialog's cancelability comes from shouldBeCancelableDialog for the same requestCode.
     */
    private void requestPermission(final Activity activity,
                                   final int requestCode,
                                   final String permissionType,
                                   final int iconResId,
                                   final int titleRes,
                                   final int textRes,
                                   final int requestCodeForSettings) {
        mPermissionDialogHelper.showPermissionExplanationDialog(activity, new PermissionExplanationDialogListener() {

            @Override
            public void onPermissionContinueButtonClicked() {
                // Asks the system only when a prompt can still appear. When there is no rationale
                // and the stored flag forbids asking, the system would deny at once, so the user
                // is sent to the app's settings page instead.
                if (canShowExplanation(activity, permissionType) || getCanAskPermission(permissionType)) {
                    String[] permissionArray;
                    // From Android 8 (O) on, a location request asks for fine and coarse together
                    // in one prompt, whichever of the two was chosen. Below that, only the chosen
                    // permission is asked.
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permissionType.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    ) {
                        permissionArray =  new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        };
                    } else {
                        permissionArray = new String[]{permissionType};
                    }
                    // The answer comes back to the activity's onRequestPermissionsResult under
                    // requestCode.
                    ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
                } else {
                    // A real settings code opens settings for a result, so the caller can check
                    // again when the user returns. NO_REQUEST_CODE just opens the page.
                    if (requestCodeForSettings != NO_REQUEST_CODE) {
                        startSettingsActivity(activity, requestCodeForSettings);
                    } else {
                        startSettingsActivity(activity);
                    }
                }
            }
        }, iconResId, titleRes, textRes, shouldBeCancelableDialog(requestCode));
    }

    /**
     * Follows the same flow as the Activity variant, except that the dialog, rationale check and
     * settings use fragment.getActivity(), and location is never widened to both permissions.
     */
    private void requestPermission(final Fragment fragment,
                                   final int requestCode,
                                   final String permissionType,
                                   final int iconResId,
                                   final int titleRes,
                                   final int textRes,
                                   final int requestCodeForSettings) {
        mPermissionDialogHelper.showPermissionExplanationDialog(fragment.getActivity(), new PermissionExplanationDialogListener() {

            @Override
            public void onPermissionContinueButtonClicked() {
                if (canShowExplanation(fragment.getActivity(), permissionType) || getCanAskPermission(permissionType)) {
                    // Requesting through the fragment sends the result to the fragment's
                    // onRequestPermissionsResult rather than the activity's.
                    fragment.requestPermissions(new String[]{permissionType}, requestCode);
                } else {
                    if (requestCodeForSettings != NO_REQUEST_CODE) {
                        startSettingsActivity(fragment.getActivity(), requestCodeForSettings);
                    } else {
                        startSettingsActivity(fragment.getActivity());
                    }
                }
            }
        }, iconResId, titleRes, textRes, shouldBeCancelableDialog(requestCode));
    }

    /**
     * Stores the current rationale answer as this permission's can-ask flag, replacing the old
     * value. Called after a denial, a false answer marks the permission as blocked, so later
     * requests go to settings.
     */
    public void setCanAskPermission(final Activity activity, final String permission) {
        final boolean canAsk = canShowExplanation(activity, permission);
        ReaderModuleCoreState.Instance().get(IdentityPreferencesManager.class).setCanAskPermission(permission, canAsk);
    }

    /**
     * Opens the app details page and returns at once. If no activity handles the intent, the error
     * is only logged.
     */
    public void startSettingsActivity(final Activity activity) {
        Intent settings = getSettingsActivityIntent(activity);
        try {
            activity.startActivity(settings);
        } catch (ActivityNotFoundException e) {
            AppLog.e("Could not start Settings app.", e);
        }
    }


    /**
     * Works like the one-argument version but uses startActivityForResult, so onActivityResult
     * receives locationRequestCode when the user comes back.
     */
    public void startSettingsActivity(final Activity activity, final int locationRequestCode) {
        Intent settings = getSettingsActivityIntent(activity);
        try {
            activity.startActivityForResult(settings, locationRequestCode);
        } catch (ActivityNotFoundException e) {
            AppLog.e("Could not start Settings app.", e);
        }
    }

    /**
     * Targets this app's details screen in system settings, identified by a package: URI built
     * from the calling activity's package name.
     */
    public Intent getSettingsActivityIntent(final Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
