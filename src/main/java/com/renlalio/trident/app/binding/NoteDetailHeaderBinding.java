/*
 * Binds a note detail header whose root ConstraintLayout holds an auto-sizing text view plus
 * separate date and time text views. bind casts the root first, then finds the three children by
 * id, throwing NullPointerException with the resource name of the first one absent. There is no
 * inflate or getRoot, so callers supply an inflated root and reach it through
 * noteDetailHeaderContainer.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.AutoSizeTextView;
import com.freestylelibre3.app.gb.R;

public final class NoteDetailHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; the constructor receives the cast root for both.
   */
  @NonNull
  public final ConstraintLayout noteDetailHeaderContainer;

  @NonNull
  public final AutoSizeTextView txtAutoSize;

  @NonNull
  public final TextView txtNoteDate;

  @NonNull
  public final TextView txtNoteTime;

  private NoteDetailHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout noteDetailHeaderContainer, @NonNull AutoSizeTextView txtAutoSize,
      @NonNull TextView txtNoteDate, @NonNull TextView txtNoteTime) {
    this.rootView = rootView;
    this.noteDetailHeaderContainer = noteDetailHeaderContainer;
    this.txtAutoSize = txtAutoSize;
    this.txtNoteDate = txtNoteDate;
    this.txtNoteTime = txtNoteTime;
  }

  @NonNull
  public static NoteDetailHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup and never sets id, so a root of the wrong type throws
      // ClassCastException even when every child exists.
      ConstraintLayout noteDetailHeaderContainer = (ConstraintLayout) rootView;

      id = R.id.txtAutoSize;
      AutoSizeTextView txtAutoSize = rootView.findViewById(id);
      if (txtAutoSize == null) {
        break missingId;
      }

      id = R.id.txtNoteDate;
      TextView txtNoteDate = rootView.findViewById(id);
      if (txtNoteDate == null) {
        break missingId;
      }

      id = R.id.txtNoteTime;
      TextView txtNoteTime = rootView.findViewById(id);
      if (txtNoteTime == null) {
        break missingId;
      }

      return new NoteDetailHeaderBinding(noteDetailHeaderContainer, noteDetailHeaderContainer,
          txtAutoSize, txtNoteDate, txtNoteTime);
    }
    // id is one of the three text view ids here, since only those lookups can break out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
