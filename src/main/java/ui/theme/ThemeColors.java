package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeColors {
   private static final TypedArray obtainStyledArray(int attr, Context context, int themeRes) {
      // Wrapping the context applies themeRes on top of it, so the attribute is read from that
      // theme.
      return (new ContextThemeWrapper(context, themeRes)).obtainStyledAttributes(new int[]{attr});
   }

   // Resolves a color attribute against the given theme; -1 if it is not set.
   public static final int resolveColor(int attr, Context context, int themeRes) {
      TypedArray array = obtainStyledArray(attr, context, themeRes);
      // Opaque white is also -1 as a color int, so it reads the same as unset.
      int color = array.getColor(0, -1);
      array.recycle();
      return color;
   }
}
