/*
 * Binds a logbook time-zone change row. inflate builds it from its layout, and bind resolves the
 * message text and clock icon beneath a LinearLayout root. The root is also exposed as
 * timezoneListItem, and a missing child causes a NullPointerException naming that child.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.freestylelibre3.app.gb.R;

/**
 * View binding for R.layout.logbook_tzchange_item
 */
public final class LogbookTzChangeItemBinding {
  private final LinearLayout rootView;

  public final LinearLayout timezoneListItem;

  public final TextView tzChangeMessage;

  public final AbbottImageView tzClockIcon;

  private LogbookTzChangeItemBinding(LinearLayout rootView,
      LinearLayout timezoneListItem, TextView tzChangeMessage,
      AbbottImageView tzClockIcon) {
    this.rootView = rootView;
    this.timezoneListItem = timezoneListItem;
    this.tzChangeMessage = tzChangeMessage;
    this.tzClockIcon = tzClockIcon;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LogbookTzChangeItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater pick layout params for the row; attachment happens
    // explicitly below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.logbook_tzchange_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LogbookTzChangeItemBinding bind(View rootView) {
    // A missing view breaks out with its id, which names it in the error message.
    int id;
    missingId: {
      // The root is cast first, so a root that is not a LinearLayout fails with a
      // ClassCastException before either lookup.
      LinearLayout timezoneListItem = (LinearLayout) rootView;

      id = R.id.tz_change_message;
      TextView tzChangeMessage = rootView.findViewById(id);
      if (tzChangeMessage == null) {
        break missingId;
      }

      id = R.id.tz_clock_icon;
      AbbottImageView tzClockIcon = rootView.findViewById(id);
      if (tzClockIcon == null) {
        break missingId;
      }

      return new LogbookTzChangeItemBinding((LinearLayout) rootView, timezoneListItem,
          tzChangeMessage, tzClockIcon);
    }
    // For example, if only the clock icon is missing, the message lookup succeeds, id then holds
    // tz_clock_icon, and that resource name ends the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
