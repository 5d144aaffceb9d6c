/*
 * Holds typed references to the views of the R.layout.fragment_headphone_aware_tutorial layout,
 * created by inflating it and passing its root to bind. bind finds each required view by id in a
 * fixed order and binds the nested toolbar through ToolbarBinding.bind. It throws a
 * NullPointerException naming the first id that finds nothing, so a returned instance has no null
 * field.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class HeadphoneAwareTutorialBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnNext;

  public final AbbottImageView imgHeadphoneAudio;

  public final ToolbarBinding toolbar;

  public final AbbottTextView txtHeadphoneAwareHeader;

  public final TextView txtHeadphoneAwareTutorialI;

  public final TextView txtHeadphoneAwareTutorialII;

  private HeadphoneAwareTutorialBinding(ConstraintLayout rootView,
      AbbottButtonView btnNext, AbbottImageView imgHeadphoneAudio,
      ToolbarBinding toolbar, AbbottTextView txtHeadphoneAwareHeader,
      TextView txtHeadphoneAwareTutorialI, TextView txtHeadphoneAwareTutorialII) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgHeadphoneAudio = imgHeadphoneAudio;
    this.toolbar = toolbar;
    this.txtHeadphoneAwareHeader = txtHeadphoneAwareHeader;
    this.txtHeadphoneAwareTutorialI = txtHeadphoneAwareTutorialI;
    this.txtHeadphoneAwareTutorialII = txtHeadphoneAwareTutorialII;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HeadphoneAwareTutorialBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout's own root is returned, then adds that root to parent
    // itself when asked; in that case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_headphone_aware_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HeadphoneAwareTutorialBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgHeadphoneAudio;
      AbbottImageView imgHeadphoneAudio = rootView.findViewById(id);
      if (imgHeadphoneAudio == null) {
        break missingId;
      }

      // The toolbar is fetched as a plain View and handed to ToolbarBinding.bind, which may throw
      // for a missing toolbar child before the later text views are checked.
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtHeadphoneAwareHeader;
      AbbottTextView txtHeadphoneAwareHeader = rootView.findViewById(id);
      if (txtHeadphoneAwareHeader == null) {
        break missingId;
      }

      // The resource ids here contain underscores that the matching fields drop, so the view found
      // under txtHeadphoneAwareTutorial_I is stored in txtHeadphoneAwareTutorialI.
      id = R.id.txtHeadphoneAwareTutorial_I;
      TextView txtHeadphoneAwareTutorialI = rootView.findViewById(id);
      if (txtHeadphoneAwareTutorialI == null) {
        break missingId;
      }

      id = R.id.txtHeadphoneAwareTutorial_II;
      TextView txtHeadphoneAwareTutorialII = rootView.findViewById(id);
      if (txtHeadphoneAwareTutorialII == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type passes all
      // lookups and then fails with a ClassCastException.
      return new HeadphoneAwareTutorialBinding((ConstraintLayout) rootView, btnNext,
          imgHeadphoneAudio, binding_toolbar, txtHeadphoneAwareHeader, txtHeadphoneAwareTutorialI,
          txtHeadphoneAwareTutorialII);
    }
    // Reached only through a break, with id left at the lookup that failed; getResourceName gives
    // its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
