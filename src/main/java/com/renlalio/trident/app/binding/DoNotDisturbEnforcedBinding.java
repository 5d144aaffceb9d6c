/*
 * Holds typed references to the views of the fragment_donot_disturb_enforced layout so callers
 * reach them without repeating lookups. A caller either uses inflate, which inflates the layout
 * and hands the new root to bind, or calls bind directly on a root it already has. bind finds each
 * required child by id, wraps the toolbar subtree in its own ToolbarBinding, and throws if any
 * child is absent. Every field is final and set once in the private constructor, so a finished
 * binding never changes.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class DoNotDisturbEnforcedBinding {
  /**
   * Root view passed to bind, cast to ConstraintLayout; callers reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnPhoneSettings;

  @NonNull
  public final ImageView imgTop;

  /**
   * Nested binding built from the view with id toolbar, held instead of that view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtDoNotDisturbEnforcedHeader;

  @NonNull
  public final TextView txtDoNotDisturbEnforcedSubTitle;

  @NonNull
  public final AbbottTextView txtDoNotDisturbEnforcedTitle;

  private DoNotDisturbEnforcedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnPhoneSettings, @NonNull ImageView imgTop,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtDoNotDisturbEnforcedHeader,
      @NonNull TextView txtDoNotDisturbEnforcedSubTitle,
      @NonNull AbbottTextView txtDoNotDisturbEnforcedTitle) {
    this.rootView = rootView;
    this.btnPhoneSettings = btnPhoneSettings;
    this.imgTop = imgTop;
    this.toolbar = toolbar;
    this.txtDoNotDisturbEnforcedHeader = txtDoNotDisturbEnforcedHeader;
    this.txtDoNotDisturbEnforcedSubTitle = txtDoNotDisturbEnforcedSubTitle;
    this.txtDoNotDisturbEnforcedTitle = txtDoNotDisturbEnforcedTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach set to false so parent only supplies layout parameters, then adds the
   * root to parent itself when attachToParent is true; that step needs a non-null parent.
   */
  @NonNull
  public static DoNotDisturbEnforcedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_donot_disturb_enforced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoNotDisturbEnforcedBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it still names the view that was not
    // found, which the error message reports.
    int id;
    // Each failed check breaks out of this labeled block, skipping the constructor and falling
    // through to the throw; lookups run in field order, so only the first missing id is reported.
    missingId: {
      id = R.id.btnPhoneSettings;
      AbbottButtonView btnPhoneSettings = rootView.findViewById(id);
      if (btnPhoneSettings == null) {
        break missingId;
      }

      id = R.id.imgTop;
      ImageView imgTop = rootView.findViewById(id);
      if (imgTop == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind is reached only after the null check above, so it never receives null.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtDoNotDisturbEnforcedHeader;
      AbbottTextView txtDoNotDisturbEnforcedHeader = rootView.findViewById(id);
      if (txtDoNotDisturbEnforcedHeader == null) {
        break missingId;
      }

      id = R.id.txtDoNotDisturbEnforcedSubTitle;
      TextView txtDoNotDisturbEnforcedSubTitle = rootView.findViewById(id);
      if (txtDoNotDisturbEnforcedSubTitle == null) {
        break missingId;
      }

      id = R.id.txtDoNotDisturbEnforcedTitle;
      AbbottTextView txtDoNotDisturbEnforcedTitle = rootView.findViewById(id);
      if (txtDoNotDisturbEnforcedTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root is cast without a check, so a root
      // that is not a ConstraintLayout fails here with ClassCastException.
      return new DoNotDisturbEnforcedBinding((ConstraintLayout) rootView, btnPhoneSettings, imgTop,
          binding_toolbar, txtDoNotDisturbEnforcedHeader, txtDoNotDisturbEnforcedSubTitle,
          txtDoNotDisturbEnforcedTitle);
    }
    // Example: if btnPhoneSettings is found but imgTop is not, id still equals R.id.imgTop, and
    // getResourceName turns it into the full package:id/imgTop name appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
