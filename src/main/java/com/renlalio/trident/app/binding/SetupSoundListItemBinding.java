/*
 * Binds a list item layout, R.layout.setup_sound_list_item, whose ConstraintLayout root holds a
 * single AppCompatRadioButton with id soundRadio. inflate passes the parent for layout params but
 * attaches by hand. If the radio button is absent, bind fails with an error naming soundRadio.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.gb.R;

public final class SetupSoundListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatRadioButton soundRadio;

  private SetupSoundListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatRadioButton soundRadio) {
    this.rootView = rootView;
    this.soundRadio = soundRadio;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupSoundListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it, while attachToRoot false keeps the
    // returned view as the item's own root for bind.
    View root = inflater.inflate(R.layout.setup_sound_list_item, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupSoundListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.soundRadio;
      AppCompatRadioButton soundRadio = rootView.findViewById(id);
      if (soundRadio == null) {
        break missingId;
      }

      // The radio button was found; a root of any type other than ConstraintLayout throws
      // ClassCastException at this cast.
      return new SetupSoundListItemBinding((ConstraintLayout) rootView, soundRadio);
    }
    // Only reachable when soundRadio was not found, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
