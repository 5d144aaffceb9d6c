/*
 * Binds the glucose threshold layout: the included toolbar, top and bottom bars, a number picker
 * for the value, and the save and cancel buttons. inflate creates the layout and hands its root to
 * bind. bind looks up each view in turn and fails with a NullPointerException naming the first id
 * it cannot find. The private constructor sets each reference once in a final field.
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

public final class AlarmSetupGlucoseThresholdBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ActionBarBinding alarmtoolbar;

  @NonNull
  public final ConstraintLayout bottomActionbar;

  /**
   * cancelAction and saveAction share one button type, so nothing but their ids tells them apart.
   */
  @NonNull
  public final AbbottButtonView cancelAction;

  /**
   * Exposed as it is. This class sets no range, value or listener on the picker.
   */
  @NonNull
  public final BetterNumberPicker glucoseValuePicker;

  @NonNull
  public final AbbottButtonView saveAction;

  @NonNull
  public final ConstraintLayout topActionbar;

  @NonNull
  public final TextView topText;

  private AlarmSetupGlucoseThresholdBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActionBarBinding alarmtoolbar, @NonNull ConstraintLayout bottomActionbar,
      @NonNull AbbottButtonView cancelAction,
      @NonNull BetterNumberPicker glucoseValuePicker, @NonNull AbbottButtonView saveAction,
      @NonNull ConstraintLayout topActionbar, @NonNull TextView topText) {
    this.rootView = rootView;
    this.alarmtoolbar = alarmtoolbar;
    this.bottomActionbar = bottomActionbar;
    this.cancelAction = cancelAction;
    this.glucoseValuePicker = glucoseValuePicker;
    this.saveAction = saveAction;
    this.topActionbar = topActionbar;
    this.topText = topText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since otherwise addView is called on it.
   * Passing parent to inflate with attachToRoot false lets it supply layout parameters without
   * adding the view twice.
   */
  @NonNull
  public static AlarmSetupGlucoseThresholdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alarm_setup_glucose_threshold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The toolbar is looked up first here. A layout lacking both the toolbar and the picker
   * therefore reports the toolbar id.
   */
  @NonNull
  public static AlarmSetupGlucoseThresholdBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.alarmtoolbar;
      View alarmtoolbar = rootView.findViewById(id);
      if (alarmtoolbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so the nested binding is built even when a later view
      // turns out absent and the method throws.
      ActionBarBinding binding_alarmtoolbar = ActionBarBinding.bind(alarmtoolbar);

      id = R.id.bottomActionbar;
      ConstraintLayout bottomActionbar = rootView.findViewById(id);
      if (bottomActionbar == null) {
        break missingId;
      }

      id = R.id.cancelAction;
      AbbottButtonView cancelAction = rootView.findViewById(id);
      if (cancelAction == null) {
        break missingId;
      }

      id = R.id.glucoseValuePicker;
      BetterNumberPicker glucoseValuePicker = rootView.findViewById(id);
      if (glucoseValuePicker == null) {
        break missingId;
      }

      id = R.id.saveAction;
      AbbottButtonView saveAction = rootView.findViewById(id);
      if (saveAction == null) {
        break missingId;
      }

      id = R.id.topActionbar;
      ConstraintLayout topActionbar = rootView.findViewById(id);
      if (topActionbar == null) {
        break missingId;
      }

      id = R.id.topText;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      // Requires the layout's root element to be a ConstraintLayout, otherwise a
      // ClassCastException follows.
      return new AlarmSetupGlucoseThresholdBinding((ConstraintLayout) rootView,
          binding_alarmtoolbar, bottomActionbar, cancelAction, glucoseValuePicker, saveAction,
          topActionbar, topText);
    }
    // id still holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
