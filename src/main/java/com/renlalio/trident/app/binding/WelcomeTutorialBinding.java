/*
 * Builds a typed holder for the welcome tutorial screen's button, logo image, description text and
 * safety information text. inflate inflates the layout and passes its root to bind. bind finds
 * each view by ID in order and throws naming the first one that is absent; otherwise it returns
 * the holder with all four fields set.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class WelcomeTutorialBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnGetStarted;

  public final AbbottImageView imgFirstWelcomeLogo;

  public final AbbottTextView txtFirstWelcomeDesc;

  public final AppCompatTextView txtSafetyInformation;

  private WelcomeTutorialBinding(ConstraintLayout rootView,
      AbbottButtonView btnGetStarted, AbbottImageView imgFirstWelcomeLogo,
      AbbottTextView txtFirstWelcomeDesc,
      AppCompatTextView txtSafetyInformation) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.imgFirstWelcomeLogo = imgFirstWelcomeLogo;
    this.txtFirstWelcomeDesc = txtFirstWelcomeDesc;
    this.txtSafetyInformation = txtSafetyInformation;
  }

  /**
   * Returns the root of this layout, not the window-level result of View.getRootView; this class
   * is not a View.
   */
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root to parent only when attachToParent is true,
   * which needs a non-null parent.
   */
  public static WelcomeTutorialBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_welcome_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WelcomeTutorialBinding bind(View rootView) {
    // Keeps the ID of the last lookup so the exception after the block can name the missing view.
    // For example, a missing txtSafetyInformation leaves id at R.id.txtSafetyInformation.
    int id;
    missingId: {
      id = R.id.btnGetStarted;
      AbbottButtonView btnGetStarted = (AbbottButtonView) rootView.findViewById(id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.imgFirstWelcomeLogo;
      AbbottImageView imgFirstWelcomeLogo = (AbbottImageView) rootView.findViewById(id);
      if (imgFirstWelcomeLogo == null) {
        break missingId;
      }

      id = R.id.txtFirstWelcomeDesc;
      AbbottTextView txtFirstWelcomeDesc = (AbbottTextView) rootView.findViewById(id);
      if (txtFirstWelcomeDesc == null) {
        break missingId;
      }

      id = R.id.txtSafetyInformation;
      AppCompatTextView txtSafetyInformation = (AppCompatTextView) rootView.findViewById(id);
      if (txtSafetyInformation == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException instead of the missing-view message.
      return new WelcomeTutorialBinding((ConstraintLayout) rootView, btnGetStarted,
          imgFirstWelcomeLogo, txtFirstWelcomeDesc, txtSafetyInformation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
