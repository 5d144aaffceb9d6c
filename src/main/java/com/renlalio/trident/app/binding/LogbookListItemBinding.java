/*
 * Gives one logbook list row typed access to its date and date-type labels, note text, note icon
 * views, glucose state view and item view. inflate creates a row from the row layout and passes it
 * to bind. bind resolves ten children by id plus the root itself, and throws a
 * NullPointerException naming the first missing child. The root ConstraintLayout is exposed twice,
 * as logbookListLayout and through getRoot, so callers can use either. A binding returned by bind
 * has no null fields.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.AutoSizeTextView;
import com.renlalio.trident.app.ui.widgets.LogbookItemView;
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout;
import com.renlalio.trident.app.ui.widgets.notes.NoteIconView;
import com.freestylelibre3.app.gb.R;

/**
 * View binding for R.layout.logbook_list_item
 */
public final class LogbookListItemBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout frmIcNoteActionable;

  public final FrameLayout frmNoteIcon;

  public final LinearLayout lnrScanTimeStamp;

  public final GlucoseStateLayout logbookItemGlucoseState;

  public final LogbookItemView logbookItemView;

  /**
   * Refers to the row's root view, the same object getRoot returns, not to a child of it.
   */
  public final ConstraintLayout logbookListLayout;

  public final NoteIconView logbookNotesItem;

  public final ImageView nonactionableIcon;

  public final TextView txtLogbookListDate;

  public final TextView txtLogbookListDateType;

  public final AutoSizeTextView txtLogbookNote;

  private LogbookListItemBinding(ConstraintLayout rootView,
      FrameLayout frmIcNoteActionable, FrameLayout frmNoteIcon,
      LinearLayout lnrScanTimeStamp, GlucoseStateLayout logbookItemGlucoseState,
      LogbookItemView logbookItemView, ConstraintLayout logbookListLayout,
      NoteIconView logbookNotesItem, ImageView nonactionableIcon,
      TextView txtLogbookListDate, TextView txtLogbookListDateType,
      AutoSizeTextView txtLogbookNote) {
    this.rootView = rootView;
    this.frmIcNoteActionable = frmIcNoteActionable;
    this.frmNoteIcon = frmNoteIcon;
    this.lnrScanTimeStamp = lnrScanTimeStamp;
    this.logbookItemGlucoseState = logbookItemGlucoseState;
    this.logbookItemView = logbookItemView;
    this.logbookListLayout = logbookListLayout;
    this.logbookNotesItem = logbookNotesItem;
    this.nonactionableIcon = nonactionableIcon;
    this.txtLogbookListDate = txtLogbookListDate;
    this.txtLogbookListDateType = txtLogbookListDateType;
    this.txtLogbookNote = txtLogbookNote;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView is called on it.
   */
  public static LogbookListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params for
    // the row from the parent's type while leaving the add to the step below.
    View root = inflater.inflate(R.layout.logbook_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LogbookListItemBinding bind(View rootView) {
    // A missing view breaks out with its id, which names it in the error message.
    int id;
    // id is assigned before every break, so it always holds the id of the lookup that failed when
    // control leaves this block.
    missingId: {
      id = R.id.frmIcNoteActionable;
      FrameLayout frmIcNoteActionable = rootView.findViewById(id);
      if (frmIcNoteActionable == null) {
        break missingId;
      }

      id = R.id.frmNoteIcon;
      FrameLayout frmNoteIcon = rootView.findViewById(id);
      if (frmNoteIcon == null) {
        break missingId;
      }

      id = R.id.lnrScanTimeStamp;
      LinearLayout lnrScanTimeStamp = rootView.findViewById(id);
      if (lnrScanTimeStamp == null) {
        break missingId;
      }

      id = R.id.logbook_item_glucose_state;
      GlucoseStateLayout logbookItemGlucoseState = rootView.findViewById(id);
      if (logbookItemGlucoseState == null) {
        break missingId;
      }

      id = R.id.logbook_item_view;
      LogbookItemView logbookItemView = rootView.findViewById(id);
      if (logbookItemView == null) {
        break missingId;
      }

      // The root is reused rather than looked up, so this step cannot break out; a root that is
      // not a ConstraintLayout throws a ClassCastException here, but only after the first five
      // lookups succeed.
      ConstraintLayout logbookListLayout = (ConstraintLayout) rootView;

      id = R.id.logbookNotesItem;
      NoteIconView logbookNotesItem = rootView.findViewById(id);
      if (logbookNotesItem == null) {
        break missingId;
      }

      id = R.id.nonactionable_icon;
      ImageView nonactionableIcon = rootView.findViewById(id);
      if (nonactionableIcon == null) {
        break missingId;
      }

      id = R.id.txtLogbookListDate;
      TextView txtLogbookListDate = rootView.findViewById(id);
      if (txtLogbookListDate == null) {
        break missingId;
      }

      id = R.id.txtLogbookListDateType;
      TextView txtLogbookListDateType = rootView.findViewById(id);
      if (txtLogbookListDateType == null) {
        break missingId;
      }

      id = R.id.txtLogbookNote;
      AutoSizeTextView txtLogbookNote = rootView.findViewById(id);
      if (txtLogbookNote == null) {
        break missingId;
      }

      // The root is cast a second time for the private field; it refers to the same object as
      // logbookListLayout.
      return new LogbookListItemBinding((ConstraintLayout) rootView, frmIcNoteActionable,
          frmNoteIcon, lnrScanTimeStamp, logbookItemGlucoseState, logbookItemView, logbookListLayout,
          logbookNotesItem, nonactionableIcon, txtLogbookListDate, txtLogbookListDateType,
          txtLogbookNote);
    }
    // Only the first failure is reported: if both frmNoteIcon and txtLogbookNote are absent, the
    // loop breaks at frmNoteIcon and the message names that id alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
