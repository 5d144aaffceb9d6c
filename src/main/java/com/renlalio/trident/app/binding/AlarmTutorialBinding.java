/*
 * Binds the views of the alarm tutorial layout to typed fields, so callers get a page indicator, a
 * ViewPager2 and a nested toolbar binding without doing their own lookups. Callers can use
 * inflate, which builds the layout and then calls bind, or call bind directly on a view they
 * already hold. Both paths end in the private constructor, so every field is non-null once an
 * instance exists. A missing view stops bind with a NullPointerException that names the view's
 * resource id.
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

public final class AlarmTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleIndicator3 alarmTutorialIndicator;

  @NonNull
  public final ViewPager2 alarmTutorialViewPager;

  @NonNull
  public final ToolbarBinding toolbar;

  private AlarmTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleIndicator3 alarmTutorialIndicator,
      @NonNull ViewPager2 alarmTutorialViewPager, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.alarmTutorialIndicator = alarmTutorialIndicator;
    this.alarmTutorialViewPager = alarmTutorialViewPager;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only supplies layout parameters. Attaching
    // happens in the next step, which means passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_alarm_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmTutorialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // Views are looked up in a fixed order, and id always holds the one just tried, so a break
    // reports the first absent view. A view that exists under the id but has another type fails
    // the cast with ClassCastException instead.
    missingId: {
      id = R.id.alarmTutorialIndicator;
      CircleIndicator3 alarmTutorialIndicator = (CircleIndicator3) rootView.findViewById(id);
      if (alarmTutorialIndicator == null) {
        break missingId;
      }

      id = R.id.alarmTutorialViewPager;
      ViewPager2 alarmTutorialViewPager = (ViewPager2) rootView.findViewById(id);
      if (alarmTutorialViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is null-checked as a plain View before it is wrapped, so a missing toolbar
      // produces the id message below rather than a failure inside ToolbarBinding.bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AlarmTutorialBinding((ConstraintLayout) rootView, alarmTutorialIndicator,
          alarmTutorialViewPager, binding_toolbar);
    }
    // getResourceName gives the full "package:type/entry" name, for example
    // "<package>:id/alarmTutorialViewPager" when the pager is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
