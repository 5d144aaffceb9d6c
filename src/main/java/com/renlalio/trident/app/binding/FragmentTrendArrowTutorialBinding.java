/*
 * Gives typed, fixed references to the required views of a screen layout: a next button, two text
 * views and two included sub-layouts. inflate builds the tree and hands its root to bind. bind
 * checks five ids in order, wraps each included sub-layout in its own binding class, and throws on
 * the first missing view, so a returned instance never holds a null field.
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

public final class FragmentTrendArrowTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Holds the binding of an included sub-layout, built by TextGuidelineBinding.bind from the view
   * under the trendArrowTutorial id.
   */
  @NonNull
  public final TextGuidelineBinding trendArrowTutorial;

  @NonNull
  public final AbbottTextView txtTrendArrowTutorial;

  @NonNull
  public final AbbottTextView txtTrendArrowTutorialHeader;

  private FragmentTrendArrowTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull ToolbarBinding toolbar,
      @NonNull TextGuidelineBinding trendArrowTutorial,
      @NonNull AbbottTextView txtTrendArrowTutorial,
      @NonNull AbbottTextView txtTrendArrowTutorialHeader) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.toolbar = toolbar;
    this.trendArrowTutorial = trendArrowTutorial;
    this.txtTrendArrowTutorial = txtTrendArrowTutorial;
    this.txtTrendArrowTutorialHeader = txtTrendArrowTutorialHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrendArrowTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's root rather than parent. parent
    // still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_trend_arrow_tutorial, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; with null, addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrendArrowTutorialBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // The first null lookup breaks out with id still holding that view's id. If toolbar and
    // txtTrendArrowTutorial are both missing, only toolbar is named.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.trendArrowTutorial;
      View trendArrowTutorial = rootView.findViewById(id);
      if (trendArrowTutorial == null) {
        break missingId;
      }
      // Only the presence of the included view is checked; its inner views are resolved by
      // TextGuidelineBinding.bind before the text views are looked up.
      TextGuidelineBinding binding_trendArrowTutorial = TextGuidelineBinding.bind(trendArrowTutorial);

      id = R.id.txtTrendArrowTutorial;
      AbbottTextView txtTrendArrowTutorial = rootView.findViewById(id);
      if (txtTrendArrowTutorial == null) {
        break missingId;
      }

      id = R.id.txtTrendArrowTutorialHeader;
      AbbottTextView txtTrendArrowTutorialHeader = rootView.findViewById(id);
      if (txtTrendArrowTutorialHeader == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. A root that is not a ConstraintLayout throws
      // a ClassCastException here.
      return new FragmentTrendArrowTutorialBinding((ConstraintLayout) rootView, btnNext,
          binding_toolbar, binding_trendArrowTutorial, txtTrendArrowTutorial,
          txtTrendArrowTutorialHeader);
    }
    // getResourceName converts the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
