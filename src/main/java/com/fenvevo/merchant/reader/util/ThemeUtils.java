/*
 * Resolves a theme color attribute into a color value through ThemeColors.resolveColor, always
 * passing this module's own theme style.
 */
package com.fenvevo.merchant.reader.util;

import android.content.Context;

import com.fenvevo.merchant.reader.R;

import ui.theme.ThemeColors;

public class ThemeUtils {

    public static int getColorFromThemeAttribute(final int attr, final Context context) {
        return ThemeColors.resolveColor(attr, context, R.style.SumUpTheme);
    }
}
