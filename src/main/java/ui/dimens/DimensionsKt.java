/*
 * Reads a dimension resource in pixels and truncates it toward zero to an int.
 */
package ui.dimens;

import android.content.Context;

public final class DimensionsKt {
   public static final int getDimensionAsInt(Context context, int dimenRes) {
      return (int)context.getResources().getDimension(dimenRes);
   }
}
