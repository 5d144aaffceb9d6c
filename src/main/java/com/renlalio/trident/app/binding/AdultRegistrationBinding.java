/*
 * Holds typed references to the views of the fragment_adult_registration layout, so callers can
 * skip repeated lookups. A caller either inflates the layout through inflate, which hands the new
 * tree to bind, or passes an already-inflated tree straight to bind. bind resolves each view by ID
 * under the given root and wraps the toolbar subtree in its own ToolbarBinding. Only after all of
 * that does it call the private constructor, so a constructed instance never holds a null view.
 * Every child field is public and final, while the root stays private behind getRoot.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AdultRegistrationBinding {

	/**
	 * Root of the inflated tree. bind casts the view it receives to this type, so a root of any
	 * other class fails there with ClassCastException.
	 */
	private final ConstraintLayout rootView;

	public final RadioGroup accountContactOptIn;

	public final AbbottButtonView btnCreateAccount;

	public final TextInputLayout confirmInputLayout;

	public final TextInputEditText edtRegistrationConfirm;

	public final TextInputEditText edtRegistrationEmail;

	public final TextInputEditText edtRegistrationPassword;

	public final TextInputLayout emailInputLayout;

	public final RadioButton no;

	public final TextInputLayout passwordInputLayout;

	public final ContentLoadingProgressBar progressBar;

	public final LinearLayout radioGroupLayout;

	/**
	 * A nested binding for the toolbar subtree, built by ToolbarBinding.bind during bind, rather
	 * than a raw view reference.
	 */
	public final ToolbarBinding toolbar;

	public final TextView txtAdultRegistrationHeader;

	public final RadioButton yes;

	/**
	 * Only bind calls this constructor. It stores the references exactly as given and does no
	 * checking of its own.
	 */
	private AdultRegistrationBinding(final ConstraintLayout rootView,
			final RadioGroup accountContactOptIn, final AbbottButtonView btnCreateAccount,
			final TextInputLayout confirmInputLayout,
			final TextInputEditText edtRegistrationConfirm,
			final TextInputEditText edtRegistrationEmail,
			final TextInputEditText edtRegistrationPassword,
			final TextInputLayout emailInputLayout, final RadioButton no,
			final TextInputLayout passwordInputLayout,
			final ContentLoadingProgressBar progressBar,
			final LinearLayout radioGroupLayout, final ToolbarBinding toolbar,
			final TextView txtAdultRegistrationHeader, final RadioButton yes) {
		this.rootView = rootView;
		this.accountContactOptIn = accountContactOptIn;
		this.btnCreateAccount = btnCreateAccount;
		this.confirmInputLayout = confirmInputLayout;
		this.edtRegistrationConfirm = edtRegistrationConfirm;
		this.edtRegistrationEmail = edtRegistrationEmail;
		this.edtRegistrationPassword = edtRegistrationPassword;
		this.emailInputLayout = emailInputLayout;
		this.no = no;
		this.passwordInputLayout = passwordInputLayout;
		this.progressBar = progressBar;
		this.radioGroupLayout = radioGroupLayout;
		this.toolbar = toolbar;
		this.txtAdultRegistrationHeader = txtAdultRegistrationHeader;
		this.yes = yes;
	}

	/**
	 * Returns the very view that bind received; every child field was found by a lookup under it.
	 */
	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static AdultRegistrationBinding inflate(final LayoutInflater inflater,
			final ViewGroup parent, final boolean attachToParent) {
		// Passing false as attachToRoot means the inflater uses parent only for layout parameters.
		// Attaching happens on the next lines instead, so the view is added at most once.
		final View root = inflater.inflate(R.layout.fragment_adult_registration, parent, false);
		// When attachToParent is true, parent must be non-null or addView throws
		// NullPointerException. When it is false, a null parent is accepted.
		if (attachToParent) {
			parent.addView(root);
		}
		// Binding runs after the optional attach, so a missing view still throws even though root
		// has already been added to parent.
		return bind(root);
	}

	public static AdultRegistrationBinding bind(final View rootView) {
		// Each required view is looked up in turn; the first missing one is reported by its resource name.
		int id;
		// The labelled block gives every failed lookup one exit: break skips the return and lands
		// on the throw, with id still holding the ID being searched. Example: if emailInputLayout
		// resolves to null, id equals R.id.emailInputLayout at the break, and the message names
		// that resource. Views later in the order, such as no and yes, are never looked up on that
		// call.
		missingId: {
			id = R.id.accountContactOptIn;
			// findViewById is generic, so a view of an incompatible class under this ID fails with
			// ClassCastException at this assignment, not at a later use.
			final RadioGroup accountContactOptIn = rootView.findViewById(id);
			if (accountContactOptIn == null) {
				break missingId;
			}

			id = R.id.btnCreateAccount;
			final AbbottButtonView btnCreateAccount = rootView.findViewById(id);
			if (btnCreateAccount == null) {
				break missingId;
			}

			id = R.id.confirmInputLayout;
			final TextInputLayout confirmInputLayout = rootView.findViewById(id);
			if (confirmInputLayout == null) {
				break missingId;
			}

			id = R.id.edtRegistrationConfirm;
			final TextInputEditText edtRegistrationConfirm = rootView.findViewById(id);
			if (edtRegistrationConfirm == null) {
				break missingId;
			}

			id = R.id.edtRegistrationEmail;
			final TextInputEditText edtRegistrationEmail = rootView.findViewById(id);
			if (edtRegistrationEmail == null) {
				break missingId;
			}

			id = R.id.edtRegistrationPassword;
			final TextInputEditText edtRegistrationPassword = rootView.findViewById(id);
			if (edtRegistrationPassword == null) {
				break missingId;
			}

			id = R.id.emailInputLayout;
			final TextInputLayout emailInputLayout = rootView.findViewById(id);
			if (emailInputLayout == null) {
				break missingId;
			}

			id = R.id.no;
			final RadioButton no = rootView.findViewById(id);
			if (no == null) {
				break missingId;
			}

			id = R.id.passwordInputLayout;
			final TextInputLayout passwordInputLayout = rootView.findViewById(id);
			if (passwordInputLayout == null) {
				break missingId;
			}

			id = R.id.progressBar;
			final ContentLoadingProgressBar progressBar = rootView.findViewById(id);
			if (progressBar == null) {
				break missingId;
			}

			id = R.id.radioGroupLayout;
			final LinearLayout radioGroupLayout = rootView.findViewById(id);
			if (radioGroupLayout == null) {
				break missingId;
			}

			id = R.id.toolbar;
			final View toolbar = rootView.findViewById(id);
			if (toolbar == null) {
				break missingId;
			}
			// Runs only once the toolbar view is found. Any exception from ToolbarBinding.bind
			// propagates out before the header and yes lookups run.
			final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

			id = R.id.txtAdultRegistrationHeader;
			final TextView txtAdultRegistrationHeader = rootView.findViewById(id);
			if (txtAdultRegistrationHeader == null) {
				break missingId;
			}

			id = R.id.yes;
			final RadioButton yes = rootView.findViewById(id);
			if (yes == null) {
				break missingId;
			}

			// Reached only when every lookup succeeded. Several arguments share a type, such as
			// the three edit texts, the three input layouts and the yes/no radio buttons, so
			// swapping two of them here would still compile but wire the fields to the wrong
			// views.
			return new AdultRegistrationBinding((ConstraintLayout) rootView, accountContactOptIn,
					btnCreateAccount, confirmInputLayout, edtRegistrationConfirm, edtRegistrationEmail,
					edtRegistrationPassword, emailInputLayout, no, passwordInputLayout, progressBar,
					radioGroupLayout, binding_toolbar, txtAdultRegistrationHeader, yes);
		}
		// getResourceName turns the int ID back into its package:type/name form for the message.
		// It throws Resources.NotFoundException instead if the ID is unknown to these resources.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
