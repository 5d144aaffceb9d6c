/*
 * Collects typed references to the images, titles, descriptions, button and sign-in text of the
 * create-an-account screen. inflate builds R.layout.fragment_create_an_account and delegates to
 * bind. bind checks all fourteen required IDs before constructing anything, so a returned instance
 * never holds a null field. The toolbar view is the one entry that is stored as a nested
 * ToolbarBinding instead of as the view itself.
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
import com.freestylelibre3.app.gb.R;

public final class CreateAnAccountBinding {
  /**
   * Returned by getRoot. The cast in bind fixes its type as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountShieldImage;

  @NonNull
  public final TextView backUpYourDataDescription;

  @NonNull
  public final TextView backUpYourDataTitle;

  @NonNull
  public final ImageView backupDataImage;

  /**
   * findViewById is generic, so the declared type here decides the cast at assignment. A view of
   * another class carrying this ID fails with ClassCastException, not with the missing-view
   * message.
   */
  @NonNull
  public final AbbottButtonView btnCreateAnAccount;

  @NonNull
  public final ImageView careTeamImage;

  @NonNull
  public final TextView connectToYourCareTeamDescription;

  @NonNull
  public final TextView connectToYourCareTeamTitle;

  @NonNull
  public final TextView createAnAccountTitle;

  @NonNull
  public final TextView discoverTrendsAndPatternsDescription;

  @NonNull
  public final TextView discoverTrendsAndPatternsTitle;

  @NonNull
  public final ImageView lvIconImage;

  @NonNull
  public final TextView signIn;

  /**
   * Wraps the toolbar view, so callers reach the toolbar's children through toolbar rather than
   * through this class.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private CreateAnAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountShieldImage, @NonNull TextView backUpYourDataDescription,
      @NonNull TextView backUpYourDataTitle, @NonNull ImageView backupDataImage,
      @NonNull AbbottButtonView btnCreateAnAccount, @NonNull ImageView careTeamImage,
      @NonNull TextView connectToYourCareTeamDescription,
      @NonNull TextView connectToYourCareTeamTitle, @NonNull TextView createAnAccountTitle,
      @NonNull TextView discoverTrendsAndPatternsDescription,
      @NonNull TextView discoverTrendsAndPatternsTitle, @NonNull ImageView lvIconImage,
      @NonNull TextView signIn, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.accountShieldImage = accountShieldImage;
    this.backUpYourDataDescription = backUpYourDataDescription;
    this.backUpYourDataTitle = backUpYourDataTitle;
    this.backupDataImage = backupDataImage;
    this.btnCreateAnAccount = btnCreateAnAccount;
    this.careTeamImage = careTeamImage;
    this.connectToYourCareTeamDescription = connectToYourCareTeamDescription;
    this.connectToYourCareTeamTitle = connectToYourCareTeamTitle;
    this.createAnAccountTitle = createAnAccountTitle;
    this.discoverTrendsAndPatternsDescription = discoverTrendsAndPatternsDescription;
    this.discoverTrendsAndPatternsTitle = discoverTrendsAndPatternsTitle;
    this.lvIconImage = lvIconImage;
    this.signIn = signIn;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateAnAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides LayoutParams during inflation. Attaching happens afterwards, and
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_create_an_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateAnAccountBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups follow the field order. When several views are missing, only the earliest in this
      // sequence is reported, for example accountShieldImage ahead of signIn.
      id = R.id.accountShieldImage;
      ImageView accountShieldImage = rootView.findViewById(id);
      if (accountShieldImage == null) {
        break missingId;
      }

      id = R.id.backUpYourDataDescription;
      TextView backUpYourDataDescription = rootView.findViewById(id);
      if (backUpYourDataDescription == null) {
        break missingId;
      }

      id = R.id.backUpYourDataTitle;
      TextView backUpYourDataTitle = rootView.findViewById(id);
      if (backUpYourDataTitle == null) {
        break missingId;
      }

      id = R.id.backupDataImage;
      ImageView backupDataImage = rootView.findViewById(id);
      if (backupDataImage == null) {
        break missingId;
      }

      id = R.id.btnCreateAnAccount;
      AbbottButtonView btnCreateAnAccount = rootView.findViewById(id);
      if (btnCreateAnAccount == null) {
        break missingId;
      }

      id = R.id.careTeamImage;
      ImageView careTeamImage = rootView.findViewById(id);
      if (careTeamImage == null) {
        break missingId;
      }

      id = R.id.connectToYourCareTeamDescription;
      TextView connectToYourCareTeamDescription = rootView.findViewById(id);
      if (connectToYourCareTeamDescription == null) {
        break missingId;
      }

      id = R.id.connectToYourCareTeamTitle;
      TextView connectToYourCareTeamTitle = rootView.findViewById(id);
      if (connectToYourCareTeamTitle == null) {
        break missingId;
      }

      id = R.id.createAnAccountTitle;
      TextView createAnAccountTitle = rootView.findViewById(id);
      if (createAnAccountTitle == null) {
        break missingId;
      }

      id = R.id.discoverTrendsAndPatternsDescription;
      TextView discoverTrendsAndPatternsDescription = rootView.findViewById(id);
      if (discoverTrendsAndPatternsDescription == null) {
        break missingId;
      }

      id = R.id.discoverTrendsAndPatternsTitle;
      TextView discoverTrendsAndPatternsTitle = rootView.findViewById(id);
      if (discoverTrendsAndPatternsTitle == null) {
        break missingId;
      }

      id = R.id.lvIconImage;
      ImageView lvIconImage = rootView.findViewById(id);
      if (lvIconImage == null) {
        break missingId;
      }

      id = R.id.signIn;
      TextView signIn = rootView.findViewById(id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up last. ToolbarBinding.bind therefore runs only once the thirteen other views have
      // been found.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast only here, after all lookups. A non-ConstraintLayout root passes the ID
      // checks and then throws ClassCastException.
      return new CreateAnAccountBinding((ConstraintLayout) rootView, accountShieldImage,
          backUpYourDataDescription, backUpYourDataTitle, backupDataImage, btnCreateAnAccount,
          careTeamImage, connectToYourCareTeamDescription, connectToYourCareTeamTitle,
          createAnAccountTitle, discoverTrendsAndPatternsDescription, discoverTrendsAndPatternsTitle,
          lvIconImage, signIn, binding_toolbar);
    }
    // Reached only through a break. id holds the failed ID, which getResourceName turns into a
    // readable package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
