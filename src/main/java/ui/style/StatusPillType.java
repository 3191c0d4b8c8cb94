/*
 * Lists the status pill variants. Each has a numeric code equal to its ordinal, a text color
 * resource and a theme attribute for its color.
 */
package ui.style;

import app.core.ui.design.AttrRes;
import app.core.ui.design.ColorRes;

public enum StatusPillType {
   Confirm(0, ColorRes.sumup_n_0, AttrRes.sumupColorConfirm),
   Neutral(1, ColorRes.sumup_n_100, AttrRes.sumupStatusNeutralColor),
   Notify(2, ColorRes.sumup_status_pill_notify_text, AttrRes.sumupColorNotify),
   Alert(3, ColorRes.sumup_n_0, AttrRes.sumupColorAlert),
   Promo(4, ColorRes.sumup_n_0, AttrRes.sumupStatusPromoColor),
   Special(5, ColorRes.sumup_n_0, AttrRes.sumupStatusSpecialColor);

   private final int code;
   private final int colorRes;
   private final int textRes;

   /**
    * The third argument is a theme attribute, so getColorRes returns an attribute id to be
    * resolved against a theme, not a color resource.
    */
   private StatusPillType(int code, int textRes, int colorRes) {
      this.code = code;
      this.textRes = textRes;
      this.colorRes = colorRes;
   }

   public final int getCode() {
      return this.code;
   }

   public final int getColorRes() {
      return this.colorRes;
   }

   public final int getTextRes() {
      return this.textRes;
   }
}
