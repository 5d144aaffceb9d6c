/*
 * Binds the fragment_eventlog layout: a troubleshooting-data button, a RecyclerView for the event
 * list, a text view for the empty-list state and a nested toolbar binding. inflate creates the
 * view tree and passes it to bind; bind resolves each child by id in a fixed order and throws
 * NullPointerException naming the first id it cannot find.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class EventLogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnTroubleshootingData;

  @NonNull
  public final RecyclerView eventLogRecyclerView;

  /**
   * Wraps the view with id toolbar; ToolbarBinding.bind runs only after that view is found.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtEventListEmpty;

  private EventLogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnTroubleshootingData,
      @NonNull RecyclerView eventLogRecyclerView, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtEventListEmpty) {
    this.rootView = rootView;
    this.btnTroubleshootingData = btnTroubleshootingData;
    this.eventLogRecyclerView = eventLogRecyclerView;
    this.toolbar = toolbar;
    this.txtEventListEmpty = txtEventListEmpty;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters without attaching; addView runs only when attachToParent
    // is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_eventlog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventLogBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check leaves id set to the failed lookup and jumps past the return to the
    // throw below.
    missingId: {
      id = R.id.btnTroubleshootingData;
      AbbottButtonView btnTroubleshootingData = rootView.findViewById(id);
      if (btnTroubleshootingData == null) {
        break missingId;
      }

      id = R.id.eventLogRecyclerView;
      RecyclerView eventLogRecyclerView = rootView.findViewById(id);
      if (eventLogRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtEventListEmpty;
      TextView txtEventListEmpty = rootView.findViewById(id);
      if (txtEventListEmpty == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout unchecked, so another root type raises
      // ClassCastException after all four lookups succeed.
      return new EventLogBinding((ConstraintLayout) rootView, btnTroubleshootingData,
          eventLogRecyclerView, binding_toolbar, txtEventListEmpty);
    }
    // Example: if only txtEventListEmpty is absent, id equals R.id.txtEventListEmpty here and its
    // full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
