package com.fenvevo.merchant.reader.device.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

/**
 * Describes this device and app to the receipts service.
 */
public class MobileDeviceInfo {

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Derived from the build fingerprint, so it stays the same across runs on one device.
     */
    public String getDeviceId() {
        return UUID.nameUUIDFromBytes(Build.FINGERPRINT.getBytes()).toString();
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getSystemName() {
        return "Android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getBundleIdentifier(final Context context) {
        return context.getPackageName();
    }
}
