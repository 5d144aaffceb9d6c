/*
 * Builds a typed holder for the sensor warmup screen's views, with inflate inflating the layout
 * and passing its root to bind. bind finds each required child by ID and throws naming the first
 * absent one. Otherwise it returns an object whose final fields point at those views and at a
 * nested toolbar holder.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.gb.R;

public final class NewSensorWarmupBinding {
  private final ConstraintLayout rootView;

  public final CardView alarmUnavailableBadge;

  public final AppCompatTextView alarmUnavailableText;

  /**
   * Same object as the root view: bind assigns it by casting the root instead of looking it up.
   */
  public final ConstraintLayout relativeLayout2;

  public final ToolbarBinding toolbar;

  public final TextView warmupSensorReadyAtTextView;

  public final TextView warmupTimeRemainingTextView;

  public final TextView warmupTimeTextView;

  private NewSensorWarmupBinding(ConstraintLayout rootView,
      CardView alarmUnavailableBadge, AppCompatTextView alarmUnavailableText,
      ConstraintLayout relativeLayout2, ToolbarBinding toolbar,
      TextView warmupSensorReadyAtTextView, TextView warmupTimeRemainingTextView,
      TextView warmupTimeTextView) {
    this.rootView = rootView;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.relativeLayout2 = relativeLayout2;
    this.toolbar = toolbar;
    this.warmupSensorReadyAtTextView = warmupSensorReadyAtTextView;
    this.warmupTimeRemainingTextView = warmupTimeRemainingTextView;
    this.warmupTimeTextView = warmupTimeTextView;
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * The layout is inflated without attaching, then added to parent only when attachToParent is
   * true, which needs a non-null parent.
   */
  public static NewSensorWarmupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_newsensor_warmup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewSensorWarmupBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.alarmUnavailableBadge;
      CardView alarmUnavailableBadge = (CardView) rootView.findViewById(id);
      if (alarmUnavailableBadge == null) {
        break missingId;
      }

      id = R.id.alarmUnavailableText;
      AppCompatTextView alarmUnavailableText = (AppCompatTextView) rootView.findViewById(id);
      if (alarmUnavailableText == null) {
        break missingId;
      }

      // No lookup or null check happens here and id is not changed, so this step can never trigger
      // the missing-view message. A root that is not a ConstraintLayout fails here with
      // ClassCastException, before the toolbar is checked.
      ConstraintLayout relativeLayout2 = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar holder is built only once its view has been found, so a missing toolbar is
      // reported by the check above.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.warmupSensorReadyAtTextView;
      TextView warmupSensorReadyAtTextView = (TextView) rootView.findViewById(id);
      if (warmupSensorReadyAtTextView == null) {
        break missingId;
      }

      id = R.id.warmupTimeRemainingTextView;
      TextView warmupTimeRemainingTextView = (TextView) rootView.findViewById(id);
      if (warmupTimeRemainingTextView == null) {
        break missingId;
      }

      // This resource ID is spelled differently from the field, so a missing view is reported as
      // warmup_time_text_view, not warmupTimeTextView.
      id = R.id.warmup_time_text_view;
      TextView warmupTimeTextView = (TextView) rootView.findViewById(id);
      if (warmupTimeTextView == null) {
        break missingId;
      }

      return new NewSensorWarmupBinding((ConstraintLayout) rootView, alarmUnavailableBadge,
          alarmUnavailableText, relativeLayout2, binding_toolbar, warmupSensorReadyAtTextView,
          warmupTimeRemainingTextView, warmupTimeTextView);
    }
    // Reached only through a break. id then holds the last ID assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
