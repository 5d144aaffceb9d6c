/*
 * Holds typed references to the views of an action bar whose root view is itself an AppToolbar,
 * collected once through bind so callers reach them as final fields. bind looks each child up by
 * ID in a fixed order and stops at the first one it cannot find, turning that ID into a resource
 * name for the exception message. The root is not looked up: it is cast and stored both in the
 * private root field and in the public alarmactionbar field.
 */
package com.renlalio.trident.app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renlalio.trident.app.ui.widgets.AppToolbar;
import com.freestylelibre3.app.gb.R;

public final class ActionBarBinding {
  private final AppToolbar rootView;

  public final AppCompatImageView actionIconImageView;

  public final AppToolbar alarmactionbar;

  public final AppCompatImageView navigationIconImageView;

  public final AppCompatImageView pageImage;

  public final AppCompatTextView pageTitle;

  private ActionBarBinding(AppToolbar rootView,
      AppCompatImageView actionIconImageView, AppToolbar alarmactionbar,
      AppCompatImageView navigationIconImageView, AppCompatImageView pageImage,
      AppCompatTextView pageTitle) {
    this.rootView = rootView;
    this.actionIconImageView = actionIconImageView;
    this.alarmactionbar = alarmactionbar;
    this.navigationIconImageView = navigationIconImageView;
    this.pageImage = pageImage;
    this.pageTitle = pageTitle;
  }

  /**
   * The view passed in must be an AppToolbar, or the casts fail with ClassCastException once they
   * are reached. id always holds the ID last tried, so after a break the message names exactly the
   * first child that was not found.
   */
  public static ActionBarBinding bind(View rootView) {
    // Any missing view breaks out and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.actionIconImageView;
      AppCompatImageView actionIconImageView = (AppCompatImageView) rootView.findViewById(id);
      if (actionIconImageView == null) {
        break missingId;
      }

      AppToolbar alarmactionbar = (AppToolbar) rootView;

      id = R.id.navigationIconImageView;
      AppCompatImageView navigationIconImageView = (AppCompatImageView) rootView.findViewById(id);
      if (navigationIconImageView == null) {
        break missingId;
      }

      id = R.id.pageImage;
      AppCompatImageView pageImage = (AppCompatImageView) rootView.findViewById(id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      AppCompatTextView pageTitle = (AppCompatTextView) rootView.findViewById(id);
      if (pageTitle == null) {
        break missingId;
      }

      return new ActionBarBinding((AppToolbar) rootView, actionIconImageView, alarmactionbar,
          navigationIconImageView, pageImage, pageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
