/*
 * Binds the glucose settings layout, R.layout.fragment_glucose_settings, whose root must be a
 * ConstraintLayout. inflate builds the tree and hands its root to bind, which looks up a button, a
 * Lottie animation view, the toolbar and three text views by id in a fixed order. The toolbar view
 * is wrapped in a ToolbarBinding before the private constructor stores every reference. The first
 * id not found ends bind with an error that names it.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.gb.R;

public final class GlucoseSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  /**
   * A nested binding for the toolbar, so its inner views are reached through this field rather
   * than from the root.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtGlucoseAlarmHeader;

  @NonNull
  public final TextView txtGlucoseAlarmSubTitle;

  @NonNull
  public final TextView txtGlucoseAlarmTitle;

  private GlucoseSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull ToolbarBinding toolbar, @NonNull TextView txtGlucoseAlarmHeader,
      @NonNull TextView txtGlucoseAlarmSubTitle, @NonNull TextView txtGlucoseAlarmTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.lottieAnimationView = lottieAnimationView;
    this.toolbar = toolbar;
    this.txtGlucoseAlarmHeader = txtGlucoseAlarmHeader;
    this.txtGlucoseAlarmSubTitle = txtGlucoseAlarmSubTitle;
    this.txtGlucoseAlarmTitle = txtGlucoseAlarmTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlucoseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's own root, which bind searches;
    // with true the parent would be returned instead.
    View root = inflater.inflate(R.layout.fragment_glucose_settings, parent, false);
    // Manual attach; parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlucoseSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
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
      // ToolbarBinding.bind runs here, before the three text views below are looked up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtGlucoseAlarmHeader;
      TextView txtGlucoseAlarmHeader = rootView.findViewById(id);
      if (txtGlucoseAlarmHeader == null) {
        break missingId;
      }

      id = R.id.txtGlucoseAlarmSubTitle;
      TextView txtGlucoseAlarmSubTitle = rootView.findViewById(id);
      if (txtGlucoseAlarmSubTitle == null) {
        break missingId;
      }

      id = R.id.txtGlucoseAlarmTitle;
      TextView txtGlucoseAlarmTitle = rootView.findViewById(id);
      if (txtGlucoseAlarmTitle == null) {
        break missingId;
      }

      // Every lookup succeeded; a root that is not a ConstraintLayout fails this cast with
      // ClassCastException.
      return new GlucoseSettingsBinding((ConstraintLayout) rootView, btnNext, lottieAnimationView,
          binding_toolbar, txtGlucoseAlarmHeader, txtGlucoseAlarmSubTitle, txtGlucoseAlarmTitle);
    }
    // For example, if only txtGlucoseAlarmTitle is absent, id holds R.id.txtGlucoseAlarmTitle and
    // its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
