/*
 * Binds note_type_row, a layout whose root is a single TextView that also serves as the
 * description field.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.freestylelibre3.app.gb.R;

import java.util.Objects;

public final class NoteTypeRowBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView txtNoteDescription;

  private NoteTypeRowBinding(@NonNull TextView rootView, @NonNull TextView txtNoteDescription) {
    this.rootView = rootView;
    // txtNoteDescription is the same object as rootView.
    this.txtNoteDescription = txtNoteDescription;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteTypeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.note_type_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteTypeRowBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path; a null root fails here with a
    // NullPointerException labeled rootView, and a root that is not a TextView fails on the cast
    // below.
    Objects.requireNonNull(rootView, "rootView");

    TextView txtNoteDescription = (TextView) rootView;

    return new NoteTypeRowBinding((TextView) rootView, txtNoteDescription);
  }
}
