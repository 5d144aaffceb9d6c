/*
 * Binds fragment_reminders: a reminder list, an add button, headers for alarms and timers, a
 * countdown text, three spacer views, a toolbar and two timer sections. The toolbar and both timer
 * sections are held as nested bindings built from their container views, so callers reach their
 * inner views through ToolbarBinding and ReminderTimerBinding. inflate inflates the layout and
 * delegates to bind, which runs eleven lookups in a fixed order and throws on the first missing
 * id.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.trident.app.ui.widgets.CountDownTextView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class RemindersBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View alarmSpaceBar;

  @NonNull
  public final AbbottButtonView btnAddReminder;

  /**
   * Same object as rootView, taken from a cast of the root rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout fragmentRemindersConstraintLayout;

  /**
   * hotColdReminderTimerLayout and reminderTimerLayout share the ReminderTimerBinding type but
   * wrap two different views, found under ids hot_cold_reminderTimerLayout and
   * reminderTimerLayout.
   */
  @NonNull
  public final ReminderTimerBinding hotColdReminderTimerLayout;

  @NonNull
  public final RecyclerView reminderList;

  @NonNull
  public final View reminderSpaceBar;

  @NonNull
  public final ReminderTimerBinding reminderTimerLayout;

  @NonNull
  public final View timerSpaceBar;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtAlarmHeader;

  @NonNull
  public final CountDownTextView txtNextReminder;

  @NonNull
  public final AbbottTextView txtTimerHeader;

  private RemindersBinding(@NonNull ConstraintLayout rootView, @NonNull View alarmSpaceBar,
      @NonNull AbbottButtonView btnAddReminder,
      @NonNull ConstraintLayout fragmentRemindersConstraintLayout,
      @NonNull ReminderTimerBinding hotColdReminderTimerLayout,
      @NonNull RecyclerView reminderList, @NonNull View reminderSpaceBar,
      @NonNull ReminderTimerBinding reminderTimerLayout, @NonNull View timerSpaceBar,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtAlarmHeader,
      @NonNull CountDownTextView txtNextReminder, @NonNull AbbottTextView txtTimerHeader) {
    this.rootView = rootView;
    this.alarmSpaceBar = alarmSpaceBar;
    this.btnAddReminder = btnAddReminder;
    this.fragmentRemindersConstraintLayout = fragmentRemindersConstraintLayout;
    this.hotColdReminderTimerLayout = hotColdReminderTimerLayout;
    this.reminderList = reminderList;
    this.reminderSpaceBar = reminderSpaceBar;
    this.reminderTimerLayout = reminderTimerLayout;
    this.timerSpaceBar = timerSpaceBar;
    this.toolbar = toolbar;
    this.txtAlarmHeader = txtAlarmHeader;
    this.txtNextReminder = txtNextReminder;
    this.txtTimerHeader = txtTimerHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemindersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only provides layout parameters; addView attaches it when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_reminders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemindersBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks here with id left at that lookup, skipping the constructor and
    // reaching the throw.
    missingId: {
      id = R.id.alarmSpaceBar;
      View alarmSpaceBar = rootView.findViewById(id);
      if (alarmSpaceBar == null) {
        break missingId;
      }

      id = R.id.btnAddReminder;
      AbbottButtonView btnAddReminder = rootView.findViewById(id);
      if (btnAddReminder == null) {
        break missingId;
      }

      // This cast sits between lookups and does not touch id; a root that is not a
      // ConstraintLayout fails here with ClassCastException, not with the missing-view message.
      ConstraintLayout fragmentRemindersConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.hot_cold_reminderTimerLayout;
      View hotColdReminderTimerLayout = rootView.findViewById(id);
      if (hotColdReminderTimerLayout == null) {
        break missingId;
      }
      // ReminderTimerBinding.bind runs only on a view already found; the layout id is snake case
      // while the field name is camel case.
      ReminderTimerBinding binding_hotColdReminderTimerLayout = ReminderTimerBinding.bind(hotColdReminderTimerLayout);

      id = R.id.reminderList;
      RecyclerView reminderList = rootView.findViewById(id);
      if (reminderList == null) {
        break missingId;
      }

      id = R.id.reminderSpaceBar;
      View reminderSpaceBar = rootView.findViewById(id);
      if (reminderSpaceBar == null) {
        break missingId;
      }

      id = R.id.reminderTimerLayout;
      View reminderTimerLayout = rootView.findViewById(id);
      if (reminderTimerLayout == null) {
        break missingId;
      }
      // Second timer section, bound the same way from its own container view.
      ReminderTimerBinding binding_reminderTimerLayout = ReminderTimerBinding.bind(reminderTimerLayout);

      id = R.id.timerSpaceBar;
      View timerSpaceBar = rootView.findViewById(id);
      if (timerSpaceBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Toolbar binding is created only after its container passes the null check.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAlarmHeader;
      AbbottTextView txtAlarmHeader = rootView.findViewById(id);
      if (txtAlarmHeader == null) {
        break missingId;
      }

      id = R.id.txtNextReminder;
      CountDownTextView txtNextReminder = rootView.findViewById(id);
      if (txtNextReminder == null) {
        break missingId;
      }

      id = R.id.txtTimerHeader;
      AbbottTextView txtTimerHeader = rootView.findViewById(id);
      if (txtTimerHeader == null) {
        break missingId;
      }

      // Reached once all eleven lookups succeed; the root is passed twice, as rootView and as
      // fragmentRemindersConstraintLayout.
      return new RemindersBinding((ConstraintLayout) rootView, alarmSpaceBar, btnAddReminder,
          fragmentRemindersConstraintLayout, binding_hotColdReminderTimerLayout, reminderList,
          reminderSpaceBar, binding_reminderTimerLayout, timerSpaceBar, binding_toolbar,
          txtAlarmHeader, txtNextReminder, txtTimerHeader);
    }
    // Example: with alarmSpaceBar and btnAddReminder present but hot_cold_reminderTimerLayout
    // missing, id equals R.id.hot_cold_reminderTimerLayout and the message ends with that entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
