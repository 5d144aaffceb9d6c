/*
 * Gives typed access to the views of the fragment_agreement_acceptance layout: a check box and its
 * container, accept and decline buttons, a progress bar, a linear layout, header text and a web
 * view, plus a nested toolbar binding. inflate builds the tree using the parent only for layout
 * parameters, optionally adds it to that parent, then hands it to bind. bind can also be used
 * directly on a tree inflated elsewhere. It verifies the nine views in a fixed order and
 * constructs the object only when all are present, so every public field is non-null after
 * construction.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.gb.R;

public final class AgreementAcceptanceBinding {

	/**
	 * bind fills this by casting the view it receives, so the root of the layout must itself be a
	 * ConstraintLayout.
	 */
	private final ConstraintLayout rootView;

	public final AppCompatCheckBox bottomAcceptanceBox;

	public final FrameLayout bottomAcceptanceBoxContainer;

	public final AbbottButtonView btnAccept;

	public final AbbottButtonView btnDecline;

	public final ContentLoadingProgressBar loadingProgressBar;

	public final LinearLayout scrollView;

	public final ToolbarBinding toolbar;

	public final TextView topText;

	public final AbbottWebView webview;

	/**
	 * Private, so instances come only from bind, after each reference has passed its null check.
	 */
	private AgreementAcceptanceBinding(final ConstraintLayout rootView,
			final AppCompatCheckBox bottomAcceptanceBox,
			final FrameLayout bottomAcceptanceBoxContainer,
			final AbbottButtonView btnAccept, final AbbottButtonView btnDecline,
			final ContentLoadingProgressBar loadingProgressBar,
			final LinearLayout scrollView, final ToolbarBinding toolbar,
			final TextView topText, final AbbottWebView webview) {
		this.rootView = rootView;
		this.bottomAcceptanceBox = bottomAcceptanceBox;
		this.bottomAcceptanceBoxContainer = bottomAcceptanceBoxContainer;
		this.btnAccept = btnAccept;
		this.btnDecline = btnDecline;
		this.loadingProgressBar = loadingProgressBar;
		this.scrollView = scrollView;
		this.toolbar = toolbar;
		this.topText = topText;
		this.webview = webview;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static AgreementAcceptanceBinding inflate(final LayoutInflater inflater,
			final ViewGroup parent, final boolean attachToParent) {
		// With attachToRoot false, a null parent is accepted here as long as attachToParent is
		// also false; otherwise addView below throws NullPointerException.
		final View root = inflater.inflate(R.layout.fragment_agreement_acceptance, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static AgreementAcceptanceBinding bind(final View rootView) {
		// Each required view is looked up in turn; the first missing one is reported by its resource name.
		int id;
		// If the check box at R.id.bottomAcceptanceBox is absent, the block is left at the first
		// test and the message names that ID, even when other views are absent too. Only one
		// missing view is reported per call.
		missingId: {
			id = R.id.bottomAcceptanceBox;
			final AppCompatCheckBox bottomAcceptanceBox = rootView.findViewById(id);
			if (bottomAcceptanceBox == null) {
				break missingId;
			}

			id = R.id.bottomAcceptanceBoxContainer;
			final FrameLayout bottomAcceptanceBoxContainer = rootView.findViewById(id);
			if (bottomAcceptanceBoxContainer == null) {
				break missingId;
			}

			id = R.id.btnAccept;
			final AbbottButtonView btnAccept = rootView.findViewById(id);
			if (btnAccept == null) {
				break missingId;
			}

			id = R.id.btnDecline;
			final AbbottButtonView btnDecline = rootView.findViewById(id);
			if (btnDecline == null) {
				break missingId;
			}

			id = R.id.loadingProgressBar;
			final ContentLoadingProgressBar loadingProgressBar = rootView.findViewById(id);
			if (loadingProgressBar == null) {
				break missingId;
			}

			id = R.id.scrollView;
			// Looked up as a LinearLayout. A view of an incompatible class under this ID fails
			// with ClassCastException at this assignment.
			final LinearLayout scrollView = rootView.findViewById(id);
			if (scrollView == null) {
				break missingId;
			}

			id = R.id.toolbar;
			final View toolbar = rootView.findViewById(id);
			if (toolbar == null) {
				break missingId;
			}
			// The toolbar subtree is bound before topText and webview are checked, so an exception
			// thrown from ToolbarBinding.bind is raised before those two lookups.
			final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

			id = R.id.topText;
			final TextView topText = rootView.findViewById(id);
			if (topText == null) {
				break missingId;
			}

			id = R.id.webview;
			final AbbottWebView webview = rootView.findViewById(id);
			if (webview == null) {
				break missingId;
			}

			// The two buttons share a type, so btnAccept and btnDecline must stay in this argument
			// order to land in the matching fields.
			return new AgreementAcceptanceBinding((ConstraintLayout) rootView,
					bottomAcceptanceBox, bottomAcceptanceBoxContainer, btnAccept, btnDecline,
					loadingProgressBar, scrollView, binding_toolbar, topText, webview);
		}
		// id still holds the ID whose lookup returned null, because each step assigns id before
		// calling findViewById.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
