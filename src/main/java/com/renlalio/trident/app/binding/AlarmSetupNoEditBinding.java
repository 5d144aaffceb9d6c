/*
 * Binds a variant of the alarm setup layout in which the alarm's on/off and do-not-disturb states
 * are text views (alarmStatus, dndOverrideStatus), where AlarmSetupBinding has switches. The
 * layout also carries the alarm name, tone, glucose value and sound rows. inflate builds the
 * layout and passes its root to bind. bind resolves fifteen views in a fixed order, wraps the
 * topActionbar include in its own binding, and throws a NullPointerException naming the first id
 * it cannot find. Everything is stored in final fields by the private constructor, so one instance
 * maps one view tree for its lifetime.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.gb.R;

public final class AlarmSetupNoEditBinding {
  /**
   * Root of the bound tree, exposed only through getRoot. bind casts it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarm;

  @NonNull
  public final ConstraintLayout alarmGlucoseActionView;

  @NonNull
  public final TextView alarmName;

  @NonNull
  public final ConstraintLayout alarmOnOffAction;

  /**
   * Shows the on/off state as text. Unlike AlarmSetupBinding, there is no Switch here to read a
   * toggled value from.
   */
  @NonNull
  public final TextView alarmStatus;

  @NonNull
  public final TextView alarmToneTextView;

  /**
   * Shows the do-not-disturb override state as text instead of the dndOverrideSwitch used in
   * AlarmSetupBinding.
   */
  @NonNull
  public final TextView dndOverrideStatus;

  @NonNull
  public final TextView glucoseValueStateText;

  @NonNull
  public final TextView glucoseValueTextView;

  @NonNull
  public final LinearLayout setupAlarmAction;

  @NonNull
  public final LinearLayout setupSoundAction;

  @NonNull
  public final TextView sounds;

  /**
   * Included action bar under the topActionbar id. AlarmSetupBinding keeps the same binding type
   * under alarmtoolbar, so code shared between the two cannot rely on one field name.
   */
  @NonNull
  public final ActionBarBinding topActionbar;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView txtDNDOverRide;

  /**
   * Argument order follows bind's lookup order, with the root first. Several arguments share the
   * TextView type, so swapping two would still compile and bind the wrong views.
   */
  private AlarmSetupNoEditBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarm,
      @NonNull ConstraintLayout alarmGlucoseActionView, @NonNull TextView alarmName,
      @NonNull ConstraintLayout alarmOnOffAction, @NonNull TextView alarmStatus,
      @NonNull TextView alarmToneTextView, @NonNull TextView dndOverrideStatus,
      @NonNull TextView glucoseValueStateText, @NonNull TextView glucoseValueTextView,
      @NonNull LinearLayout setupAlarmAction, @NonNull LinearLayout setupSoundAction,
      @NonNull TextView sounds, @NonNull ActionBarBinding topActionbar, @NonNull TextView topText,
      @NonNull TextView txtDNDOverRide) {
    this.rootView = rootView;
    this.alarm = alarm;
    this.alarmGlucoseActionView = alarmGlucoseActionView;
    this.alarmName = alarmName;
    this.alarmOnOffAction = alarmOnOffAction;
    this.alarmStatus = alarmStatus;
    this.alarmToneTextView = alarmToneTextView;
    this.dndOverrideStatus = dndOverrideStatus;
    this.glucoseValueStateText = glucoseValueStateText;
    this.glucoseValueTextView = glucoseValueTextView;
    this.setupAlarmAction = setupAlarmAction;
    this.setupSoundAction = setupSoundAction;
    this.sounds = sounds;
    this.topActionbar = topActionbar;
    this.topText = topText;
    this.txtDNDOverRide = txtDNDOverRide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   * Otherwise it only provides layout parameters during inflation.
   */
  @NonNull
  public static AlarmSetupNoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alarm_setup_no_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Produces sixteen references: the root plus fifteen looked-up views. Lookup order decides which
   * id is reported when several are absent. For example, a layout lacking both alarmName and
   * sounds reports alarmName, since it is the third lookup and sounds the twelfth.
   */
  @NonNull
  public static AlarmSetupNoEditBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.alarm;
      TextView alarm = rootView.findViewById(id);
      if (alarm == null) {
        break missingId;
      }

      id = R.id.alarmGlucoseActionView;
      ConstraintLayout alarmGlucoseActionView = rootView.findViewById(id);
      if (alarmGlucoseActionView == null) {
        break missingId;
      }

      id = R.id.alarmName;
      TextView alarmName = rootView.findViewById(id);
      if (alarmName == null) {
        break missingId;
      }

      id = R.id.alarmOnOffAction;
      ConstraintLayout alarmOnOffAction = rootView.findViewById(id);
      if (alarmOnOffAction == null) {
        break missingId;
      }

      id = R.id.alarmStatus;
      TextView alarmStatus = rootView.findViewById(id);
      if (alarmStatus == null) {
        break missingId;
      }

      id = R.id.alarmToneTextView;
      TextView alarmToneTextView = rootView.findViewById(id);
      if (alarmToneTextView == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camel case, so renaming either side
      // must keep this lookup in step.
      id = R.id.dnd_override_status;
      TextView dndOverrideStatus = rootView.findViewById(id);
      if (dndOverrideStatus == null) {
        break missingId;
      }

      id = R.id.glucoseValueStateText;
      TextView glucoseValueStateText = rootView.findViewById(id);
      if (glucoseValueStateText == null) {
        break missingId;
      }

      id = R.id.glucoseValueTextView;
      TextView glucoseValueTextView = rootView.findViewById(id);
      if (glucoseValueTextView == null) {
        break missingId;
      }

      id = R.id.setupAlarmAction;
      LinearLayout setupAlarmAction = rootView.findViewById(id);
      if (setupAlarmAction == null) {
        break missingId;
      }

      id = R.id.setupSoundAction;
      LinearLayout setupSoundAction = rootView.findViewById(id);
      if (setupSoundAction == null) {
        break missingId;
      }

      id = R.id.sounds;
      TextView sounds = rootView.findViewById(id);
      if (sounds == null) {
        break missingId;
      }

      id = R.id.topActionbar;
      // Looked up as a plain View and then wrapped, because the field holds the nested binding
      // rather than the view.
      View topActionbar = rootView.findViewById(id);
      if (topActionbar == null) {
        break missingId;
      }
      ActionBarBinding binding_topActionbar = ActionBarBinding.bind(topActionbar);

      id = R.id.topText;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.txtDNDOverRide;
      TextView txtDNDOverRide = rootView.findViewById(id);
      if (txtDNDOverRide == null) {
        break missingId;
      }

      // Throws ClassCastException instead of returning if the root is not a ConstraintLayout.
      return new AlarmSetupNoEditBinding((ConstraintLayout) rootView, alarm, alarmGlucoseActionView,
          alarmName, alarmOnOffAction, alarmStatus, alarmToneTextView, dndOverrideStatus,
          glucoseValueStateText, glucoseValueTextView, setupAlarmAction, setupSoundAction, sounds,
          binding_topActionbar, topText, txtDNDOverRide);
    }
    // id holds the id of the view that was not found, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
