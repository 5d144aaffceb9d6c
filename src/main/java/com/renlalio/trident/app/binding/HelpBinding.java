/*
 * Binds the fragment_help layout: a ConstraintLayout root with a RecyclerView and a nested toolbar
 * binding. inflate builds the tree without attaching it, optionally adds it to parent, then calls
 * bind. bind checks the recycler view before the toolbar and throws NullPointerException naming
 * the first ID not found.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre3.app.gb.R;

public final class HelpBinding {

	private final ConstraintLayout rootView;

	public final RecyclerView helpRecyclerView;

	public final ToolbarBinding toolbar;

	private HelpBinding(final ConstraintLayout rootView,
			final RecyclerView helpRecyclerView, final ToolbarBinding toolbar) {
		this.rootView = rootView;
		this.helpRecyclerView = helpRecyclerView;
		this.toolbar = toolbar;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static HelpBinding inflate(final LayoutInflater inflater,
			final ViewGroup parent, final boolean attachToParent) {
		// Only layout parameters come from parent here. It is needed as non-null only when
		// attachToParent is true, for the addView call.
		final View root = inflater.inflate(R.layout.fragment_help, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static HelpBinding bind(final View rootView) {
		// Each required view is looked up in turn; the first missing one is reported by its resource name.
		int id;
		// If helpRecyclerView is null, id still equals R.id.helpRecyclerView when the block is
		// left, so the toolbar is never looked up and its ID never appears in the message.
		missingId: {
			id = R.id.helpRecyclerView;
			final RecyclerView helpRecyclerView = rootView.findViewById(id);
			if (helpRecyclerView == null) {
				break missingId;
			}

			id = R.id.toolbar;
			final View toolbar = rootView.findViewById(id);
			if (toolbar == null) {
				break missingId;
			}
			final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

			// The cast needs the root itself to be a ConstraintLayout; any other root class fails
			// with ClassCastException.
			return new HelpBinding((ConstraintLayout) rootView, helpRecyclerView, binding_toolbar);
		}
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
