/*
 * Holds typed references to the vitamin_tutorial layout: a button, a nested toolbar binding and a
 * text view under a ConstraintLayout root. inflate builds the layout and passes its root to bind.
 * bind checks the three children in order and throws naming the first missing ID; otherwise it
 * returns the holder.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class VitaminTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnVitaminCNext;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtVitaminC;

  /**
   * Private; bind calls it only once all three views have been found.
   */
  private VitaminTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnVitaminCNext, @NonNull ToolbarBinding toolbar,
      @NonNull AbbottTextView txtVitaminC) {
    this.rootView = rootView;
    this.btnVitaminCNext = btnVitaminCNext;
    this.toolbar = toolbar;
    this.txtVitaminC = txtVitaminC;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VitaminTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation keeps bind working on the layout root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.vitamin_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VitaminTutorialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnVitaminCNext;
      AbbottButtonView btnVitaminCNext = rootView.findViewById(id);
      if (btnVitaminCNext == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Resolved as a plain View and wrapped before txtVitaminC is checked, so ToolbarBinding.bind
      // runs even if that last lookup fails.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtVitaminC;
      AbbottTextView txtVitaminC = rootView.findViewById(id);
      if (txtVitaminC == null) {
        break missingId;
      }

      // Casting the root assumes a ConstraintLayout; another root type throws ClassCastException.
      return new VitaminTutorialBinding((ConstraintLayout) rootView, btnVitaminCNext,
          binding_toolbar, txtVitaminC);
    }
    // A layout lacking txtVitaminC passes the button and toolbar checks, so the message names the
    // txtVitaminC resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
