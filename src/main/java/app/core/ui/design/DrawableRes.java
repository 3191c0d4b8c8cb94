/*
 * Drawable resource ids copied from the generated R class into public int fields. Each value is an
 * R.drawable id rather than a Drawable, so it has to be loaded through a Context or Resources
 * before it can be drawn.
 */
package app.core.ui.design;

import com.cabmyride.drivertoolbox.R;

public final class DrawableRes {
    public static final int sumup_btn_primary_background = R.drawable.sumup_btn_primary_background;
    public static final int sumup_btn_secondary_background = R.drawable.sumup_btn_secondary_background;
    public static final int sumup_btn_tertiary_background = R.drawable.sumup_btn_tertiary_background;
    public static final int sumup_ic_confirm_24 = R.drawable.sumup_ic_confirm_24;
    public static final int sumup_ic_info_24 = R.drawable.sumup_ic_info_24;
    public static final int sumup_ic_notify_24 = R.drawable.sumup_ic_notify_24;
    public static final int sumup_ic_alert_24 = R.drawable.sumup_ic_alert_24;
}
