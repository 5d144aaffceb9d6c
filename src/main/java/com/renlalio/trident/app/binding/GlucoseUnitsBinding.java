/*
 * Wraps a view that is itself the glucose units widget, with no child lookups at all. bind checks
 * for null, casts, and stores the same object as both the root and glucoseUomView.
 */
package com.renlalio.trident.app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.renlalio.trident.app.ui.widget.GlucoseUnitsOfMeasureView;

import java.util.Objects;

public final class GlucoseUnitsBinding {
  @NonNull
  private final GlucoseUnitsOfMeasureView rootView;

  @NonNull
  public final GlucoseUnitsOfMeasureView glucoseUomView;

  private GlucoseUnitsBinding(@NonNull GlucoseUnitsOfMeasureView rootView,
      @NonNull GlucoseUnitsOfMeasureView glucoseUomView) {
    this.rootView = rootView;
    this.glucoseUomView = glucoseUomView;
  }

  @NonNull
  public static GlucoseUnitsBinding bind(@NonNull View rootView) {
    // A null argument throws NullPointerException with the message rootView, before any cast.
    Objects.requireNonNull(rootView, "rootView");

    // Any view that is not a GlucoseUnitsOfMeasureView throws ClassCastException here.
    GlucoseUnitsOfMeasureView glucoseUomView = (GlucoseUnitsOfMeasureView) rootView;

    // Both constructor arguments are the same instance.
    return new GlucoseUnitsBinding((GlucoseUnitsOfMeasureView) rootView, glucoseUomView);
  }
}
