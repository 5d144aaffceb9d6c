/*
 * Binds the OS-compatibility screen: an image, two explanatory texts, a next button, a guide link
 * text, a progress bar and a nested toolbar. inflate creates R.layout.fragment_os_compatibility
 * and calls bind. bind resolves each ID in sequence, throwing on the first missing one. One field,
 * osCompatibilityFragmentConstraintLayout, is the root itself rather than a looked-up child.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class OsCompatibilityBinding {
  /**
   * Returned by getRoot. It is the same object as osCompatibilityFragmentConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNextOSCompatibility;

  @NonNull
  public final AbbottTextView btnOpenDetailCompatibilityGuide;

  @NonNull
  public final AbbottImageView imageCompatibility;

  /**
   * Holds the root view cast to ConstraintLayout. It needs no lookup and can never be reported as
   * missing.
   */
  @NonNull
  public final ConstraintLayout osCompatibilityFragmentConstraintLayout;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtCompatibilityGoodBad;

  @NonNull
  public final AbbottTextView txtCompatibilityRemember;

  private OsCompatibilityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNextOSCompatibility,
      @NonNull AbbottTextView btnOpenDetailCompatibilityGuide,
      @NonNull AbbottImageView imageCompatibility,
      @NonNull ConstraintLayout osCompatibilityFragmentConstraintLayout,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull ToolbarBinding toolbar,
      @NonNull AbbottTextView txtCompatibilityGoodBad,
      @NonNull AbbottTextView txtCompatibilityRemember) {
    this.rootView = rootView;
    this.btnNextOSCompatibility = btnNextOSCompatibility;
    this.btnOpenDetailCompatibilityGuide = btnOpenDetailCompatibilityGuide;
    this.imageCompatibility = imageCompatibility;
    this.osCompatibilityFragmentConstraintLayout = osCompatibilityFragmentConstraintLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtCompatibilityGoodBad = txtCompatibilityGoodBad;
    this.txtCompatibilityRemember = txtCompatibilityRemember;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OsCompatibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only. The explicit addView runs when attachToParent is true
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_os_compatibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OsCompatibilityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnNextOSCompatibility;
      AbbottButtonView btnNextOSCompatibility = rootView.findViewById(id);
      if (btnNextOSCompatibility == null) {
        break missingId;
      }

      id = R.id.btnOpenDetailCompatibilityGuide;
      AbbottTextView btnOpenDetailCompatibilityGuide = rootView.findViewById(id);
      if (btnOpenDetailCompatibilityGuide == null) {
        break missingId;
      }

      // Resource IDs here use underscores, for example image_compatibility, while the fields use
      // camelCase. Renaming an ID in the layout means changing the R.id reference here.
      id = R.id.image_compatibility;
      AbbottImageView imageCompatibility = rootView.findViewById(id);
      if (imageCompatibility == null) {
        break missingId;
      }

      // This cast happens between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException before progressBar and the later views are even checked.
      ConstraintLayout osCompatibilityFragmentConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Built before the two compatibility texts are checked, so a failure inside
      // ToolbarBinding.bind is raised ahead of them.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txt_compatibility_good_bad;
      AbbottTextView txtCompatibilityGoodBad = rootView.findViewById(id);
      if (txtCompatibilityGoodBad == null) {
        break missingId;
      }

      id = R.id.txt_compatibility_remember;
      AbbottTextView txtCompatibilityRemember = rootView.findViewById(id);
      if (txtCompatibilityRemember == null) {
        break missingId;
      }

      // The root is passed twice: once as rootView and once as
      // osCompatibilityFragmentConstraintLayout.
      return new OsCompatibilityBinding((ConstraintLayout) rootView, btnNextOSCompatibility,
          btnOpenDetailCompatibilityGuide, imageCompatibility,
          osCompatibilityFragmentConstraintLayout, progressBar, binding_toolbar,
          txtCompatibilityGoodBad, txtCompatibilityRemember);
    }
    // Only the lookups that break out of the block reach here. id names the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
