/*
 * Binds the screen that shows a fixed unit of measurement: a next button, a nested toolbar binding
 * and three text views for the country name, a header and the units. inflate creates the layout
 * and hands it to bind. bind resolves each ID in field order and fails on the first one not found.
 * getRoot gives back the ConstraintLayout root.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class FixedUnitOfMeasurementTourBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnUnitMeasurementNext;

  public final ToolbarBinding toolbar;

  public final TextView txtCountryName;

  public final TextView txtMeasurementHeader;

  public final TextView txtUnits;

  private FixedUnitOfMeasurementTourBinding(ConstraintLayout rootView,
      AbbottButtonView btnUnitMeasurementNext, ToolbarBinding toolbar,
      TextView txtCountryName, TextView txtMeasurementHeader,
      TextView txtUnits) {
    this.rootView = rootView;
    this.btnUnitMeasurementNext = btnUnitMeasurementNext;
    this.toolbar = toolbar;
    this.txtCountryName = txtCountryName;
    this.txtMeasurementHeader = txtMeasurementHeader;
    this.txtUnits = txtUnits;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating without attaching and then calling addView keeps root pointing at the inflated
   * layout, which bind needs. When attachToParent is true, parent must not be null.
   */
  public static FixedUnitOfMeasurementTourBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_fixed_unit_of_measurement_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FixedUnitOfMeasurementTourBinding bind(View rootView) {
    // Any missing view breaks out and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnUnitMeasurementNext;
      AbbottButtonView btnUnitMeasurementNext = (AbbottButtonView) rootView.findViewById(id);
      if (btnUnitMeasurementNext == null) {
        break missingId;
      }

      // The toolbar is fetched as a plain View and wrapped by ToolbarBinding.bind. That nested
      // bind runs before the three text views are checked, so anything it throws surfaces before
      // their lookups happen.
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtCountryName;
      TextView txtCountryName = (TextView) rootView.findViewById(id);
      if (txtCountryName == null) {
        break missingId;
      }

      id = R.id.txtMeasurementHeader;
      TextView txtMeasurementHeader = (TextView) rootView.findViewById(id);
      if (txtMeasurementHeader == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      TextView txtUnits = (TextView) rootView.findViewById(id);
      if (txtUnits == null) {
        break missingId;
      }

      return new FixedUnitOfMeasurementTourBinding((ConstraintLayout) rootView,
          btnUnitMeasurementNext, binding_toolbar, txtCountryName, txtMeasurementHeader, txtUnits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
