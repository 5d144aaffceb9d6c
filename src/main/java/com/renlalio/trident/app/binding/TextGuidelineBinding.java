/*
 * Wraps an already-inflated ConstraintLayout holding five custom text views and a vertical
 * Guideline, exposing them as final fields. bind is the only static entry point, so the caller
 * inflates the layout elsewhere and passes its root in. bind checks each view in a fixed order and
 * throws NullPointerException naming the first ID it cannot find. The private constructor
 * therefore only ever receives non-null references.
 */
package com.renlalio.trident.app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class TextGuidelineBinding {

	private final ConstraintLayout rootView;

	public final AbbottTextView abbottTextView;

	public final AbbottTextView abbottTextView2;

	public final AbbottTextView abbottTextView3;

	public final AbbottTextView abbottTextView4;

	public final AbbottTextView abbottTextView5;

	/**
	 * A ConstraintLayout Guideline is a layout helper that draws nothing. It is still required
	 * here like the text views, so a tree without it fails to bind.
	 */
	public final Guideline guidelineVerticalStart25;

	private TextGuidelineBinding(final ConstraintLayout rootView,
			final AbbottTextView abbottTextView,
			final AbbottTextView abbottTextView2,
			final AbbottTextView abbottTextView3,
			final AbbottTextView abbottTextView4,
			final AbbottTextView abbottTextView5,
			final Guideline guidelineVerticalStart25) {
		this.rootView = rootView;
		this.abbottTextView = abbottTextView;
		this.abbottTextView2 = abbottTextView2;
		this.abbottTextView3 = abbottTextView3;
		this.abbottTextView4 = abbottTextView4;
		this.abbottTextView5 = abbottTextView5;
		this.guidelineVerticalStart25 = guidelineVerticalStart25;
	}

	public static TextGuidelineBinding bind(final View rootView) {
		// Each required view is looked up in turn; the first missing one is reported by its resource name.
		int id;
		// The five text views differ only by numbered IDs and are checked 1 through 5, then the
		// guideline. For example, if abbottTextView3 and the guideline are both absent, only
		// R.id.abbottTextView3 is named.
		missingId: {
			id = R.id.abbottTextView;
			final AbbottTextView abbottTextView = rootView.findViewById(id);
			if (abbottTextView == null) {
				break missingId;
			}

			id = R.id.abbottTextView2;
			final AbbottTextView abbottTextView2 = rootView.findViewById(id);
			if (abbottTextView2 == null) {
				break missingId;
			}

			id = R.id.abbottTextView3;
			final AbbottTextView abbottTextView3 = rootView.findViewById(id);
			if (abbottTextView3 == null) {
				break missingId;
			}

			id = R.id.abbottTextView4;
			final AbbottTextView abbottTextView4 = rootView.findViewById(id);
			if (abbottTextView4 == null) {
				break missingId;
			}

			id = R.id.abbottTextView5;
			final AbbottTextView abbottTextView5 = rootView.findViewById(id);
			if (abbottTextView5 == null) {
				break missingId;
			}

			// The field name is camel case but the resource uses underscores. A failure here
			// reports the underscore form, ending in id/guideline_vertical_start_25.
			id = R.id.guideline_vertical_start_25;
			final Guideline guidelineVerticalStart25 = rootView.findViewById(id);
			if (guidelineVerticalStart25 == null) {
				break missingId;
			}

			// The five text-view arguments share a type, so their order decides which field holds
			// which view. The cast requires the root itself to be a ConstraintLayout.
			return new TextGuidelineBinding((ConstraintLayout) rootView, abbottTextView,
					abbottTextView2, abbottTextView3, abbottTextView4, abbottTextView5,
					guidelineVerticalStart25);
		}
		// id still holds the ID whose lookup failed, because each step assigns it before calling
		// findViewById.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
