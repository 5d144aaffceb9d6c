/*
 * Binds the views of the apply-sensor layout to typed fields: a page indicator, a ViewPager2 for
 * the pages and a nested toolbar binding. inflate builds the layout and hands the root to bind,
 * while bind can also be called on a view the caller inflated itself. Both routes go through the
 * private constructor, so an instance never has a null field. If any of the three views is absent,
 * bind throws a NullPointerException naming that view's id.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.freestylelibre3.app.gb.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ApplySensorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleIndicator3 applySensorIndicator;

  @NonNull
  public final ViewPager2 applySensorViewPager;

  @NonNull
  public final ToolbarBinding toolbar;

  private ApplySensorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleIndicator3 applySensorIndicator, @NonNull ViewPager2 applySensorViewPager,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.applySensorIndicator = applySensorIndicator;
    this.applySensorViewPager = applySensorViewPager;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplySensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout parameters without adding
    // the view. The optional addView below then requires a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_apply_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplySensorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // Each lookup first stores its id and breaks on null, so the error always names the earliest
    // missing view in this order: indicator, pager, toolbar.
    missingId: {
      id = R.id.applySensorIndicator;
      CircleIndicator3 applySensorIndicator = (CircleIndicator3) rootView.findViewById(id);
      if (applySensorIndicator == null) {
        break missingId;
      }

      id = R.id.applySensorViewPager;
      ViewPager2 applySensorViewPager = (ViewPager2) rootView.findViewById(id);
      if (applySensorViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is checked before it is wrapped, so ToolbarBinding.bind only ever receives a
      // found view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root itself is cast rather than looked up, so a root that is not a ConstraintLayout
      // fails here with ClassCastException and not with the missing-id message.
      return new ApplySensorBinding((ConstraintLayout) rootView, applySensorIndicator,
          applySensorViewPager, binding_toolbar);
    }
    // When the indicator is absent, for example, id still holds R.id.applySensorIndicator, and the
    // message ends in "<package>:id/applySensorIndicator".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
