/*
 * Wraps one alarm-settings list row. inflate builds the row layout, and bind collects its image
 * and three text views into final fields, with getRoot returning the row's ConstraintLayout.
 * inflate always ends in bind, so both paths run the same checks. A row whose layout lacks any of
 * the four IDs fails with a NullPointerException naming that ID.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.freestylelibre3.app.gb.R;

public final class AlarmSettingsListItemBinding {
  private final ConstraintLayout rootView;

  public final AbbottImageView imageNext;

  public final TextView textGlucoseAlarm;

  public final TextView textRowName;

  public final TextView textState;

  private AlarmSettingsListItemBinding(ConstraintLayout rootView,
      AbbottImageView imageNext, TextView textGlucoseAlarm,
      TextView textRowName, TextView textState) {
    this.rootView = rootView;
    this.imageNext = imageNext;
    this.textGlucoseAlarm = textGlucoseAlarm;
    this.textRowName = textRowName;
    this.textState = textState;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is passed to the inflater only so the row gets its layout parameters. Attaching is
   * done by hand afterwards, because inflating with attach set to true returns the parent instead
   * of the row, and bind could not use that. parent may be null only when attachToParent is false,
   * since addView is called on it otherwise.
   */
  public static AlarmSettingsListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_alarm_settings_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlarmSettingsListItemBinding bind(View rootView) {
    // Any missing view breaks out and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.imageNext;
      AbbottImageView imageNext = (AbbottImageView) rootView.findViewById(id);
      if (imageNext == null) {
        break missingId;
      }

      id = R.id.textGlucoseAlarm;
      TextView textGlucoseAlarm = (TextView) rootView.findViewById(id);
      if (textGlucoseAlarm == null) {
        break missingId;
      }

      id = R.id.textRowName;
      TextView textRowName = (TextView) rootView.findViewById(id);
      if (textRowName == null) {
        break missingId;
      }

      id = R.id.textState;
      TextView textState = (TextView) rootView.findViewById(id);
      if (textState == null) {
        break missingId;
      }

      return new AlarmSettingsListItemBinding((ConstraintLayout) rootView, imageNext,
          textGlucoseAlarm, textRowName, textState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
