/*
 * Binds a balloon view whose root is itself a NoteBalloonFrame, exposing its scroll view and the
 * LinearLayout holding its contents. Only bind is offered, so the caller must already hold the
 * inflated root.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.renlalio.trident.app.ui.datadecorators.NoteBalloonFrame;
import com.freestylelibre3.app.gb.R;

public final class NoteBalloonBinding {
  @NonNull
  private final NoteBalloonFrame rootView;

  @NonNull
  public final LinearLayout balloonContents;

  @NonNull
  public final ScrollView balloonScroll;

  @NonNull
  public final NoteBalloonFrame noteBalloonFrame;

  private NoteBalloonBinding(@NonNull NoteBalloonFrame rootView,
      @NonNull LinearLayout balloonContents, @NonNull ScrollView balloonScroll,
      @NonNull NoteBalloonFrame noteBalloonFrame) {
    this.rootView = rootView;
    this.balloonContents = balloonContents;
    this.balloonScroll = balloonScroll;
    this.noteBalloonFrame = noteBalloonFrame;
  }

  @NonNull
  public static NoteBalloonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.balloon_contents;
      LinearLayout balloonContents = rootView.findViewById(id);
      if (balloonContents == null) {
        break missingId;
      }

      id = R.id.balloon_scroll;
      ScrollView balloonScroll = rootView.findViewById(id);
      if (balloonScroll == null) {
        break missingId;
      }

      // The root must be a NoteBalloonFrame; otherwise this cast throws ClassCastException after
      // both child lookups have passed.
      NoteBalloonFrame noteBalloonFrame = (NoteBalloonFrame) rootView;

      return new NoteBalloonBinding((NoteBalloonFrame) rootView, balloonContents, balloonScroll,
          noteBalloonFrame);
    }
    // id holds whichever of balloon_contents or balloon_scroll was missing, checked in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
