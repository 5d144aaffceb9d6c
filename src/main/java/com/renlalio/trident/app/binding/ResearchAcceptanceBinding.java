/*
 * Binds fragment_research_acceptance: opt-in and decline buttons, a title, a description, a top
 * text, a ContentLoadingProgressBar, an inner ConstraintLayout and a nested toolbar binding.
 * inflate builds the view tree and passes it to bind, which resolves eight children by id in field
 * order and throws NullPointerException on the first one missing. The finished binding keeps every
 * reference in a final field.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class ResearchAcceptanceBinding {
  /**
   * researchConstraintLayout is resolved by findViewById rather than by casting this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnDecline;

  @NonNull
  public final AbbottButtonView btnOptIn;

  @NonNull
  public final AbbottTextView makingAnImpactTitle;

  /**
   * Required like every other view here; bind throws if the layout lacks it.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final ConstraintLayout researchConstraintLayout;

  @NonNull
  public final AbbottTextView researchDescription;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  private ResearchAcceptanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnDecline, @NonNull AbbottButtonView btnOptIn,
      @NonNull AbbottTextView makingAnImpactTitle,
      @NonNull ContentLoadingProgressBar progressBar,
      @NonNull ConstraintLayout researchConstraintLayout,
      @NonNull AbbottTextView researchDescription, @NonNull ToolbarBinding toolbar,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.btnDecline = btnDecline;
    this.btnOptIn = btnOptIn;
    this.makingAnImpactTitle = makingAnImpactTitle;
    this.progressBar = progressBar;
    this.researchConstraintLayout = researchConstraintLayout;
    this.researchDescription = researchDescription;
    this.toolbar = toolbar;
    this.topText = topText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached so parent only supplies layout parameters, then adds the root to parent
   * when attachToParent is true; that needs a non-null parent.
   */
  @NonNull
  public static ResearchAcceptanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_research_acceptance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResearchAcceptanceBinding bind(@NonNull View rootView) {
    int id;
    // Target of every failed check; id keeps the failed lookup's value when control leaves the
    // block.
    missingId: {
      id = R.id.btnDecline;
      AbbottButtonView btnDecline = rootView.findViewById(id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.btnOptIn;
      AbbottButtonView btnOptIn = rootView.findViewById(id);
      if (btnOptIn == null) {
        break missingId;
      }

      id = R.id.makingAnImpactTitle;
      AbbottTextView makingAnImpactTitle = rootView.findViewById(id);
      if (makingAnImpactTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.researchConstraintLayout;
      ConstraintLayout researchConstraintLayout = rootView.findViewById(id);
      if (researchConstraintLayout == null) {
        break missingId;
      }

      id = R.id.researchDescription;
      AbbottTextView researchDescription = rootView.findViewById(id);
      if (researchDescription == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Toolbar binding is built only after the null check on its container view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      // All eight lookups succeeded; the unchecked cast of the root can still throw
      // ClassCastException.
      return new ResearchAcceptanceBinding((ConstraintLayout) rootView, btnDecline, btnOptIn,
          makingAnImpactTitle, progressBar, researchConstraintLayout, researchDescription,
          binding_toolbar, topText);
    }
    // Example: if btnDecline exists but btnOptIn does not, id is R.id.btnOptIn and getResourceName
    // turns it into the full package:id/btnOptIn name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
