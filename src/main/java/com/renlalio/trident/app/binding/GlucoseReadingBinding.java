/*
 * Binds the glucose reading screen, which pairs a ViewPager2 with a CircleIndicator3 page
 * indicator and a nested toolbar binding. inflate builds the layout and passes it to bind. bind
 * checks the indicator, then the pager, then the toolbar, and throws a NullPointerException naming
 * the first ID it cannot find. A returned instance therefore has all three references set.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.freestylelibre3.app.gb.R;

import me.relex.circleindicator.CircleIndicator3;

public final class GlucoseReadingBinding {
  private final ConstraintLayout rootView;

  public final CircleIndicator3 glucoseReadingIndicator;

  public final ViewPager2 glucoseReadingViewPager;

  public final ToolbarBinding toolbar;

  private GlucoseReadingBinding(ConstraintLayout rootView,
      CircleIndicator3 glucoseReadingIndicator,
      ViewPager2 glucoseReadingViewPager, ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.glucoseReadingIndicator = glucoseReadingIndicator;
    this.glucoseReadingViewPager = glucoseReadingViewPager;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent supplies layout parameters only. The view is added by hand when attachToParent is true,
   * so root stays the inflated layout rather than the parent.
   */
  public static GlucoseReadingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_glucose_reading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GlucoseReadingBinding bind(View rootView) {
    // Any missing view breaks out and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.glucoseReadingIndicator;
      CircleIndicator3 glucoseReadingIndicator = (CircleIndicator3) rootView.findViewById(id);
      if (glucoseReadingIndicator == null) {
        break missingId;
      }

      id = R.id.glucoseReadingViewPager;
      ViewPager2 glucoseReadingViewPager = (ViewPager2) rootView.findViewById(id);
      if (glucoseReadingViewPager == null) {
        break missingId;
      }

      // This is the last lookup, so the constructor below runs only after ToolbarBinding.bind has
      // returned the nested binding built from the found view.
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new GlucoseReadingBinding((ConstraintLayout) rootView, glucoseReadingIndicator,
          glucoseReadingViewPager, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
