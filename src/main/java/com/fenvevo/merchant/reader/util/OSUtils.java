package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.content.Intent;

public final class OSUtils {

    private OSUtils() {
    }

    /**
     * @return true when some installed activity handles the intent
     */
    public static boolean isIntentTypeSupported(final Activity activity, final Intent intent) {
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
