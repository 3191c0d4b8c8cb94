package com.mapbox.navigation.ui.voice.util;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Widens a text view to show a text for a while, then shrinks it back to its collapsed width.
 */
public final class TextExpander {

  private final TextView textView;
  private final int collapsedWidth;
  private final float minExtendedWidth;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable shrink = new Runnable() {
    @Override
    public void run() {
      setWidth(collapsedWidth);
    }
  };

  public TextExpander(TextView textView, int collapsedWidth, float minExtendedWidth) {
    this.textView = textView;
    this.collapsedWidth = collapsedWidth;
    this.minExtendedWidth = minExtendedWidth;
  }

  public void showText(String text, long duration) {
    textView.setText(text);
    // The text starts after the collapsed part (the icon) and its padding.
    float textWidth = textView.getPaint().measureText(text)
        + textView.getPaddingStart() + textView.getPaddingEnd();
    setWidth((int) Math.ceil(Math.max(minExtendedWidth, textWidth)));
    handler.postDelayed(shrink, duration);
  }

  public void cancel() {
    handler.removeCallbacks(shrink);
  }

  private void setWidth(int width) {
    ViewGroup.LayoutParams params = textView.getLayoutParams();
    params.width = width;
    textView.setLayoutParams(params);
  }
}
