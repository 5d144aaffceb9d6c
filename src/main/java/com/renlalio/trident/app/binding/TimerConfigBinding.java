/*
 * Binds fragment_reminder_config_timer, a timer setup form with a label EditText, a duration
 * Spinner, start and cancel buttons, a header, a spacer view and a nested toolbar binding. Callers
 * use inflate for a fresh view tree or bind for an existing one. bind resolves seven children in
 * field order and stops at the first missing id with a NullPointerException naming it.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class TimerConfigBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnCancelTimer;

  @NonNull
  public final AbbottButtonView btnStartTimer;

  @NonNull
  public final EditText editTimerLabel;

  /**
   * Typed as plain View, so bind accepts a view of any class under id spaceBar.
   */
  @NonNull
  public final View spaceBar;

  @NonNull
  public final Spinner spinnerTimerDuration;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtConfigTimerHeader;

  private TimerConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnCancelTimer, @NonNull AbbottButtonView btnStartTimer,
      @NonNull EditText editTimerLabel, @NonNull View spaceBar,
      @NonNull Spinner spinnerTimerDuration, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtConfigTimerHeader) {
    this.rootView = rootView;
    this.btnCancelTimer = btnCancelTimer;
    this.btnStartTimer = btnStartTimer;
    this.editTimerLabel = editTimerLabel;
    this.spaceBar = spaceBar;
    this.spinnerTimerDuration = spinnerTimerDuration;
    this.toolbar = toolbar;
    this.txtConfigTimerHeader = txtConfigTimerHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimerConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout parameters; the root is added to parent only
    // when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_reminder_config_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimerConfigBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still set to that lookup, skipping the
    // constructor and reaching the throw.
    missingId: {
      id = R.id.btnCancelTimer;
      AbbottButtonView btnCancelTimer = rootView.findViewById(id);
      if (btnCancelTimer == null) {
        break missingId;
      }

      id = R.id.btnStartTimer;
      AbbottButtonView btnStartTimer = rootView.findViewById(id);
      if (btnStartTimer == null) {
        break missingId;
      }

      id = R.id.editTimerLabel;
      EditText editTimerLabel = rootView.findViewById(id);
      if (editTimerLabel == null) {
        break missingId;
      }

      id = R.id.spaceBar;
      View spaceBar = rootView.findViewById(id);
      if (spaceBar == null) {
        break missingId;
      }

      id = R.id.spinnerTimerDuration;
      // findViewById infers its return type from the assignment, so a view of another class under
      // this id raises ClassCastException here rather than the missing-view error.
      Spinner spinnerTimerDuration = rootView.findViewById(id);
      if (spinnerTimerDuration == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs only after the toolbar view passes its null check.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtConfigTimerHeader;
      TextView txtConfigTimerHeader = rootView.findViewById(id);
      if (txtConfigTimerHeader == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root is cast to ConstraintLayout without
      // a check.
      return new TimerConfigBinding((ConstraintLayout) rootView, btnCancelTimer, btnStartTimer,
          editTimerLabel, spaceBar, spinnerTimerDuration, binding_toolbar, txtConfigTimerHeader);
    }
    // Example: if every view up to spinnerTimerDuration is found but toolbar is missing, id equals
    // R.id.toolbar and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
