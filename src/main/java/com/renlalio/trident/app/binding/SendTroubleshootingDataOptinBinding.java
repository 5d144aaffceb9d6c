/*
 * Binds the troubleshooting-data opt-in layout, R.layout.fragment_sendtroubleshootingdataoptin. It
 * holds three buttons, a ConstraintLayout with id layoutViewPrivacyNotice, two text views and the
 * toolbar. inflate creates the tree, and bind finds each view by id in a fixed order, wrapping the
 * toolbar in a ToolbarBinding. Only when all views are found does the private constructor store
 * them; otherwise the first missing id is reported in the thrown error.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class SendTroubleshootingDataOptinBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnAccept;

  @NonNull
  public final AbbottButtonView btnDecline;

  @NonNull
  public final AbbottButtonView btnViewPrivacyNotice;

  /**
   * A ConstraintLayout inside the tree, separate from rootView even though both share the type.
   */
  @NonNull
  public final ConstraintLayout layoutViewPrivacyNotice;

  @NonNull
  public final TextView logUploadOptInConfirmTextView;

  /**
   * Nested binding for the toolbar view, created by ToolbarBinding.bind during bind.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtShootingDataHeader;

  private SendTroubleshootingDataOptinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnAccept, @NonNull AbbottButtonView btnDecline,
      @NonNull AbbottButtonView btnViewPrivacyNotice,
      @NonNull ConstraintLayout layoutViewPrivacyNotice,
      @NonNull TextView logUploadOptInConfirmTextView, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtShootingDataHeader) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.btnViewPrivacyNotice = btnViewPrivacyNotice;
    this.layoutViewPrivacyNotice = layoutViewPrivacyNotice;
    this.logUploadOptInConfirmTextView = logUploadOptInConfirmTextView;
    this.toolbar = toolbar;
    this.txtShootingDataHeader = txtShootingDataHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendTroubleshootingDataOptinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's root, not the parent, comes back and can be
    // searched by bind.
    View root = inflater.inflate(R.layout.fragment_sendtroubleshootingdataoptin, parent, false);
    // Manual attach; this requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendTroubleshootingDataOptinBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnAccept;
      AbbottButtonView btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      AbbottButtonView btnDecline = rootView.findViewById(id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.btnViewPrivacyNotice;
      AbbottButtonView btnViewPrivacyNotice = rootView.findViewById(id);
      if (btnViewPrivacyNotice == null) {
        break missingId;
      }

      id = R.id.layoutViewPrivacyNotice;
      // findViewById walks the whole subtree, so nested containers are found the same way as leaf
      // views.
      ConstraintLayout layoutViewPrivacyNotice = rootView.findViewById(id);
      if (layoutViewPrivacyNotice == null) {
        break missingId;
      }

      id = R.id.logUploadOptInConfirmTextView;
      TextView logUploadOptInConfirmTextView = rootView.findViewById(id);
      if (logUploadOptInConfirmTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is found as a plain View and converted here before the header text is looked
      // up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtShootingDataHeader;
      TextView txtShootingDataHeader = rootView.findViewById(id);
      if (txtShootingDataHeader == null) {
        break missingId;
      }

      // All seven lookups succeeded; the root must be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new SendTroubleshootingDataOptinBinding((ConstraintLayout) rootView, btnAccept,
          btnDecline, btnViewPrivacyNotice, layoutViewPrivacyNotice, logUploadOptInConfirmTextView,
          binding_toolbar, txtShootingDataHeader);
    }
    // If btnAccept is missing, the block is left at its first step with id still R.id.btnAccept,
    // so none of the later views are checked and the message names btnAccept.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
