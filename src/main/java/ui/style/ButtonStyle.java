/*
 * Pairs each button style with a text color resource and a background drawable resource.
 */
package ui.style;

import app.core.ui.design.ColorRes;
import app.core.ui.design.DrawableRes;

public enum ButtonStyle {
   PRIMARY(ColorRes.sumup_btn_primary_text, DrawableRes.sumup_btn_primary_background),
   SECONDARY(ColorRes.sumup_btn_secondary_text, DrawableRes.sumup_btn_secondary_background),
   TERTIARY(ColorRes.sumup_btn_tertiary_text, DrawableRes.sumup_btn_tertiary_background);

   private final int backgroundRes;
   private final int textRes;

   /**
    * Takes the text resource first and the background second, the reverse of the field declaration
    * order.
    */
   private ButtonStyle(int textRes, int backgroundRes) {
      this.textRes = textRes;
      this.backgroundRes = backgroundRes;
   }

   public final int getBackgroundRes() {
      return this.backgroundRes;
   }

   public final int getTextRes() {
      return this.textRes;
   }
}
