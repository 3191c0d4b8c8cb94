/*
 * Covers utility behaviour of the reader module: runtime permission requests with their
 * explanation dialogs, RSA encryption of text with a PEM public key, opening a link in a browser,
 * and reading a theme colour. The permission test first builds the SDK-mode state and overrides
 * the remote configuration in the reader scope. It then drives PermissionUtils through a themed
 * activity, confirming each explanation dialog with continueOnDialog before checking what was
 * requested or started. Scopes are reset after each test, and the test that changes
 * Build.VERSION.SDK_INT restores it in a finally block.
 */
package com.fenvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.util.*;

import java.security.*;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shared.kits.analytics.RemoteConfiguration;
import toothpick.Toothpick;
import toothpick.config.Module;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    private static <T extends Activity> T themed(final Class<T> type) {
        final T activity = Robolectric.buildActivity(type).create().get();
        // AppCompat dialogs need an AppCompat-based theme, so the library theme is applied before
        // any dialog is shown from this activity.
        activity.setTheme(R.style.SumUpTheme);
        return activity;
    }

    private static Dialog continueOnDialog() {
        // Fails with ClassCastException if the latest dialog is not an AppCompat AlertDialog.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper after the click ensures whatever it posted, a permission
        // request or a settings start, has happened before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void permissionsAreExplainedThenAskedOrSentToSettings() {
        // Builds the SDK state first, so the reader scope exists both for the override below and
        // for PermissionUtils' injected fields.
        SdkInjectionTest.sdkState(RuntimeEnvironment.getApplication());
        // the identity login flag on: a request with code 0 can't be cancelled
        Toothpick.openScope(ReaderModuleCoreState.class).installTestModules(new Module() {{
            // installTestModules overrides the RemoteConfiguration binding in this scope; the
            // lambda answers true for every identifier.
            bind(RemoteConfiguration.class).toInstance(identifier -> true);
        }});
        final PermissionUtils utils = ReaderModuleCoreState.Instance().get(PermissionUtils.class);
        final FragmentActivity activity = themed(FragmentActivity.class);
        final ShadowActivity shadow = shadowOf(activity);

        utils.requestLocationPermissions(activity, 0, 6);
        assertFalse(shadowOf(continueOnDialog()).isCancelable());
        // The permission request itself uses the first code, 0; the second code, 6, serves only
        // for the settings page.
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        // Fine and coarse location are requested together.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);

        // the system would no longer prompt: its settings page opens, for a result under the location code
        utils.setCanAskPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        utils.requestLocationPermissions(activity, 1, 6);
        assertTrue(shadowOf(continueOnDialog()).isCancelable());
        final ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(6, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The intent points at this app's details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getData().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse alone is not enough; both location permissions must be granted.
        assertFalse(utils.hasLocationPermissions(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(utils.hasLocationPermissions(activity));
        // Android 6 to 9 grant contacts at run time too
        final int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection and restored in finally, so the value cannot leak
        // into later tests in the same process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Nothing has granted contacts, so at API 28 the check reports false.
            assertFalse(utils.hasContactsPermission(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // With both location permissions now granted, a further location request throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> utils.requestLocationPermissions(activity, 1, 6));

        final Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so the request below can go through its
        // host activity at once.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        utils.requestCameraPermission(fragment, 3, R.string.sumup_camera_permission_request_text);
        continueOnDialog();
        // The fragment's request is recorded on its host activity's shadow.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        utils.setCanAskPermission(activity, Manifest.permission.CAMERA);
        utils.requestCameraPermission(fragment, 3, R.string.sumup_camera_permission_request_text);
        continueOnDialog();
        // Once camera is marked as not askable, the same request opens the app's settings page
        // instead.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void rsaEncryptsWithAPemKeyAndRefusesBadOnes() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh 1024-bit pair per run, so the private half can decrypt what the utility
        // produced.
        final KeyPair pair = generator.generateKeyPair();
        final PublicKey key = RSAUtils.getKey("-----BEGIN PUBLIC KEY-----\n"
                + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT) + "-----END PUBLIC KEY-----\n");

        final String encrypted = RSAUtils.encryptAndBase64(key, "4111 1111");
        // Decrypting with the private key under PKCS#1 v1.5 padding must give back the original
        // text.
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("4111 1111", new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP))));

        // Bad key material, an empty key string, an empty plaintext and a plaintext of 118 NUL
        // characters each give null instead of throwing.
        assertNull(RSAUtils.getKey("-----BEGIN PUBLIC KEY-----\nAAAA\n-----END PUBLIC KEY-----"));
        assertNull(RSAUtils.getKey(""));
        assertNull(RSAUtils.encryptAndBase64(key, ""));
        assertNull(RSAUtils.encryptAndBase64(key, new String(new char[118])));
    }

    @Test
    public void urlOpensInABrowserOrExplainsThereIsNone() {
        SdkInjectionTest.sdkState(RuntimeEnvironment.getApplication());
        final Activity activity = themed(Activity.class);
        final Uri uri = Uri.parse("https://127.0.0.1/help");

        // No activity resolves the view intent yet, so openUrl shows a dialog and starts nothing.
        UrlUtils.openUrl(activity, uri);
        final TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No web browser is installed to open this link.", message.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for this exact ACTION_VIEW intent makes the second call start an
        // activity with the same URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), browser);
        UrlUtils.openUrl(activity, uri);
        assertEquals(uri, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void themeColourComesFromTheSdkTheme() {
        // The attribute is read through the application context, so no activity is needed.
        assertEquals(0xFF2E9E4F, ThemeUtils.getColorFromThemeAttribute(R.attr.colorAccent, RuntimeEnvironment.getApplication()));
    }
}
