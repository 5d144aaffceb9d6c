/*
 * Binds the fragment_signout layout: a button, a progress bar, a nested toolbar binding and three
 * text views, all under a ConstraintLayout root. inflate inflates without attaching, adds the root
 * to parent only when attachToParent is true, and then calls bind. bind checks each view in a
 * fixed order and constructs the binding only if all are found; otherwise it throws
 * NullPointerException with the resource name of the first missing one.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class SignOutBinding {

	/**
	 * Set from the cast in bind, so the root must be a ConstraintLayout.
	 */
	private final ConstraintLayout rootView;

	public final AbbottButtonView btnSignOut;

	public final ContentLoadingProgressBar progressBar;

	public final ToolbarBinding toolbar;

	public final TextView txtSignOutBottomContent;

	public final TextView txtSignOutHeader;

	public final TextView txtSignOutTopHeader;

	private SignOutBinding(final ConstraintLayout rootView,
			final AbbottButtonView btnSignOut,
			final ContentLoadingProgressBar progressBar,
			final ToolbarBinding toolbar, final TextView txtSignOutBottomContent,
			final TextView txtSignOutHeader, final TextView txtSignOutTopHeader) {
		this.rootView = rootView;
		this.btnSignOut = btnSignOut;
		this.progressBar = progressBar;
		this.toolbar = toolbar;
		this.txtSignOutBottomContent = txtSignOutBottomContent;
		this.txtSignOutHeader = txtSignOutHeader;
		this.txtSignOutTopHeader = txtSignOutTopHeader;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static SignOutBinding inflate(final LayoutInflater inflater,
			final ViewGroup parent, final boolean attachToParent) {
		// attachToRoot is false, so this call returns the inflated root rather than parent. The
		// optional addView that follows then attaches exactly that view.
		final View root = inflater.inflate(R.layout.fragment_signout, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static SignOutBinding bind(final View rootView) {
		// Each required view is looked up in turn; the first missing one is reported by its resource name.
		int id;
		// Example: if btnSignOut is found but progressBar is not, id equals R.id.progressBar at
		// the break, and the toolbar and text views are never looked up.
		missingId: {
			id = R.id.btnSignOut;
			final AbbottButtonView btnSignOut = rootView.findViewById(id);
			if (btnSignOut == null) {
				break missingId;
			}

			id = R.id.progressBar;
			final ContentLoadingProgressBar progressBar = rootView.findViewById(id);
			if (progressBar == null) {
				break missingId;
			}

			id = R.id.toolbar;
			final View toolbar = rootView.findViewById(id);
			if (toolbar == null) {
				break missingId;
			}
			// The toolbar subtree is bound ahead of the three text-view lookups, so an exception
			// from ToolbarBinding.bind surfaces before any of them is checked.
			final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

			id = R.id.txtSignOutBottomContent;
			final TextView txtSignOutBottomContent = rootView.findViewById(id);
			if (txtSignOutBottomContent == null) {
				break missingId;
			}

			id = R.id.txtSignOutHeader;
			final TextView txtSignOutHeader = rootView.findViewById(id);
			if (txtSignOutHeader == null) {
				break missingId;
			}

			id = R.id.txtSignOutTopHeader;
			final TextView txtSignOutTopHeader = rootView.findViewById(id);
			if (txtSignOutTopHeader == null) {
				break missingId;
			}

			// The three text views share a type, so their argument order must match the
			// constructor's parameters or the fields would point at the wrong views without a
			// compile error.
			return new SignOutBinding((ConstraintLayout) rootView, btnSignOut, progressBar,
					binding_toolbar, txtSignOutBottomContent, txtSignOutHeader, txtSignOutTopHeader);
		}
		// getResourceName gives the package:type/name form of id. An ID unknown to these resources
		// makes that call throw Resources.NotFoundException instead.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
