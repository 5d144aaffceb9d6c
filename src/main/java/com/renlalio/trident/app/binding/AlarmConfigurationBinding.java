/*
 * Holds typed references to the views of the fragment_alarm_configuration layout: a RecyclerView
 * list, a badge with its text, a button and a nested toolbar binding. inflate creates the
 * hierarchy and passes its root to bind. bind checks the five required children in order and
 * either builds the immutable holder or throws, naming the first ID not found. No field aliases
 * the root; it is reached only through getRoot.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class AlarmConfigurationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alarmMenuList;

  @NonNull
  public final FrameLayout alarmUnavailableBadge;

  @NonNull
  public final AppCompatTextView alarmUnavailableText;

  @NonNull
  public final AbbottButtonView btnLearnMore;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private AlarmConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alarmMenuList, @NonNull FrameLayout alarmUnavailableBadge,
      @NonNull AppCompatTextView alarmUnavailableText, @NonNull AbbottButtonView btnLearnMore,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.alarmMenuList = alarmMenuList;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.btnLearnMore = btnLearnMore;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so bind always receives the inflated layout root rather than
    // the parent. With attachToParent true, parent has to be non-null.
    View root = inflater.inflate(R.layout.fragment_alarm_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmConfigurationBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the failure path can report which view was absent.
    int id;
    missingId: {
      id = R.id.alarmMenuList;
      RecyclerView alarmMenuList = rootView.findViewById(id);
      if (alarmMenuList == null) {
        break missingId;
      }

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

      id = R.id.btnLearnMore;
      AbbottButtonView btnLearnMore = rootView.findViewById(id);
      if (btnLearnMore == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a View and handed to ToolbarBinding.bind, which provides access to the toolbar's
      // inner views.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new AlarmConfigurationBinding((ConstraintLayout) rootView, alarmMenuList,
          alarmUnavailableBadge, alarmUnavailableText, btnLearnMore, binding_toolbar);
    }
    // Example: if alarmUnavailableText is missing, the checks for alarmMenuList and
    // alarmUnavailableBadge pass. id ends as R.id.alarmUnavailableText, and its resource name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
