/*
 * Gives typed, fixed references to the required views of a screen layout: a button, three text
 * views and an included toolbar. inflate builds the tree and passes its root to bind. bind runs
 * five id lookups in a fixed order, wraps the toolbar in its own binding, and returns an instance
 * only when every view is present; otherwise it throws, naming the first missing one.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class FragmentUnitOfMeasurementSettingsBinding {
  /**
   * Exposed only through getRoot. bind casts its argument to this type, so the layout's top
   * element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnUnitMeasurementOk;

  /**
   * Holds the toolbar's binding object rather than the toolbar view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtCountryName;

  @NonNull
  public final TextView txtMeasurementHeader;

  @NonNull
  public final AbbottTextView txtUnits;

  private FragmentUnitOfMeasurementSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnUnitMeasurementOk, @NonNull ToolbarBinding toolbar,
      @NonNull AbbottTextView txtCountryName, @NonNull TextView txtMeasurementHeader,
      @NonNull AbbottTextView txtUnits) {
    this.rootView = rootView;
    this.btnUnitMeasurementOk = btnUnitMeasurementOk;
    this.toolbar = toolbar;
    this.txtCountryName = txtCountryName;
    this.txtMeasurementHeader = txtMeasurementHeader;
    this.txtUnits = txtUnits;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnitOfMeasurementSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root instead of parent, which
    // bind needs. parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_unit_of_measurement_settings, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnitOfMeasurementSettingsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // Lookups stop at the first null. If txtCountryName and txtUnits are both absent, id still
    // holds txtCountryName's id when the block is left, so only that view is named.
    missingId: {
      id = R.id.btnUnitMeasurementOk;
      AbbottButtonView btnUnitMeasurementOk = rootView.findViewById(id);
      if (btnUnitMeasurementOk == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Only the presence of the toolbar view is checked; ToolbarBinding.bind resolves its inner
      // views.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtCountryName;
      AbbottTextView txtCountryName = rootView.findViewById(id);
      if (txtCountryName == null) {
        break missingId;
      }

      id = R.id.txtMeasurementHeader;
      TextView txtMeasurementHeader = rootView.findViewById(id);
      if (txtMeasurementHeader == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      AbbottTextView txtUnits = rootView.findViewById(id);
      if (txtUnits == null) {
        break missingId;
      }

      // Reached only when all five lookups pass.
      return new FragmentUnitOfMeasurementSettingsBinding((ConstraintLayout) rootView,
          btnUnitMeasurementOk, binding_toolbar, txtCountryName, txtMeasurementHeader, txtUnits);
    }
    // Runs only after a break, turning the failed numeric id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
