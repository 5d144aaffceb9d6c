/*
 * Gives typed, fixed references to the required views of a screen layout with two radio buttons, a
 * radio group, a seek bar, three text views, a save button and an included toolbar. inflate builds
 * the tree and passes its root to bind. bind looks up the nine entries by id in a fixed order,
 * wraps the toolbar in its own binding, and then builds the object. A missing view makes bind
 * throw, so a returned instance never holds a null field.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class FragmentCarbohydratesUnitsSettingsBinding {
  /**
   * Reached only through getRoot. bind casts its argument to this type, so a layout whose top
   * element is another type fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnSaveCarbohydrates;

  @NonNull
  public final RadioButton grams;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final SeekBar servingSizeBar;

  @NonNull
  public final RadioButton servings;

  /**
   * Holds the binding of the included toolbar layout, not the toolbar view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView txtServingSize;

  @NonNull
  public final TextView txtServingSizeMessage;

  private FragmentCarbohydratesUnitsSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnSaveCarbohydrates, @NonNull RadioButton grams,
      @NonNull RadioGroup radioGroup, @NonNull SeekBar servingSizeBar,
      @NonNull RadioButton servings, @NonNull ToolbarBinding toolbar, @NonNull TextView topText,
      @NonNull TextView txtServingSize, @NonNull TextView txtServingSizeMessage) {
    this.rootView = rootView;
    this.btnSaveCarbohydrates = btnSaveCarbohydrates;
    this.grams = grams;
    this.radioGroup = radioGroup;
    this.servingSizeBar = servingSizeBar;
    this.servings = servings;
    this.toolbar = toolbar;
    this.topText = topText;
    this.txtServingSize = txtServingSize;
    this.txtServingSizeMessage = txtServingSizeMessage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarbohydratesUnitsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's root, not parent, as bind
    // requires. parent still shapes the layout parameters when it is given.
    View root = inflater.inflate(R.layout.fragment_carbohydrates_units_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; with null, this line throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarbohydratesUnitsSettingsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // The first failed lookup leaves the block with id still set to that view, and all later
    // lookups are skipped. If grams and topText are both absent, only grams is named.
    missingId: {
      id = R.id.btnSaveCarbohydrates;
      AbbottButtonView btnSaveCarbohydrates = rootView.findViewById(id);
      if (btnSaveCarbohydrates == null) {
        break missingId;
      }

      id = R.id.grams;
      // findViewById searches the whole subtree under the root, so the buttons are found whether
      // or not they sit inside radioGroup.
      RadioButton grams = rootView.findViewById(id);
      if (grams == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = rootView.findViewById(id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.servingSizeBar;
      SeekBar servingSizeBar = rootView.findViewById(id);
      if (servingSizeBar == null) {
        break missingId;
      }

      id = R.id.servings;
      RadioButton servings = rootView.findViewById(id);
      if (servings == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Only the presence of the toolbar view is checked; its inner views are resolved by
      // ToolbarBinding.bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.txtServingSize;
      TextView txtServingSize = rootView.findViewById(id);
      if (txtServingSize == null) {
        break missingId;
      }

      id = R.id.txtServingSizeMessage;
      TextView txtServingSizeMessage = rootView.findViewById(id);
      if (txtServingSizeMessage == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed.
      return new FragmentCarbohydratesUnitsSettingsBinding((ConstraintLayout) rootView,
          btnSaveCarbohydrates, grams, radioGroup, servingSizeBar, servings, binding_toolbar,
          topText, txtServingSize, txtServingSizeMessage);
    }
    // getResourceName turns the failed numeric id into its full resource name, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
