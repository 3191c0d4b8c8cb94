package com.fenvevo.merchant.reader.util;

import android.content.Context;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

public final class Utils {

    private Utils() {
    }

    /**
     * Reads a string through the Context bound in the reader module's scope.
     */
    public static String getString(final int resId) {
        return ReaderModuleCoreState.Instance().get(Context.class).getString(resId);
    }
}
