/*
 * Holds typed references to the views of the fragment_alarm_add_reminder layout, so callers reach
 * them as fields instead of repeated lookups. inflate builds the hierarchy and hands its root to
 * bind. bind looks up each required child by ID and stops at the first one missing; otherwise it
 * builds the immutable holder through the private constructor. The toolbar child is wrapped in its
 * own ToolbarBinding. The ConstraintLayout field named after the layout is the root view itself,
 * not a looked-up child.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.BetterNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class AlarmAddReminderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addAlarmReminderTitle;

  @NonNull
  public final ConstraintLayout alarmAddReminderConstraintLayout;

  @NonNull
  public final AbbottButtonView buttonCancel;

  @NonNull
  public final AbbottButtonView buttonContinue;

  @NonNull
  public final View horizontalDividerLine;

  @NonNull
  public final BetterNumberPicker reminderIntervalPicker;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup has returned non-null.
   */
  private AlarmAddReminderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addAlarmReminderTitle,
      @NonNull ConstraintLayout alarmAddReminderConstraintLayout,
      @NonNull AbbottButtonView buttonCancel, @NonNull AbbottButtonView buttonContinue,
      @NonNull View horizontalDividerLine, @NonNull BetterNumberPicker reminderIntervalPicker,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addAlarmReminderTitle = addAlarmReminderTitle;
    this.alarmAddReminderConstraintLayout = alarmAddReminderConstraintLayout;
    this.buttonCancel = buttonCancel;
    this.buttonContinue = buttonContinue;
    this.horizontalDividerLine = horizontalDividerLine;
    this.reminderIntervalPicker = reminderIntervalPicker;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmAddReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the parent supply layout params while
    // still returning the layout's own root. Attaching with addView afterwards keeps bind working
    // on that root rather than on the parent, which inflate with true would return.
    View root = inflater.inflate(R.layout.fragment_alarm_add_reminder, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmAddReminderBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the ID of exactly the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.addAlarmReminderTitle;
      TextView addAlarmReminderTitle = rootView.findViewById(id);
      if (addAlarmReminderTitle == null) {
        break missingId;
      }

      // Not a lookup: this field is the root itself, so id is left unchanged. A root that is not a
      // ConstraintLayout fails here with ClassCastException instead of the missing-view message.
      ConstraintLayout alarmAddReminderConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.buttonCancel;
      AbbottButtonView buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      AbbottButtonView buttonContinue = rootView.findViewById(id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.horizontalDividerLine;
      View horizontalDividerLine = rootView.findViewById(id);
      if (horizontalDividerLine == null) {
        break missingId;
      }

      id = R.id.reminderIntervalPicker;
      BetterNumberPicker reminderIntervalPicker = rootView.findViewById(id);
      if (reminderIntervalPicker == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View and wrapped in ToolbarBinding, so the toolbar's own children are
      // reached through that object.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AlarmAddReminderBinding((ConstraintLayout) rootView, addAlarmReminderTitle,
          alarmAddReminderConstraintLayout, buttonCancel, buttonContinue, horizontalDividerLine,
          reminderIntervalPicker, binding_toolbar);
    }
    // Reached only by a break. For example, a missing buttonCancel leaves id at R.id.buttonCancel,
    // and getResourceName turns it into its full package:id/buttonCancel form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
