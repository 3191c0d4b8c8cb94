/*
 * Inflates the sound button's merge layout into the given parent and returns a holder for the icon
 * and text views found there.
 */
package com.mapbox.navigation.ui.voice.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mapbox.navigation.ui.voice.R;

import app.ids.IdRes;

/**
 * Binds the views of R.layout.mapbox_sound_button, a merge layout inflated into its parent.
 */
public final class MapboxSoundButtonBinding {

  public final ImageView buttonImage;
  public final AppCompatTextView buttonText;

  private MapboxSoundButtonBinding(ImageView buttonImage, AppCompatTextView buttonText) {
    this.buttonImage = buttonImage;
    this.buttonText = buttonText;
  }

  public static MapboxSoundButtonBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A merge layout needs a non-null parent to attach its views to, so a null parent makes
    // inflate throw.
    inflater.inflate(R.layout.mapbox_sound_button, parent);
    // The views are looked up in the parent, since a merge layout has no root of its own; if the
    // parent already holds a view with the same id, that one may be found first.
    return new MapboxSoundButtonBinding(
        parent.findViewById(IdRes.buttonIcon),
        parent.findViewById(IdRes.buttonText)
    );
  }
}
