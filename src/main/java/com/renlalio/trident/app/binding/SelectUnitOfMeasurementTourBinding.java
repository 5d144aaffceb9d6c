/*
 * Binds the unit-of-measurement selection screen: two radio buttons, mgPerDeciliter and
 * mmolPerLiter, inside a radio group, plus a next button, an image, two text views and a nested
 * toolbar binding. inflate builds the layout and hands it to bind, which resolves the eight IDs in
 * field order. The private constructor only stores the results. A layout missing any of the IDs
 * yields a NullPointerException naming the first absent one, so callers never receive a binding
 * with null fields.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class SelectUnitOfMeasurementTourBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnUnitMeasurementNext;

  public final ImageView imageView;

  public final RadioButton mgPerDeciliter;

  public final RadioButton mmolPerLiter;

  public final RadioGroup radioGroup;

  public final TextView textView;

  public final ToolbarBinding toolbar;

  public final TextView topText;

  private SelectUnitOfMeasurementTourBinding(ConstraintLayout rootView,
      AbbottButtonView btnUnitMeasurementNext, ImageView imageView,
      RadioButton mgPerDeciliter, RadioButton mmolPerLiter,
      RadioGroup radioGroup, TextView textView, ToolbarBinding toolbar,
      TextView topText) {
    this.rootView = rootView;
    this.btnUnitMeasurementNext = btnUnitMeasurementNext;
    this.imageView = imageView;
    this.mgPerDeciliter = mgPerDeciliter;
    this.mmolPerLiter = mmolPerLiter;
    this.radioGroup = radioGroup;
    this.textView = textView;
    this.toolbar = toolbar;
    this.topText = topText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent with attach set to false lets the inflater apply the parent's layout parameters
   * while still returning the inflated root. addView then attaches it only when asked, which
   * requires a non-null parent.
   */
  public static SelectUnitOfMeasurementTourBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_unit_of_measurement_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectUnitOfMeasurementTourBinding bind(View rootView) {
    // Any missing view breaks out and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnUnitMeasurementNext;
      AbbottButtonView btnUnitMeasurementNext = (AbbottButtonView) rootView.findViewById(id);
      if (btnUnitMeasurementNext == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.mgPerDeciliter;
      RadioButton mgPerDeciliter = (RadioButton) rootView.findViewById(id);
      if (mgPerDeciliter == null) {
        break missingId;
      }

      id = R.id.mmolPerLiter;
      RadioButton mmolPerLiter = (RadioButton) rootView.findViewById(id);
      if (mmolPerLiter == null) {
        break missingId;
      }

      // The radio group is looked up from the root just like the buttons, so the binding holds the
      // group and both buttons as separate references. The lookup order only decides which ID a
      // broken layout reports first.
      id = R.id.radioGroup;
      RadioGroup radioGroup = (RadioGroup) rootView.findViewById(id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The toolbar is fetched as a plain View and wrapped by ToolbarBinding.bind. topText is
      // still checked after it, so a layout missing both reports the toolbar.
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = (TextView) rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      return new SelectUnitOfMeasurementTourBinding((ConstraintLayout) rootView,
          btnUnitMeasurementNext, imageView, mgPerDeciliter, mmolPerLiter, radioGroup, textView,
          binding_toolbar, topText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
