/*
 * Binds the sensor-scanning tutorial screen: a ViewPager2 of pages, its CircleIndicator3 and a
 * nested toolbar binding, rooted in a ConstraintLayout returned by getRoot. inflate creates the
 * layout and delegates to bind. bind looks up the three IDs in order and stops at the first absent
 * one, reporting its resource name in a NullPointerException instead of returning a partial
 * binding.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.freestylelibre3.app.gb.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ScanSensorTutorialBinding {
  private final ConstraintLayout rootView;

  public final CircleIndicator3 startSensorIndicator;

  public final ViewPager2 startSensorViewPager;

  public final ToolbarBinding toolbar;

  private ScanSensorTutorialBinding(ConstraintLayout rootView,
      CircleIndicator3 startSensorIndicator, ViewPager2 startSensorViewPager,
      ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.startSensorIndicator = startSensorIndicator;
    this.startSensorViewPager = startSensorViewPager;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated unattached and then added to parent when requested, because inflating
   * with attach set to true would return the parent, not the tutorial root.
   */
  public static ScanSensorTutorialBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scansensor_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScanSensorTutorialBinding bind(View rootView) {
    // Any missing view breaks out and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.startSensorIndicator;
      CircleIndicator3 startSensorIndicator = (CircleIndicator3) rootView.findViewById(id);
      if (startSensorIndicator == null) {
        break missingId;
      }

      id = R.id.startSensorViewPager;
      ViewPager2 startSensorViewPager = (ViewPager2) rootView.findViewById(id);
      if (startSensorViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ScanSensorTutorialBinding((ConstraintLayout) rootView, startSensorIndicator,
          startSensorViewPager, binding_toolbar);
    }
    // Reached only through a break. id still holds the failed lookup, for example
    // R.id.startSensorViewPager when the pager is absent, and getResourceName turns it into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
