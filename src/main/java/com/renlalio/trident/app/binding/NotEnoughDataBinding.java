/*
 * Wraps a layout whose root is itself a TextView, so bind does no lookups: both fields hold that
 * same TextView.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class NotEnoughDataBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView notEnoughData;

  private NotEnoughDataBinding(@NonNull TextView rootView, @NonNull TextView notEnoughData) {
    this.rootView = rootView;
    this.notEnoughData = notEnoughData;
  }

  @NonNull
  public static NotEnoughDataBinding bind(@NonNull View rootView) {
    // This check gives a NullPointerException naming rootView. A root that is not a TextView fails
    // at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView textView = (TextView) rootView;

    return new NotEnoughDataBinding((TextView) rootView, textView);
  }
}
