/*
 * Gives typed, fixed references to the required views of one screen layout. inflate builds the
 * view tree from the layout resource and passes its root to bind. bind looks up every view by id,
 * hands the two included sub-layouts to their own binding classes, and then builds the object. If
 * any view is absent, bind throws, so no returned instance holds a null field.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class FragmentBgGlucoseTutorialBinding {
  /**
   * Reached only through getRoot. bind casts the root it receives to this type, so the layout's
   * top element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final GlucoseRangeBinding glucoseTutorial;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtBGGlucoseTutorialHeader;

  @NonNull
  public final AbbottTextView txtGlucoseBGTutorial;

  private FragmentBgGlucoseTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull GlucoseRangeBinding glucoseTutorial,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtBGGlucoseTutorialHeader,
      @NonNull AbbottTextView txtGlucoseBGTutorial) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.glucoseTutorial = glucoseTutorial;
    this.toolbar = toolbar;
    this.txtBGGlucoseTutorialHeader = txtBGGlucoseTutorialHeader;
    this.txtGlucoseBGTutorial = txtGlucoseBGTutorial;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBgGlucoseTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which is
    // what bind needs. parent still supplies the layout parameters, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_bg_glucose_tutorial, parent, false);
    if (attachToParent) {
      // Passing true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBgGlucoseTutorialBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // Lookups run in a fixed order, and the first miss breaks out of the block. If btnNext and
    // toolbar are both absent, the message names only btnNext.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.glucoseTutorial;
      View glucoseTutorial = rootView.findViewById(id);
      if (glucoseTutorial == null) {
        break missingId;
      }
      // Only the presence of the included view is checked here; its inner views are resolved by
      // GlucoseRangeBinding.bind before the later lookups run.
      GlucoseRangeBinding binding_glucoseTutorial = GlucoseRangeBinding.bind(glucoseTutorial);

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtBGGlucoseTutorialHeader;
      AbbottTextView txtBGGlucoseTutorialHeader = rootView.findViewById(id);
      if (txtBGGlucoseTutorialHeader == null) {
        break missingId;
      }

      id = R.id.txtGlucoseBGTutorial;
      AbbottTextView txtGlucoseBGTutorial = rootView.findViewById(id);
      if (txtGlucoseBGTutorial == null) {
        break missingId;
      }

      return new FragmentBgGlucoseTutorialBinding((ConstraintLayout) rootView, btnNext,
          binding_glucoseTutorial, binding_toolbar, txtBGGlucoseTutorialHeader,
          txtGlucoseBGTutorial);
    }
    // Runs only after a break. getResourceName turns the failed numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
