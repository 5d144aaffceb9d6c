/*
 * Binds the fragment_hipaa_acceptance layout to typed fields: an accept button, a progress bar,
 * two radio buttons with their group, header text, a web view and a nested toolbar binding.
 * inflate creates the tree with parent used only for layout parameters, attaches it when asked,
 * and then delegates to bind. bind resolves the views in a fixed order and reaches the private
 * constructor only when every lookup returned a view. On the first null it throws
 * NullPointerException carrying that view's resource name.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.gb.R;

public final class HipaaAcceptanceBinding {

	private final ConstraintLayout rootView;

	public final AbbottButtonView btnAccept;

	public final ContentLoadingProgressBar loadingProgressBar;

	public final RadioButton radioButtonHipaaNo;

	public final RadioButton radioButtonHipaaYes;

	public final RadioGroup radioGroupHipaa;

	public final ToolbarBinding toolbar;

	public final TextView topText;

	public final AbbottWebView webview;

	private HipaaAcceptanceBinding(final ConstraintLayout rootView,
			final AbbottButtonView btnAccept,
			final ContentLoadingProgressBar loadingProgressBar,
			final RadioButton radioButtonHipaaNo,
			final RadioButton radioButtonHipaaYes,
			final RadioGroup radioGroupHipaa, final ToolbarBinding toolbar,
			final TextView topText, final AbbottWebView webview) {
		this.rootView = rootView;
		this.btnAccept = btnAccept;
		this.loadingProgressBar = loadingProgressBar;
		this.radioButtonHipaaNo = radioButtonHipaaNo;
		this.radioButtonHipaaYes = radioButtonHipaaYes;
		this.radioGroupHipaa = radioGroupHipaa;
		this.toolbar = toolbar;
		this.topText = topText;
		this.webview = webview;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static HipaaAcceptanceBinding inflate(final LayoutInflater inflater,
			final ViewGroup parent, final boolean attachToParent) {
		// Because attachToRoot is false, the inflater returns the new root itself, which is what
		// bind expects to receive.
		final View root = inflater.inflate(R.layout.fragment_hipaa_acceptance, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static HipaaAcceptanceBinding bind(final View rootView) {
		// Each required view is looked up in turn; the first missing one is reported by its resource name.
		int id;
		// The lookup order sets which ID gets reported. Example: with both radioGroupHipaa and
		// webview absent, the group is checked first, so only R.id.radioGroupHipaa appears in the
		// message.
		missingId: {
			id = R.id.btnAccept;
			final AbbottButtonView btnAccept = rootView.findViewById(id);
			if (btnAccept == null) {
				break missingId;
			}

			id = R.id.loadingProgressBar;
			final ContentLoadingProgressBar loadingProgressBar = rootView.findViewById(id);
			if (loadingProgressBar == null) {
				break missingId;
			}

			id = R.id.radioButtonHipaaNo;
			final RadioButton radioButtonHipaaNo = rootView.findViewById(id);
			if (radioButtonHipaaNo == null) {
				break missingId;
			}

			id = R.id.radioButtonHipaaYes;
			final RadioButton radioButtonHipaaYes = rootView.findViewById(id);
			if (radioButtonHipaaYes == null) {
				break missingId;
			}

			id = R.id.radioGroupHipaa;
			final RadioGroup radioGroupHipaa = rootView.findViewById(id);
			if (radioGroupHipaa == null) {
				break missingId;
			}

			id = R.id.toolbar;
			final View toolbar = rootView.findViewById(id);
			if (toolbar == null) {
				break missingId;
			}
			// ToolbarBinding.bind runs before topText and webview are checked, so a failure inside
			// it is raised ahead of theirs.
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

			// radioButtonHipaaNo and radioButtonHipaaYes share a type, so swapping them here would
			// compile but bind each field to the other button.
			return new HipaaAcceptanceBinding((ConstraintLayout) rootView, btnAccept,
					loadingProgressBar, radioButtonHipaaNo, radioButtonHipaaYes, radioGroupHipaa,
					binding_toolbar, topText, webview);
		}
		// Reached only through a break. id names the view whose lookup just returned null.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
