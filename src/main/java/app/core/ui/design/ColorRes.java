/*
 * Color resource ids copied from the generated R class. Each value is an R.color id, not an ARGB
 * color, so a Context or Resources call has to turn it into one.
 */
package app.core.ui.design;

import com.cabmyride.drivertoolbox.R;

public final class ColorRes {
    public static final int sumup_btn_primary_text = R.color.sumup_btn_primary_text;
    public static final int sumup_btn_secondary_text = R.color.sumup_btn_secondary_text;
    public static final int sumup_btn_tertiary_text = R.color.sumup_btn_tertiary_text;
    public static final int sumup_n_0 = R.color.sumup_n_0;
    public static final int sumup_n_100 = R.color.sumup_n_100;
    public static final int sumup_status_pill_notify_text = R.color.sumup_status_pill_notify_text;
}
