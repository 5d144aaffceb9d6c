/*
 * Gives typed, fixed references to the required views of a screen layout: a frame with a text
 * view, four further text views, an image, a next button and an included toolbar. inflate builds
 * the tree and hands the root to bind. bind looks up each view by id in a fixed order, wraps the
 * toolbar in its own binding, and returns an instance only when every view is present; otherwise
 * it throws, naming the first missing id. The root is stored twice, once as rootView and once as
 * newSensorApplyConstraintLayout.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class FragmentNewsensorApplyBinding {
  /**
   * getRoot returns this field, and it is the same object as newSensorApplyConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout alarmUnavailableBadge;

  @NonNull
  public final AppCompatTextView alarmUnavailableText;

  @NonNull
  public final TextView applyNewSensorBottomDetailText;

  @NonNull
  public final TextView applyNewSensorDetailText;

  @NonNull
  public final TextView applyNewSensorLabel;

  @NonNull
  public final AppCompatImageView applySensorStep10ImageView;

  @NonNull
  public final TextView howToApplySensorLabel;

  /**
   * Not looked up by id. bind sets it to the root itself, so it always equals what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout newSensorApplyConstraintLayout;

  @NonNull
  public final AbbottButtonView nextBtn;

  @NonNull
  public final ToolbarBinding toolbar;

  private FragmentNewsensorApplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout alarmUnavailableBadge, @NonNull AppCompatTextView alarmUnavailableText,
      @NonNull TextView applyNewSensorBottomDetailText, @NonNull TextView applyNewSensorDetailText,
      @NonNull TextView applyNewSensorLabel, @NonNull AppCompatImageView applySensorStep10ImageView,
      @NonNull TextView howToApplySensorLabel,
      @NonNull ConstraintLayout newSensorApplyConstraintLayout, @NonNull AbbottButtonView nextBtn,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.applyNewSensorBottomDetailText = applyNewSensorBottomDetailText;
    this.applyNewSensorDetailText = applyNewSensorDetailText;
    this.applyNewSensorLabel = applyNewSensorLabel;
    this.applySensorStep10ImageView = applySensorStep10ImageView;
    this.howToApplySensorLabel = howToApplySensorLabel;
    this.newSensorApplyConstraintLayout = newSensorApplyConstraintLayout;
    this.nextBtn = nextBtn;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsensorApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflate makes it return the layout's root instead of parent, as bind
    // needs. parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_newsensor_apply, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsensorApplyBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // Lookups stop at the first null. For example, if alarmUnavailableText and nextBtn are both
    // absent, id still holds alarmUnavailableText's id when the block is left, so only that view
    // is named.
    missingId: {
      id = R.id.alarmUnavailableBadge;
      FrameLayout alarmUnavailableBadge = rootView.findViewById(id);
      if (alarmUnavailableBadge == null) {
        break missingId;
      }

      id = R.id.alarmUnavailableText;
      AppCompatTextView alarmUnavailableText = rootView.findViewById(id);
      if (alarmUnavailableText == null) {
        break missingId;
      }

      id = R.id.applyNewSensorBottomDetailText;
      TextView applyNewSensorBottomDetailText = rootView.findViewById(id);
      if (applyNewSensorBottomDetailText == null) {
        break missingId;
      }

      id = R.id.applyNewSensorDetailText;
      TextView applyNewSensorDetailText = rootView.findViewById(id);
      if (applyNewSensorDetailText == null) {
        break missingId;
      }

      id = R.id.applyNewSensorLabel;
      TextView applyNewSensorLabel = rootView.findViewById(id);
      if (applyNewSensorLabel == null) {
        break missingId;
      }

      id = R.id.applySensorStep10ImageView;
      AppCompatImageView applySensorStep10ImageView = rootView.findViewById(id);
      if (applySensorStep10ImageView == null) {
        break missingId;
      }

      id = R.id.howToApplySensorLabel;
      TextView howToApplySensorLabel = rootView.findViewById(id);
      if (howToApplySensorLabel == null) {
        break missingId;
      }

      // This cast runs inside the block before the nextBtn and toolbar lookups. A root that is not
      // a ConstraintLayout throws a ClassCastException here, and a later missing view is then
      // never reported.
      ConstraintLayout newSensorApplyConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.nextBtn;
      AbbottButtonView nextBtn = rootView.findViewById(id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Only the presence of the toolbar view is checked; ToolbarBinding.bind resolves its inner
      // views.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached only when all nine lookups pass. The root reaches the constructor twice, directly
      // and as newSensorApplyConstraintLayout.
      return new FragmentNewsensorApplyBinding((ConstraintLayout) rootView, alarmUnavailableBadge,
          alarmUnavailableText, applyNewSensorBottomDetailText, applyNewSensorDetailText,
          applyNewSensorLabel, applySensorStep10ImageView, howToApplySensorLabel,
          newSensorApplyConstraintLayout, nextBtn, binding_toolbar);
    }
    // getResourceName maps the failed id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
