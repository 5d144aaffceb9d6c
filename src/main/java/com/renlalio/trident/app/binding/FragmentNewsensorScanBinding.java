/*
 * Gives typed, fixed references to the required views of a screen layout: a frame with a text
 * view, three further text views, an image, a back button and an included toolbar. inflate builds
 * the tree and passes its root to bind. bind performs eight id lookups in a fixed order, wraps the
 * toolbar in its own binding, and builds the object only if none fails; otherwise it throws,
 * naming the first missing view. The root itself is kept both as rootView and as contentBlock.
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

public final class FragmentNewsensorScanBinding {
  /**
   * Returned by getRoot; it is the same object stored in contentBlock.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout alarmUnavailableBadge;

  @NonNull
  public final AppCompatTextView alarmUnavailableText;

  @NonNull
  public final TextView androidScanNewSensorPromptText;

  @NonNull
  public final AppCompatImageView applySensorStep11ImageView;

  @NonNull
  public final AbbottButtonView backBtn;

  /**
   * Not found by id. bind assigns the root itself here, so this field and getRoot always return
   * the same view.
   */
  @NonNull
  public final ConstraintLayout contentBlock;

  @NonNull
  public final TextView helpItemTitleScanSensorLabel;

  @NonNull
  public final TextView scanNewSensorLabel;

  @NonNull
  public final ToolbarBinding toolbar;

  private FragmentNewsensorScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout alarmUnavailableBadge, @NonNull AppCompatTextView alarmUnavailableText,
      @NonNull TextView androidScanNewSensorPromptText,
      @NonNull AppCompatImageView applySensorStep11ImageView,
      @NonNull AbbottButtonView backBtn, @NonNull ConstraintLayout contentBlock,
      @NonNull TextView helpItemTitleScanSensorLabel, @NonNull TextView scanNewSensorLabel,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.androidScanNewSensorPromptText = androidScanNewSensorPromptText;
    this.applySensorStep11ImageView = applySensorStep11ImageView;
    this.backBtn = backBtn;
    this.contentBlock = contentBlock;
    this.helpItemTitleScanSensorLabel = helpItemTitleScanSensorLabel;
    this.scanNewSensorLabel = scanNewSensorLabel;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsensorScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, which bind expects, while parent,
    // if given, still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_newsensor_scan, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsensorScanBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // id is overwritten before every lookup, so after a break it names exactly the view that was
    // missing. If backBtn and toolbar are both absent, only backBtn is reported, because lookups
    // stop at the first miss.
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

      id = R.id.androidScanNewSensorPromptText;
      TextView androidScanNewSensorPromptText = rootView.findViewById(id);
      if (androidScanNewSensorPromptText == null) {
        break missingId;
      }

      id = R.id.applySensorStep11ImageView;
      AppCompatImageView applySensorStep11ImageView = rootView.findViewById(id);
      if (applySensorStep11ImageView == null) {
        break missingId;
      }

      id = R.id.backBtn;
      AbbottButtonView backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      // The cast sits between the backBtn and helpItemTitleScanSensorLabel lookups. If the root is
      // not a ConstraintLayout, a ClassCastException is thrown here before the last three views
      // are checked.
      ConstraintLayout contentBlock = (ConstraintLayout) rootView;

      id = R.id.helpItemTitleScanSensorLabel;
      TextView helpItemTitleScanSensorLabel = rootView.findViewById(id);
      if (helpItemTitleScanSensorLabel == null) {
        break missingId;
      }

      id = R.id.scanNewSensorLabel;
      TextView scanNewSensorLabel = rootView.findViewById(id);
      if (scanNewSensorLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Only the presence of the toolbar view is checked here; its inner views are handled by
      // ToolbarBinding.bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached only when all eight lookups succeed. The root appears twice in the arguments, as
      // rootView and as contentBlock.
      return new FragmentNewsensorScanBinding((ConstraintLayout) rootView, alarmUnavailableBadge,
          alarmUnavailableText, androidScanNewSensorPromptText, applySensorStep11ImageView, backBtn,
          contentBlock, helpItemTitleScanSensorLabel, scanNewSensorLabel, binding_toolbar);
    }
    // Turns the failed id into its full resource name for the message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
