/*
 * Holds typed references to the icon and text children of a toolbar view and to the toolbar
 * itself. It offers bind but no inflate, so it works on a toolbar view that already exists; the
 * other bindings call bind on the view they find under R.id.toolbar. bind checks each child id in
 * order, throws a NullPointerException naming the first one missing, and then casts the root to
 * AppToolbar.
 */
package com.renlalio.trident.app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renlalio.trident.app.ui.widgets.AppToolbar;
import com.freestylelibre3.app.gb.R;

public final class ToolbarBinding {
  private final AppToolbar rootView;

  public final AppCompatImageView actionIconImageView;

  public final AppCompatImageView navigationIconImageView;

  public final AppCompatImageView pageImage;

  public final AppCompatTextView pageTitle;

  public final AppCompatTextView skipCreateAnAccountTextView;

  /**
   * Refers to the same object as rootView, since bind passes the root in for both; it is a public
   * handle on the private root.
   */
  public final AppToolbar toolbarLayout;

  private ToolbarBinding(AppToolbar rootView,
      AppCompatImageView actionIconImageView,
      AppCompatImageView navigationIconImageView, AppCompatImageView pageImage,
      AppCompatTextView pageTitle,
      AppCompatTextView skipCreateAnAccountTextView, AppToolbar toolbarLayout) {
    this.rootView = rootView;
    this.actionIconImageView = actionIconImageView;
    this.navigationIconImageView = navigationIconImageView;
    this.pageImage = pageImage;
    this.pageTitle = pageTitle;
    this.skipCreateAnAccountTextView = skipCreateAnAccountTextView;
    this.toolbarLayout = toolbarLayout;
  }

  public AppToolbar getRoot() {
    return rootView;
  }

  /**
   * rootView must itself be an AppToolbar. The children are looked up beneath it, and the cast
   * comes only after all five have been found.
   */
  public static ToolbarBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.actionIconImageView;
      AppCompatImageView actionIconImageView = rootView.findViewById(id);
      if (actionIconImageView == null) {
        break missingId;
      }

      id = R.id.navigationIconImageView;
      AppCompatImageView navigationIconImageView = rootView.findViewById(id);
      if (navigationIconImageView == null) {
        break missingId;
      }

      id = R.id.pageImage;
      AppCompatImageView pageImage = rootView.findViewById(id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      AppCompatTextView pageTitle = rootView.findViewById(id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.skipCreateAnAccountTextView;
      AppCompatTextView skipCreateAnAccountTextView = rootView.findViewById(id);
      if (skipCreateAnAccountTextView == null) {
        break missingId;
      }

      // No id lookup is made for the toolbar itself because the root is the toolbar, so a root of
      // another type fails here with a ClassCastException instead of the missing-view exception.
      AppToolbar toolbarLayout = (AppToolbar) rootView;

      return new ToolbarBinding((AppToolbar) rootView, actionIconImageView, navigationIconImageView,
          pageImage, pageTitle, skipCreateAnAccountTextView, toolbarLayout);
    }
    // id holds the child id that just failed, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
