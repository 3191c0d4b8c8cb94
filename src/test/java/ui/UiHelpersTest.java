/*
 * Checks the UI design helpers against real app resources under Robolectric. Every button,
 * status-pill and toast style must name drawables and colours that resolve. ResourceUtils loads
 * and tints drawables and throws for unknown ids. Theme attributes, dimensions and colours
 * resolve, with fallback values (-1, -1f or 0) when an attribute is unset.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import com.cabmyride.drivertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ui.design.ColorRes;
import ui.dimens.DimensionsKt;
import ui.style.ButtonStyle;
import ui.style.ButtonStyles;
import ui.style.StatusPillType;
import ui.style.ToastType;
import ui.theme.ResourceUtils;
import ui.theme.ThemeColors;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * ThemeColors.resolveColor is given this theme id explicitly, so it can resolve against the
     * plain application context.
     */
    private final int theme = R.style.SumUpDesignTheme;

    @Test
    public void stylesGiveResourcesThatResolve() {
        assertEquals(ButtonStyle.PRIMARY, ButtonStyles.fromIndex(0));
        assertEquals(ButtonStyle.SECONDARY, ButtonStyles.fromIndex(1));
        assertEquals(ButtonStyle.TERTIARY, ButtonStyles.fromIndex(2));
        // Index 3 is past the three styles and falls back to PRIMARY rather than throwing.
        assertEquals(ButtonStyle.PRIMARY, ButtonStyles.fromIndex(3));

        for (ButtonStyle style : ButtonStyle.values()) {
            assertNotNull(ResourceUtils.resolveDrawable(context, style.getBackgroundRes()));
            assertNotNull(ContextCompat.getColorStateList(context, style.getTextRes()));
        }
        for (StatusPillType type : StatusPillType.values()) {
            int pill = ThemeColors.resolveColor(type.getColorRes(), context, theme);
            // -1 is what resolveColor returns for an unset attribute, as shown further down, so
            // this proves each pill colour resolved.
            assertNotEquals(-1, pill);
            // Each pill's colour must differ from its text colour.
            assertNotEquals(pill, ContextCompat.getColor(context, type.getTextRes()));
        }
        for (ToastType type : ToastType.values()) {
            assertNotNull(ResourceUtils.resolveVectorDrawable(context, type.getIconRes(), ColorRes.sumup_n_0));
            assertNotEquals(-1, ThemeColors.resolveColor(type.getColorRes(), context, theme));
        }
    }

    @Test
    public void drawablesResolveTintedAndMissingOnesThrow() {
        Drawable plain = ResourceUtils.resolveDrawable(context, R.drawable.sumup_ic_info_24);
        Drawable tinted = ResourceUtils.tintDrawable(context, plain, R.color.sumup_btn_primary_text);
        // Tinting with a colour state list makes the drawable stateful.
        assertTrue(tinted.isStateful());
        // Resolving the same id again gives a non-stateful drawable, so the tint above does not
        // carry over to later loads.
        assertFalse(ResourceUtils.resolveDrawable(context, R.drawable.sumup_ic_info_24).isStateful());
        assertTrue(ResourceUtils.resolveVectorDrawable(context, R.drawable.sumup_ic_info_24, R.color.sumup_btn_primary_text).isStateful());

        // An id that no resource has must throw NotFoundException from both loaders.
        assertThrows(Resources.NotFoundException.class, () -> ResourceUtils.resolveDrawable(context, 0x7f7f0000));
        assertThrows(Resources.NotFoundException.class, () -> ResourceUtils.resolveVectorDrawable(context, 0x7f7f0000, R.color.sumup_n_0));
    }

    @Test
    public void themeAttributesDimensionsAndColoursResolveWithFallbacksWhenUnset() {
        Context themed = new ContextThemeWrapper(context, theme);
        // Through a themed context the attribute resolves to its colour value.
        assertEquals(0xFF2E7D32, ResourceUtils.resolveAttrData(themed, R.attr.sumupColorConfirm));
        // Passing the plain context plus the theme id resolves to the same colour.
        assertEquals(0xFF2E7D32, ThemeColors.resolveColor(R.attr.sumupColorConfirm, context, theme));
        // The application context's own theme does not set this attribute, so resolveAttrData
        // gives 0.
        assertEquals(0, ResourceUtils.resolveAttrData(context, R.attr.sumupColorConfirm));
        // An attribute the theme leaves unset makes resolveColor return -1.
        assertEquals(-1, ThemeColors.resolveColor(R.attr.soundButtonTextColor, context, theme));

        assertTrue(ResourceUtils.resolveDimensionAttr(context, android.R.attr.actionBarSize) > 0);
        // An unset dimension attribute falls back to -1f.
        assertEquals(-1f, ResourceUtils.resolveDimensionAttr(themed, R.attr.soundButtonBackground), 0f);
        // The dimension is read as 150 dp times the display density, truncated to an int; at
        // density 1.0 that is 150.
        assertEquals((int) (150 * context.getResources().getDisplayMetrics().density),
                DimensionsKt.getDimensionAsInt(context, R.dimen.mapbox_soundButton_minExtendedWidth));
    }
}
