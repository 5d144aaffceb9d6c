/*
 * Binds the views of the glucose tutorial screen to typed fields: a next button, a background
 * image, a title and a header text, and a nested toolbar binding. Callers either use inflate,
 * which builds the layout and calls bind, or call bind on a view they already hold. Both paths end
 * in the private constructor, so every field is set and non-null. A view that cannot be found
 * stops bind with a NullPointerException carrying the view's resource name.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class MyGlucoseTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final AbbottImageView imgMyGlucoseBg;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtBGGlucoseTitle;

  @NonNull
  public final AbbottTextView txtGlucoseTutorialHeader;

  /**
   * Parameters follow the same order as the fields. The two text views share a type, so swapping
   * them in the call from bind would compile but bind the title and header the wrong way round.
   */
  private MyGlucoseTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull AbbottImageView imgMyGlucoseBg,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtBGGlucoseTitle,
      @NonNull AbbottTextView txtGlucoseTutorialHeader) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgMyGlucoseBg = imgMyGlucoseBg;
    this.toolbar = toolbar;
    this.txtBGGlucoseTitle = txtBGGlucoseTitle;
    this.txtGlucoseTutorialHeader = txtGlucoseTutorialHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyGlucoseTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach, so the parent only supplies layout parameters. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_my_glucose_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyGlucoseTutorialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // id is set before each lookup and left unchanged on a null result, so the error below names
    // the first missing view in the order button, image, toolbar, title, header.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = (AbbottButtonView) rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgMyGlucoseBg;
      AbbottImageView imgMyGlucoseBg = (AbbottImageView) rootView.findViewById(id);
      if (imgMyGlucoseBg == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is bound as soon as it is found, before the title and header are checked. If
      // either of those is missing, this binding is discarded when bind throws.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtBGGlucoseTitle;
      AbbottTextView txtBGGlucoseTitle = (AbbottTextView) rootView.findViewById(id);
      if (txtBGGlucoseTitle == null) {
        break missingId;
      }

      id = R.id.txtGlucoseTutorialHeader;
      AbbottTextView txtGlucoseTutorialHeader = (AbbottTextView) rootView.findViewById(id);
      if (txtGlucoseTutorialHeader == null) {
        break missingId;
      }

      // The root is cast only here. A root that is not a ConstraintLayout fails with
      // ClassCastException even though every lookup succeeded.
      return new MyGlucoseTutorialBinding((ConstraintLayout) rootView, btnNext, imgMyGlucoseBg,
          binding_toolbar, txtBGGlucoseTitle, txtGlucoseTutorialHeader);
    }
    // If the header alone is missing, id holds R.id.txtGlucoseTutorialHeader, and the message ends
    // in "<package>:id/txtGlucoseTutorialHeader".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
