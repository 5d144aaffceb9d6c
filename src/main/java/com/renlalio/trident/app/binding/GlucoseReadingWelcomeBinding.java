/*
 * Gives typed access to the views of the fragment_glucose_reading_welcome layout, so callers get
 * its button, Lottie animation, included toolbar and two text views without repeating id lookups.
 * inflate builds the view tree and passes its root to bind. bind looks up each required child once
 * and either returns a filled instance or throws with the name of the first id it could not find.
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
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.gb.R;

/**
 * The constructor is private, so an instance comes only from inflate or bind and always holds all
 * five children.
 */
public final class GlucoseReadingWelcomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtGlucoseTutorialHeader;

  @NonNull
  public final AbbottTextView txtMyGlucoseTitle;

  private GlucoseReadingWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtGlucoseTutorialHeader,
      @NonNull AbbottTextView txtMyGlucoseTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.lottieAnimationView = lottieAnimationView;
    this.toolbar = toolbar;
    this.txtGlucoseTutorialHeader = txtGlucoseTutorialHeader;
    this.txtMyGlucoseTitle = txtMyGlucoseTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlucoseReadingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout params but returns the layout's own root,
    // which is what bind needs. Attaching is then done by hand below, so parent must not be null
    // when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_glucose_reading_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in a fixed order, so when several are absent the message names the
   * earliest one; for example, a missing btnNext is reported before a missing toolbar. A child of
   * the wrong type fails on its cast with ClassCastException instead.
   */
  @NonNull
  public static GlucoseReadingWelcomeBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing view.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = (AbbottButtonView) rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = (LottieAnimationView) rootView.findViewById(id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so it is wrapped in its own binding instead of being
      // kept as a plain view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtGlucoseTutorialHeader;
      AbbottTextView txtGlucoseTutorialHeader = (AbbottTextView) rootView.findViewById(id);
      if (txtGlucoseTutorialHeader == null) {
        break missingId;
      }

      id = R.id.txtMyGlucoseTitle;
      AbbottTextView txtMyGlucoseTitle = (AbbottTextView) rootView.findViewById(id);
      if (txtMyGlucoseTitle == null) {
        break missingId;
      }

      return new GlucoseReadingWelcomeBinding((ConstraintLayout) rootView, btnNext,
          lottieAnimationView, binding_toolbar, txtGlucoseTutorialHeader, txtMyGlucoseTitle);
    }
    // getResourceName turns the numeric id held in id into its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
