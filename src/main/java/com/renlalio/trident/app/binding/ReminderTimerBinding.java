/*
 * Binds the views of a reminder timer row: a repeat icon, an on/off switch, a countdown text and a
 * label, together with the row's root layout. Callers reach it only through bind, passing a view
 * they have already inflated, whose root must be a ConstraintLayout. bind collects the views in a
 * fixed order and passes them to the private constructor. The first missing view ends bind with a
 * NullPointerException naming its id.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.CountDownTextView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class ReminderTimerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgRepeatTimer;

  /**
   * This field is the root view itself, not a child, so it refers to the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout reminderTimerConstraintLayout;

  @NonNull
  public final SwitchCompat timerSwitch;

  @NonNull
  public final CountDownTextView txtTimerCountDown;

  @NonNull
  public final AbbottTextView txtTimerLabel;

  /**
   * The two ConstraintLayout parameters both receive the root from bind, so their order has no
   * effect on which object each field holds.
   */
  private ReminderTimerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgRepeatTimer, @NonNull ConstraintLayout reminderTimerConstraintLayout,
      @NonNull SwitchCompat timerSwitch, @NonNull CountDownTextView txtTimerCountDown,
      @NonNull AbbottTextView txtTimerLabel) {
    this.rootView = rootView;
    this.imgRepeatTimer = imgRepeatTimer;
    this.reminderTimerConstraintLayout = reminderTimerConstraintLayout;
    this.timerSwitch = timerSwitch;
    this.txtTimerCountDown = txtTimerCountDown;
    this.txtTimerLabel = txtTimerLabel;
  }

  @NonNull
  public static ReminderTimerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // Lookups run in the order icon, switch, countdown, label. id keeps the id last tried, so a
    // break reports the first absent view.
    missingId: {
      id = R.id.imgRepeatTimer;
      ImageView imgRepeatTimer = (ImageView) rootView.findViewById(id);
      if (imgRepeatTimer == null) {
        break missingId;
      }

      // The root is cast directly instead of being found by id, so it has no missing-id check. A
      // root of another type fails here with ClassCastException before the switch is looked up.
      ConstraintLayout reminderTimerConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.timerSwitch;
      SwitchCompat timerSwitch = (SwitchCompat) rootView.findViewById(id);
      if (timerSwitch == null) {
        break missingId;
      }

      id = R.id.txtTimerCountDown;
      // The cast needs the view under this id to be a CountDownTextView, so a plain TextView under
      // the same id fails with ClassCastException.
      CountDownTextView txtTimerCountDown = (CountDownTextView) rootView.findViewById(id);
      if (txtTimerCountDown == null) {
        break missingId;
      }

      id = R.id.txtTimerLabel;
      AbbottTextView txtTimerLabel = (AbbottTextView) rootView.findViewById(id);
      if (txtTimerLabel == null) {
        break missingId;
      }

      return new ReminderTimerBinding((ConstraintLayout) rootView, imgRepeatTimer,
          reminderTimerConstraintLayout, timerSwitch, txtTimerCountDown, txtTimerLabel);
    }
    // When the label alone is absent, for example, id is R.id.txtTimerLabel, and the message ends
    // in "<package>:id/txtTimerLabel".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
