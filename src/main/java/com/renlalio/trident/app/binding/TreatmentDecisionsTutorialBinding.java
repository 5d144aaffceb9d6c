/*
 * Binds the views of the treatment decisions tutorial screen to typed fields: a next button, an
 * image, a header, a body text and a nested toolbar binding. inflate builds the layout and passes
 * the root to bind, or bind is called directly on an existing view. Both paths go through the
 * private constructor, so an instance only exists when every view was found. Otherwise bind throws
 * a NullPointerException naming the first missing view's id.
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
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class TreatmentDecisionsTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final AbbottImageView imgTreatmentDecisions;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtTDTutorialHeader;

  /**
   * The body is cast to plain TextView while the header uses the custom text view type. The cast
   * for each id must match the view type the layout puts there, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final TextView txtTreatmentDecisionsTutorial;

  private TreatmentDecisionsTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull AbbottImageView imgTreatmentDecisions,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtTDTutorialHeader,
      @NonNull TextView txtTreatmentDecisionsTutorial) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgTreatmentDecisions = imgTreatmentDecisions;
    this.toolbar = toolbar;
    this.txtTDTutorialHeader = txtTDTutorialHeader;
    this.txtTreatmentDecisionsTutorial = txtTreatmentDecisionsTutorial;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TreatmentDecisionsTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false so the parent only shapes layout parameters. Attaching is a separate
    // step that needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_treatment_decisions_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TreatmentDecisionsTutorialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // Views are tried in the order button, image, toolbar, header, body. id keeps the one being
    // tried, so a break reports the first absent view.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = (AbbottButtonView) rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgTreatmentDecisions;
      AbbottImageView imgTreatmentDecisions = (AbbottImageView) rootView.findViewById(id);
      if (imgTreatmentDecisions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is bound before the header and body are checked. A later missing view drops
      // this binding along with the rest.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtTDTutorialHeader;
      AbbottTextView txtTDTutorialHeader = (AbbottTextView) rootView.findViewById(id);
      if (txtTDTutorialHeader == null) {
        break missingId;
      }

      id = R.id.txtTreatmentDecisionsTutorial;
      TextView txtTreatmentDecisionsTutorial = (TextView) rootView.findViewById(id);
      if (txtTreatmentDecisionsTutorial == null) {
        break missingId;
      }

      // The root is cast here, after all lookups succeed. A root that is not a ConstraintLayout
      // fails with ClassCastException instead of the missing-id message.
      return new TreatmentDecisionsTutorialBinding((ConstraintLayout) rootView, btnNext,
          imgTreatmentDecisions, binding_toolbar, txtTDTutorialHeader, txtTreatmentDecisionsTutorial
          );
    }
    // When only the body text is missing, id holds R.id.txtTreatmentDecisionsTutorial, and the
    // message ends in "<package>:id/txtTreatmentDecisionsTutorial".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
