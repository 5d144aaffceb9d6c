/*
 * Connects the do-not-disturb screen layout to typed fields. inflate builds the view tree and
 * hands it to bind, which looks up the next button, an image, an animation view, three text views
 * and a toolbar wrapped in its own binding. Lookups run in a fixed order, and the first absent
 * view ends the process with a NullPointerException naming that view's resource. A returned
 * binding therefore never has a null field, and getRoot gives back its ConstraintLayout root.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.gb.R;

/**
 * View binding for R.layout.fragment_donot_disturb
 */
public final class DoNotDisturbBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnNext;

  public final ImageView imgDoNotDisturb;

  public final LottieAnimationView lottieAnimationView;

  public final ToolbarBinding toolbar;

  public final AbbottTextView txtDoNotDisturbHeader;

  public final TextView txtDoNotDisturbSubTitle;

  public final AbbottTextView txtDoNotDisturbTitle;

  private DoNotDisturbBinding(ConstraintLayout rootView,
      AbbottButtonView btnNext, ImageView imgDoNotDisturb,
      LottieAnimationView lottieAnimationView, ToolbarBinding toolbar,
      AbbottTextView txtDoNotDisturbHeader, TextView txtDoNotDisturbSubTitle,
      AbbottTextView txtDoNotDisturbTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgDoNotDisturb = imgDoNotDisturb;
    this.lottieAnimationView = lottieAnimationView;
    this.toolbar = toolbar;
    this.txtDoNotDisturbHeader = txtDoNotDisturbHeader;
    this.txtDoNotDisturbSubTitle = txtDoNotDisturbSubTitle;
    this.txtDoNotDisturbTitle = txtDoNotDisturbTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because otherwise addView is called on
   * it.
   */
  public static DoNotDisturbBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root with layout params
    // of the parent's type without adding it yet; the add happens explicitly below.
    View root = inflater.inflate(R.layout.fragment_donot_disturb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DoNotDisturbBinding bind(View rootView) {
    // A missing view breaks out with its id, which names it in the error message.
    int id;
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgDoNotDisturb;
      ImageView imgDoNotDisturb = rootView.findViewById(id);
      if (imgDoNotDisturb == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = rootView.findViewById(id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is wrapped in a ToolbarBinding, whose bind runs its own required-view
      // checks and may throw before the text views here are looked up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtDoNotDisturbHeader;
      AbbottTextView txtDoNotDisturbHeader = rootView.findViewById(id);
      if (txtDoNotDisturbHeader == null) {
        break missingId;
      }

      id = R.id.txtDoNotDisturbSubTitle;
      TextView txtDoNotDisturbSubTitle = rootView.findViewById(id);
      if (txtDoNotDisturbSubTitle == null) {
        break missingId;
      }

      id = R.id.txtDoNotDisturbTitle;
      AbbottTextView txtDoNotDisturbTitle = rootView.findViewById(id);
      if (txtDoNotDisturbTitle == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout throws a
      // ClassCastException after all seven lookups succeed.
      return new DoNotDisturbBinding((ConstraintLayout) rootView, btnNext, imgDoNotDisturb,
          lottieAnimationView, binding_toolbar, txtDoNotDisturbHeader, txtDoNotDisturbSubTitle,
          txtDoNotDisturbTitle);
    }
    // getResourceName turns the failing id into its package:type/entry form; for example, a layout
    // without the next button produces a message ending in id/btnNext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
