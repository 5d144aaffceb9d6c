/*
 * Binds the reminder alarm configuration screen: a name field, a time label, a repeat switch and
 * table, an all-days checkbox plus one checkbox per weekday, done and cancel buttons, a spacer
 * view and a toolbar wrapped in its own binding. inflate builds the tree from its layout and hands
 * it to bind. bind resolves all sixteen children in the order the fields are declared and throws a
 * NullPointerException naming the first one it cannot find. A returned binding exposes every child
 * as a non-null final field, with the ConstraintLayout root available through getRoot.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

/**
 * View binding for R.layout.fragment_reminder_config_alarm
 */
public final class ReminderAlarmBinding {
  private final ConstraintLayout rootView;

  public final SwitchCompat alarmRepeatSwitch;

  public final LinearLayout alarmRepeatTable;

  public final AbbottButtonView btnAlarmDone;

  public final AbbottButtonView btnCancelAlarm;

  /**
   * A separate checkbox from the seven weekday boxes; the binding itself does not tie them
   * together.
   */
  public final CheckBox chkAlarmRepeatAll;

  /**
   * The weekday boxes are declared and looked up alphabetically by field name, not in calendar
   * order.
   */
  public final CheckBox chkAlarmRepeatFri;

  public final CheckBox chkAlarmRepeatMon;

  public final CheckBox chkAlarmRepeatSat;

  public final CheckBox chkAlarmRepeatSun;

  public final CheckBox chkAlarmRepeatThur;

  public final CheckBox chkAlarmRepeatTues;

  public final CheckBox chkAlarmRepeatWed;

  public final EditText editAlarmName;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  public final View spaceBar;

  public final ToolbarBinding toolbar;

  public final TextView txtAlarmTime;

  private ReminderAlarmBinding(ConstraintLayout rootView,
      SwitchCompat alarmRepeatSwitch, LinearLayout alarmRepeatTable,
      AbbottButtonView btnAlarmDone, AbbottButtonView btnCancelAlarm,
      CheckBox chkAlarmRepeatAll, CheckBox chkAlarmRepeatFri,
      CheckBox chkAlarmRepeatMon, CheckBox chkAlarmRepeatSat,
      CheckBox chkAlarmRepeatSun, CheckBox chkAlarmRepeatThur,
      CheckBox chkAlarmRepeatTues, CheckBox chkAlarmRepeatWed,
      EditText editAlarmName, View spaceBar, ToolbarBinding toolbar,
      TextView txtAlarmTime) {
    this.rootView = rootView;
    this.alarmRepeatSwitch = alarmRepeatSwitch;
    this.alarmRepeatTable = alarmRepeatTable;
    this.btnAlarmDone = btnAlarmDone;
    this.btnCancelAlarm = btnCancelAlarm;
    this.chkAlarmRepeatAll = chkAlarmRepeatAll;
    this.chkAlarmRepeatFri = chkAlarmRepeatFri;
    this.chkAlarmRepeatMon = chkAlarmRepeatMon;
    this.chkAlarmRepeatSat = chkAlarmRepeatSat;
    this.chkAlarmRepeatSun = chkAlarmRepeatSun;
    this.chkAlarmRepeatThur = chkAlarmRepeatThur;
    this.chkAlarmRepeatTues = chkAlarmRepeatTues;
    this.chkAlarmRepeatWed = chkAlarmRepeatWed;
    this.editAlarmName = editAlarmName;
    this.spaceBar = spaceBar;
    this.toolbar = toolbar;
    this.txtAlarmTime = txtAlarmTime;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  public static ReminderAlarmBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params of the parent's type,
    // while the add itself is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_reminder_config_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReminderAlarmBinding bind(View rootView) {
    // A missing view breaks out with its id, which names it in the error message.
    int id;
    missingId: {
      id = R.id.alarmRepeatSwitch;
      SwitchCompat alarmRepeatSwitch = rootView.findViewById(id);
      if (alarmRepeatSwitch == null) {
        break missingId;
      }

      id = R.id.alarmRepeatTable;
      LinearLayout alarmRepeatTable = rootView.findViewById(id);
      if (alarmRepeatTable == null) {
        break missingId;
      }

      id = R.id.btnAlarmDone;
      AbbottButtonView btnAlarmDone = rootView.findViewById(id);
      if (btnAlarmDone == null) {
        break missingId;
      }

      id = R.id.btnCancelAlarm;
      AbbottButtonView btnCancelAlarm = rootView.findViewById(id);
      if (btnCancelAlarm == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatAll;
      CheckBox chkAlarmRepeatAll = rootView.findViewById(id);
      if (chkAlarmRepeatAll == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatFri;
      CheckBox chkAlarmRepeatFri = rootView.findViewById(id);
      if (chkAlarmRepeatFri == null) {
        break missingId;
      }

      // The weekday lookups run Fri, Mon, Sat, Sun, Thur, Tues, Wed, so if both the Monday and
      // Sunday boxes are absent, the error names chkAlarmRepeatMon.
      id = R.id.chkAlarmRepeatMon;
      CheckBox chkAlarmRepeatMon = rootView.findViewById(id);
      if (chkAlarmRepeatMon == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatSat;
      CheckBox chkAlarmRepeatSat = rootView.findViewById(id);
      if (chkAlarmRepeatSat == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatSun;
      CheckBox chkAlarmRepeatSun = rootView.findViewById(id);
      if (chkAlarmRepeatSun == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatThur;
      CheckBox chkAlarmRepeatThur = rootView.findViewById(id);
      if (chkAlarmRepeatThur == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatTues;
      CheckBox chkAlarmRepeatTues = rootView.findViewById(id);
      if (chkAlarmRepeatTues == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatWed;
      CheckBox chkAlarmRepeatWed = rootView.findViewById(id);
      if (chkAlarmRepeatWed == null) {
        break missingId;
      }

      id = R.id.editAlarmName;
      EditText editAlarmName = rootView.findViewById(id);
      if (editAlarmName == null) {
        break missingId;
      }

      id = R.id.spaceBar;
      // Any view type carrying this id satisfies the check, because no cast to a narrower type is
      // made.
      View spaceBar = rootView.findViewById(id);
      if (spaceBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested ToolbarBinding.bind checks the toolbar's own children and can throw before
      // txtAlarmTime is looked up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAlarmTime;
      TextView txtAlarmTime = rootView.findViewById(id);
      if (txtAlarmTime == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the root is cast here, so a root that is
      // not a ConstraintLayout fails with a ClassCastException at this point.
      return new ReminderAlarmBinding((ConstraintLayout) rootView, alarmRepeatSwitch,
          alarmRepeatTable, btnAlarmDone, btnCancelAlarm, chkAlarmRepeatAll, chkAlarmRepeatFri,
          chkAlarmRepeatMon, chkAlarmRepeatSat, chkAlarmRepeatSun, chkAlarmRepeatThur,
          chkAlarmRepeatTues, chkAlarmRepeatWed, editAlarmName, spaceBar, binding_toolbar,
          txtAlarmTime);
    }
    // id holds the last id assigned before the break; for example, a layout without the time label
    // produces a message ending in id/txtAlarmTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
