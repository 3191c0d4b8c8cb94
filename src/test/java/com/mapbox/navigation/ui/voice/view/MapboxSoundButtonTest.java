/*
 * Drives a sound button under Robolectric. Muting or unmuting swaps the icon, shows a text and
 * widens the text view to at least the minimum extended width. A delayed task on the main looper
 * then shrinks it back to the button size. ShadowLooper advances the main looper by hand, so each
 * assertion sees an exact elapsed time. The tests call both the instance method and the static
 * one, and in both, mute returns true and unmute returns false.
 */
package com.mapbox.navigation.ui.voice.view;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.navigation.ui.voice.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ids.IdRes;

@RunWith(RobolectricTestRunner.class)
public class MapboxSoundButtonTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The collapsed width is read from resources, so the assertions hold at any screen density.
     */
    private final int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.mapbox_button_size);
    private final float minExtendedWidth = context.getResources().getDimension(R.dimen.mapbox_soundButton_minExtendedWidth);

    private static int iconRes(MapboxSoundButton button) {
        // The shadow records which resource the drawable was inflated from, so icons are compared
        // by id, not by pixels.
        return shadowOf(((ImageView) button.findViewById(IdRes.buttonIcon)).getDrawable()).getCreatedFromResId();
    }

    private static TextView text(MapboxSoundButton button) {
        return button.findViewById(IdRes.buttonText);
    }

    @Test
    public void muteAndUnmuteSwitchTheIconAndShowTheTextForTheDuration() {
        // Attributes passed at construction replace the default mute icon and the text colour.
        MapboxSoundButton button = new MapboxSoundButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.soundButtonMuteDrawable, "@drawable/sumup_ic_alert_24")
                .addAttribute(R.attr.soundButtonTextColor, "#FF0000")
                .build());
        // "#FF0000" is read as opaque red, so the view reports 0xFFFF0000.
        assertEquals(0xFFFF0000, text(button).getCurrentTextColor());
        // Before any text is shown, the text view is exactly as wide as the button.
        assertEquals(buttonSize, text(button).getLayoutParams().width);

        assertTrue(button.muteAndExtend(1000, "Sound off"));
        assertEquals(R.drawable.sumup_ic_alert_24, iconRes(button));
        assertEquals("Sound off", text(button).getText().toString());
        assertTrue(text(button).getLayoutParams().width >= minExtendedWidth);
        // Idling for exactly the 1000 ms passed in runs the pending shrink.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(buttonSize, text(button).getLayoutParams().width);

        // A null text falls back to the built-in unmuted string checked below.
        assertFalse(MapboxSoundButton.unmuteAndExtend(button, 500, null, 2, null));
        assertEquals(R.drawable.mapbox_ic_sound_on, iconRes(button));
        assertEquals(context.getString(R.string.mapbox_unmuted), text(button).getText().toString());
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals(buttonSize, text(button).getLayoutParams().width);
    }

    @Test
    public void aNewTextCancelsTheShrinkOfTheOneBefore() {
        // A null attribute set leaves the default icons, here the sound-off one.
        MapboxSoundButton button = new MapboxSoundButton(context, null);
        assertTrue(MapboxSoundButton.muteAndExtend(button, 1000, null, 2, null));
        assertEquals(R.drawable.mapbox_ic_sound_off, iconRes(button));
        assertEquals(context.getString(R.string.mapbox_muted), text(button).getText().toString());

        // Trace: mute at 0 ms schedules a shrink at 1000 ms. Unmute at 600 ms schedules one at
        // 1600 ms. At 1200 ms the view is still wide, which shows the first shrink was cancelled.
        // At 1600 ms the second one has run.
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertFalse(MapboxSoundButton.unmuteAndExtend(button, 1000, "kept", 1, null));
        assertEquals("kept", text(button).getText().toString());
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertTrue(text(button).getLayoutParams().width >= minExtendedWidth);
        ShadowLooper.idleMainLooper(400, MILLISECONDS);
        assertEquals(buttonSize, text(button).getLayoutParams().width);
    }
}
