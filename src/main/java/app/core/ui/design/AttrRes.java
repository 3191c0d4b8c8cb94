/*
 * Theme attribute ids copied from the generated R class into public int fields. Each value is an
 * R.attr id, so it has to be resolved against a theme before it yields a color.
 */
package app.core.ui.design;

import com.cabmyride.drivertoolbox.R;

public final class AttrRes {
    public static final int sumupColorConfirm = R.attr.sumupColorConfirm;
    public static final int sumupColorNotify = R.attr.sumupColorNotify;
    public static final int sumupColorAlert = R.attr.sumupColorAlert;
    public static final int sumupStatusNeutralColor = R.attr.sumupStatusNeutralColor;
    public static final int sumupStatusPromoColor = R.attr.sumupStatusPromoColor;
    public static final int sumupStatusSpecialColor = R.attr.sumupStatusSpecialColor;
    public static final int sumupNotificationToastNeutralColor = R.attr.sumupNotificationToastNeutralColor;
}
