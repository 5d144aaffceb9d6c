/*
 * Gives typed access to the fragment_send_troubleshooting_data layout: a send button, two text
 * inputs, an included toolbar, a header and a verification container. inflate builds the tree and
 * hands its root to bind. bind finds each required child once and returns a filled, immutable
 * instance, or throws with the name of the first id it cannot find. getRoot returns the
 * ConstraintLayout that was passed to bind.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class SendTroubleshootingDataBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnSendTroubleshootingData;

  @NonNull
  public final EditText edtAccessCode;

  @NonNull
  public final EditText edtCaseNumber;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtShootingDataHeader;

  @NonNull
  public final LinearLayout verificationLayout;

  private SendTroubleshootingDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnSendTroubleshootingData, @NonNull EditText edtAccessCode,
      @NonNull EditText edtCaseNumber, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtShootingDataHeader, @NonNull LinearLayout verificationLayout) {
    this.rootView = rootView;
    this.btnSendTroubleshootingData = btnSendTroubleshootingData;
    this.edtAccessCode = edtAccessCode;
    this.edtCaseNumber = edtCaseNumber;
    this.toolbar = toolbar;
    this.txtShootingDataHeader = txtShootingDataHeader;
    this.verificationLayout = verificationLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendTroubleshootingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root while still taking layout
    // params from parent. Attaching happens separately, so attachToParent true with a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.fragment_send_troubleshooting_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendTroubleshootingDataBinding bind(@NonNull View rootView) {
    // Children are checked in a fixed order and the block exits at the first miss, so the message
    // names only that one; for example, a missing edtAccessCode is reported even if the toolbar is
    // also absent.
    int id;
    // Leaves the block with the id of the first missing view.
    missingId: {
      id = R.id.btnSendTroubleshootingData;
      AbbottButtonView btnSendTroubleshootingData = (AbbottButtonView) rootView.findViewById(id);
      if (btnSendTroubleshootingData == null) {
        break missingId;
      }

      id = R.id.edtAccessCode;
      EditText edtAccessCode = (EditText) rootView.findViewById(id);
      if (edtAccessCode == null) {
        break missingId;
      }

      id = R.id.edtCaseNumber;
      EditText edtCaseNumber = (EditText) rootView.findViewById(id);
      if (edtCaseNumber == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so it gets its own binding, built from the view just
      // found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtShootingDataHeader;
      TextView txtShootingDataHeader = (TextView) rootView.findViewById(id);
      if (txtShootingDataHeader == null) {
        break missingId;
      }

      id = R.id.verificationLayout;
      LinearLayout verificationLayout = (LinearLayout) rootView.findViewById(id);
      if (verificationLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child has been found, so a root of
      // the wrong type throws ClassCastException here and not earlier.
      return new SendTroubleshootingDataBinding((ConstraintLayout) rootView,
          btnSendTroubleshootingData, edtAccessCode, edtCaseNumber, binding_toolbar,
          txtShootingDataHeader, verificationLayout);
    }
    // getResourceName turns the id of the failed lookup into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
