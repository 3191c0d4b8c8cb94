/*
 * Builds a sound toggle view from an inflated layout holding an image and a text view, styled from
 * XML attributes at construction. The show-icon methods swap the image between two drawables
 * resolved once from those attributes, and report the resulting muted state: true for mute, false
 * for unmute. The and-extend methods set the icon, then hand a message and duration to one shared
 * TextExpander, calling cancel on it first. The static variants fill in a default localized
 * message when bit value 2 of their mask is set.
 */
package com.mapbox.navigation.ui.voice.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mapbox.navigation.ui.voice.R;
import com.mapbox.navigation.ui.voice.databinding.MapboxSoundButtonBinding;
import com.mapbox.navigation.ui.voice.util.TextExpander;

import kotlin.jvm.internal.Intrinsics;

public final class MapboxSoundButton extends ConstraintLayout {

  private final MapboxSoundButtonBinding binding;
  /**
   * Shared by both extend paths; built once over the text view, given the button size in pixels
   * and the minimum extended width as a dimension value.
   */
  private final TextExpander textExpander;
  /**
   * Resolved from the style attributes, falling back to the bundled sound-off and sound-on icons;
   * neither drawable is reassigned after construction.
   */
  private Drawable muteDrawable;
  private Drawable unmuteDrawable;

  public MapboxSoundButton(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // Inflation attaches the layout to this view; the binding must exist before the expander and
    // the style reading, since both use its child views.
    this.binding = MapboxSoundButtonBinding.inflate(LayoutInflater.from(this.getContext()), this);
    Intrinsics.checkNotNullExpressionValue(this.binding, "inflate(LayoutInflater.from(context), this)");
    AppCompatTextView buttonText = this.binding.buttonText;
    Intrinsics.checkNotNullExpressionValue(buttonText, "binding.buttonText");
    textExpander = new TextExpander(
        buttonText,
        this.getContext().getResources().getDimensionPixelSize(R.dimen.mapbox_button_size),
        this.getContext().getResources().getDimension(R.dimen.mapbox_soundButton_minExtendedWidth)
    );
    // Runs after inflation, so attribute values are applied on top of the inflated layout's
    // background and text color.
    this.readStyleAttributes(attributeSet);
  }

  private final void readStyleAttributes(final AttributeSet attrs) {
    TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.MapboxSoundButton);
    Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…pboxSoundButton\n        )");
    this.applyStyleAttributes(typedArray);
    // Recycle only after every value is read; the drawables and color list have already been
    // extracted by this point.
    typedArray.recycle();
  }

  private final void applyStyleAttributes(TypedArray typedArray) {
    this.muteDrawable = ContextCompat.getDrawable(
        this.getContext(),
        typedArray.getResourceId(
            R.styleable.MapboxSoundButton_soundButtonMuteDrawable,
            R.drawable.mapbox_ic_sound_off
        )
    );
    this.unmuteDrawable = ContextCompat.getDrawable(
        this.getContext(),
        typedArray.getResourceId(
            R.styleable.MapboxSoundButton_soundButtonUnmuteDrawable,
            R.drawable.mapbox_ic_sound_on
        )
    );
    // With no background attribute, both child views keep what the layout gave them; when it is
    // set, the same drawable goes to the image and the text.
    Drawable background = typedArray.getDrawable(R.styleable.MapboxSoundButton_soundButtonBackground);
    if (background != null) {
      this.binding.buttonImage.setBackground(background);
      this.binding.buttonText.setBackground(background);
    }

    ColorStateList textColor = typedArray.getColorStateList(R.styleable.MapboxSoundButton_soundButtonTextColor);
    if (textColor != null) {
      this.binding.buttonText.setTextColor(textColor);
    }
  }

  public final boolean showMuteIcon() {
    this.binding.buttonImage.setImageDrawable(this.muteDrawable);
    return true;
  }

  // Default-argument variant: bit 2 of the mask selects the default muted text.
  public static boolean muteAndExtend(MapboxSoundButton button, long duration, String text, int mask, Object handler) {
    // Example: mask 2 or 3 discards the passed text and uses the muted string; mask 0 keeps the
    // caller's text, which must then be non-null.
    if ((mask & 2) != 0) {
      String defaultText = button.getContext().getString(R.string.mapbox_muted);
      Intrinsics.checkNotNullExpressionValue(defaultText, "fun muteAndExtend(\n     …n(text, duration) }\n    }");
      text = defaultText;
    }

    return button.muteAndExtend(duration, text);
  }

  public final boolean muteAndExtend(long duration, String text) {
    // A null text fails here, before the icon changes.
    Intrinsics.checkNotNullParameter(text, "text");
    // Always true, so this method reports muted.
    boolean isMuted = this.showMuteIcon();
    this.extendText(text, duration);
    return isMuted;
  }

  private final void extendText(String text, long duration) {
    // The expander is cancelled before each new showText, in that order, for both mute and unmute
    // calls.
    this.textExpander.cancel();
    this.textExpander.showText(text, duration);
  }

  public final boolean showUnmuteIcon() {
    this.binding.buttonImage.setImageDrawable(this.unmuteDrawable);
    return false;
  }

  // Default-argument variant: bit 2 of the mask selects the default unmuted text.
  public static boolean unmuteAndExtend(MapboxSoundButton button, long duration, String text, int mask, Object handler) {
    // Same rule as the mute variant, with the unmuted string as the default.
    if ((mask & 2) != 0) {
      String defaultText = button.getContext().getString(R.string.mapbox_unmuted);
      Intrinsics.checkNotNullExpressionValue(defaultText, "fun unmuteAndExtend(\n   …n(text, duration) }\n    }");
      text = defaultText;
    }

    return button.unmuteAndExtend(duration, text);
  }

  public final boolean unmuteAndExtend(long duration, String text) {
    Intrinsics.checkNotNullParameter(text, "text");
    // Always false, so this method reports not muted.
    boolean isMuted = this.showUnmuteIcon();
    this.extendText(text, duration);
    return isMuted;
  }

}
