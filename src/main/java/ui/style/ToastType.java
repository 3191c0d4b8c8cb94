/*
 * Lists the toast variants. Each has a code equal to its ordinal, an icon drawable resource and a
 * theme color attribute.
 */
package ui.style;

import app.core.ui.design.AttrRes;
import app.core.ui.design.DrawableRes;

public enum ToastType {
   Confirm(0, DrawableRes.sumup_ic_confirm_24, AttrRes.sumupColorConfirm),
   Neutral(1, DrawableRes.sumup_ic_info_24, AttrRes.sumupNotificationToastNeutralColor),
   Notify(2, DrawableRes.sumup_ic_notify_24, AttrRes.sumupColorNotify),
   Alert(3, DrawableRes.sumup_ic_alert_24, AttrRes.sumupColorAlert);

   private final int code;
   private final int colorRes;
   private final int iconRes;

   /**
    * getColorRes returns the attribute id from AttrRes, which needs resolving against a theme
    * before it can be used as a color.
    */
   private ToastType(int code, int iconRes, int colorRes) {
      this.code = code;
      this.iconRes = iconRes;
      this.colorRes = colorRes;
   }

   public final int getCode() {
      return this.code;
   }

   public final int getColorRes() {
      return this.colorRes;
   }

   public final int getIconRes() {
      return this.iconRes;
   }
}
