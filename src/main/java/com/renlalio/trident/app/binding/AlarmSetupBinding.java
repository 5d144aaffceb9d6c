/*
 * Holds typed references to the views of the alarm setup layout, so callers skip repeated lookups.
 * A caller either uses inflate, which builds the layout and then passes its root to bind, or calls
 * bind directly on an existing root. bind finds each required view in a fixed order and stops at
 * the first one that is absent, throwing an exception that names that view's resource. The toolbar
 * is a nested layout that gets its own binding object. The private constructor sets every
 * reference once in a final field, so a binding stays tied to the view tree it was built from.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.gb.R;

public final class AlarmSetupBinding {
  /**
   * Root of the bound tree. It is private and reached through getRoot, and bind requires it to be
   * a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarm;

  @NonNull
  public final ConstraintLayout alarmGlucoseActionView;

  @NonNull
  public final ConstraintLayout alarmOnOffAction;

  @NonNull
  public final Switch alarmSwitch;

  @NonNull
  public final TextView alarmToneTextView;

  /**
   * Binding for the nested layout found under the alarmtoolbar id. Its inner views are reached
   * through this object rather than through fields of this class.
   */
  @NonNull
  public final ActionBarBinding alarmtoolbar;

  @NonNull
  public final Switch dndOverrideSwitch;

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

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView txtDNDOverRide;

  /**
   * Only bind calls this, after every lookup has succeeded, which is why no argument can be null
   * here.
   */
  private AlarmSetupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarm,
      @NonNull ConstraintLayout alarmGlucoseActionView,
      @NonNull ConstraintLayout alarmOnOffAction, @NonNull Switch alarmSwitch,
      @NonNull TextView alarmToneTextView, @NonNull ActionBarBinding alarmtoolbar,
      @NonNull Switch dndOverrideSwitch, @NonNull TextView glucoseValueStateText,
      @NonNull TextView glucoseValueTextView, @NonNull LinearLayout setupAlarmAction,
      @NonNull LinearLayout setupSoundAction, @NonNull TextView sounds, @NonNull TextView topText,
      @NonNull TextView txtDNDOverRide) {
    this.rootView = rootView;
    this.alarm = alarm;
    this.alarmGlucoseActionView = alarmGlucoseActionView;
    this.alarmOnOffAction = alarmOnOffAction;
    this.alarmSwitch = alarmSwitch;
    this.alarmToneTextView = alarmToneTextView;
    this.alarmtoolbar = alarmtoolbar;
    this.dndOverrideSwitch = dndOverrideSwitch;
    this.glucoseValueStateText = glucoseValueStateText;
    this.glucoseValueTextView = glucoseValueTextView;
    this.setupAlarmAction = setupAlarmAction;
    this.setupSoundAction = setupSoundAction;
    this.sounds = sounds;
    this.topText = topText;
    this.txtDNDOverRide = txtDNDOverRide;
  }

  /**
   * Returns the same view that was passed to bind, or the one inflate created.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false even when attaching is requested, so the parent only supplies
   * layout parameters. The view is then added with addView, which is why a true attachToParent
   * requires a non-null parent.
   */
  @NonNull
  public static AlarmSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alarm_setup, parent, false);
    if (attachToParent) {
      // Added before bind runs, so if bind then throws, the partly usable view has already been
      // attached to the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its resource id in id before calling findViewById, which searches the root
   * and its descendants. When a view is absent, the break therefore leaves id holding that view's
   * id. For example, if alarmSwitch is absent, alarm and both action layouts are found first, id
   * is R.id.alarmSwitch at the break, and the exception names that resource. Only the first absent
   * view is reported, because later ones are never looked up.
   */
  @NonNull
  public static AlarmSetupBinding bind(@NonNull View rootView) {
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

      id = R.id.alarmOnOffAction;
      ConstraintLayout alarmOnOffAction = rootView.findViewById(id);
      if (alarmOnOffAction == null) {
        break missingId;
      }

      id = R.id.alarmSwitch;
      Switch alarmSwitch = rootView.findViewById(id);
      if (alarmSwitch == null) {
        break missingId;
      }

      id = R.id.alarmToneTextView;
      TextView alarmToneTextView = rootView.findViewById(id);
      if (alarmToneTextView == null) {
        break missingId;
      }

      id = R.id.alarmtoolbar;
      // Looked up as a plain View because the field keeps the nested binding built from it, not
      // the view itself.
      View alarmtoolbar = rootView.findViewById(id);
      if (alarmtoolbar == null) {
        break missingId;
      }
      ActionBarBinding binding_alarmtoolbar = ActionBarBinding.bind(alarmtoolbar);

      id = R.id.dnd_override_switch;
      Switch dndOverrideSwitch = rootView.findViewById(id);
      if (dndOverrideSwitch == null) {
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

      // The cast throws ClassCastException if the root given to bind is not a ConstraintLayout,
      // even when every child view was found.
      return new AlarmSetupBinding((ConstraintLayout) rootView, alarm, alarmGlucoseActionView,
          alarmOnOffAction, alarmSwitch, alarmToneTextView, binding_alarmtoolbar, dndOverrideSwitch,
          glucoseValueStateText, glucoseValueTextView, setupAlarmAction, setupSoundAction, sounds,
          topText, txtDNDOverRide);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
