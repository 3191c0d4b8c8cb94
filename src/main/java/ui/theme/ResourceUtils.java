/*
 * Android resource helpers for tinting and resolving drawables, converting between dp, px and sp,
 * and reading theme attributes and dimensions. resolveVectorDrawable builds on tintDrawable, and
 * pxToSp builds on getScaledDensity. The two drawable resolvers throw IllegalStateException
 * instead of returning null.
 */
package ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public final class ResourceUtils {
   public static final Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
      // Mutating the wrapped drawable keeps the tint from spreading to other drawables that share
      // its constant state.
      Drawable tinted = DrawableCompat.wrap(drawable).mutate();
      DrawableCompat.setTintList(tinted, AppCompatResources.getColorStateList(context, colorRes));
      return tinted;
   }

   public static final float dpToPx(Resources resources, int dp) {
      // For example, 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
      return dp * resources.getDisplayMetrics().density;
   }

   // Falls back to 1 so that callers never divide by zero.
   private static final float getScaledDensity(Resources resources) {
      float scaledDensity = resources.getDisplayMetrics().scaledDensity;
      if (scaledDensity == 0.0F) {
         scaledDensity = 1.0F;
      }

      return scaledDensity;
   }

   public static final int resolveAttrData(Context context, int attr) {
      TypedValue value = new TypedValue();
      // The true flag follows references, so data holds the final value, such as a packed color.
      context.getTheme().resolveAttribute(attr, value, true);
      return value.data;
   }

   public static final Drawable resolveDrawable(Context context, int drawableRes) {
      Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
      if (drawable != null) {
         return DrawableCompat.wrap(drawable);
      } else {
         throw new IllegalStateException("Unable to resolve drawable");
      }
   }

   public static final Drawable resolveVectorDrawable(Context context, int drawableRes, int colorRes) {
      Drawable drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, null);
      if (drawable != null) {
         return tintDrawable(context, drawable, colorRes);
      } else {
         throw new IllegalStateException("Unable to resolve vector drawable");
      }
   }

   public static final float resolveDimensionAttr(Context context, int attr) {
      TypedArray array = context.obtainStyledAttributes(new int[]{attr});

      float dimension;
      try {
         // Returns -1 when the attribute has no dimension; recycling in finally frees the array
         // even if reading throws.
         dimension = array.getDimension(0, -1.0F);
      } finally {
         array.recycle();
      }

      return dimension;
   }

   public static final float pxToSp(Resources resources, float px) {
      // For example, 42 px at a scaled density of 2.0 gives 21.0 sp.
      return px / getScaledDensity(resources);
   }
}
