/*
 * Binds the four text views of a glucose range row inside an existing LinearLayout. There is no
 * inflate or getRoot here: callers must pass a hierarchy already built elsewhere into bind, which
 * resolves the four IDs in order and fails on the first missing one.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class GlucoseRangeBinding {
  /**
   * The root must be a LinearLayout, which bind enforces with a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AbbottTextView txtBGHighGlucose;

  @NonNull
  public final AbbottTextView txtBGLowGlucose;

  @NonNull
  public final AbbottTextView txtBetweenHighRange;

  @NonNull
  public final AbbottTextView txtBetweenLowRange;

  private GlucoseRangeBinding(@NonNull LinearLayout rootView,
      @NonNull AbbottTextView txtBGHighGlucose, @NonNull AbbottTextView txtBGLowGlucose,
      @NonNull AbbottTextView txtBetweenHighRange, @NonNull AbbottTextView txtBetweenLowRange) {
    this.rootView = rootView;
    this.txtBGHighGlucose = txtBGHighGlucose;
    this.txtBGLowGlucose = txtBGLowGlucose;
    this.txtBetweenHighRange = txtBetweenHighRange;
    this.txtBetweenLowRange = txtBetweenLowRange;
  }

  @NonNull
  public static GlucoseRangeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // findViewById also matches the root itself, so an ID placed on the LinearLayout would
      // resolve to it and then fail the AbbottTextView cast.
      id = R.id.txtBGHighGlucose;
      AbbottTextView txtBGHighGlucose = rootView.findViewById(id);
      if (txtBGHighGlucose == null) {
        break missingId;
      }

      id = R.id.txtBGLowGlucose;
      AbbottTextView txtBGLowGlucose = rootView.findViewById(id);
      if (txtBGLowGlucose == null) {
        break missingId;
      }

      id = R.id.txtBetweenHighRange;
      AbbottTextView txtBetweenHighRange = rootView.findViewById(id);
      if (txtBetweenHighRange == null) {
        break missingId;
      }

      id = R.id.txtBetweenLowRange;
      AbbottTextView txtBetweenLowRange = rootView.findViewById(id);
      if (txtBetweenLowRange == null) {
        break missingId;
      }

      // Cast only after all four text views are found. A root of any other layout class throws
      // ClassCastException.
      return new GlucoseRangeBinding((LinearLayout) rootView, txtBGHighGlucose, txtBGLowGlucose,
          txtBetweenHighRange, txtBetweenLowRange);
    }
    // The failed ID becomes a package:id/entry resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
