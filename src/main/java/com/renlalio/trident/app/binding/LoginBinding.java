/*
 * Collects typed handles on the fragment_login layout's views. These are three custom button
 * views, two text input fields with their enclosing TextInputLayouts, a progress bar, a header
 * text and a toolbar. inflate creates the layout and forwards the root to bind. bind resolves each
 * child by id, wraps the toolbar in a ToolbarBinding, and constructs the binding only when every
 * lookup returns a view. A missing view ends binding with NullPointerException carrying that
 * view's resource name.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnForgotPassword;

    @NonNull
    public final AbbottButtonView btnLoginCreateAccount;

    @NonNull
    public final AbbottButtonView btnLoginSignIn;

    /**
     * The edit field and its TextInputLayout are bound as separate fields. Callers read or write
     * text on this field and set layout-level state on emailInPutLayout.
     */
    @NonNull
    public final TextInputEditText edtEmail;

    @NonNull
    public final TextInputEditText edtPassword;

    @NonNull
    public final TextInputLayout emailInPutLayout;

    @NonNull
    public final TextInputLayout passwordInPutLayout;

    @NonNull
    public final ContentLoadingProgressBar progressBar;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView txtLoginHeader;

    /**
     * The constructor is private, so instances exist only after bind has found every view.
     */
    private LoginBinding(@NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnForgotPassword,
            @NonNull AbbottButtonView btnLoginCreateAccount,
            @NonNull AbbottButtonView btnLoginSignIn, @NonNull TextInputEditText edtEmail,
            @NonNull TextInputEditText edtPassword, @NonNull TextInputLayout emailInPutLayout,
            @NonNull TextInputLayout passwordInPutLayout,
            @NonNull ContentLoadingProgressBar progressBar, @NonNull ToolbarBinding toolbar,
            @NonNull TextView txtLoginHeader) {
        this.rootView = rootView;
        this.btnForgotPassword = btnForgotPassword;
        this.btnLoginCreateAccount = btnLoginCreateAccount;
        this.btnLoginSignIn = btnLoginSignIn;
        this.edtEmail = edtEmail;
        this.edtPassword = edtPassword;
        this.emailInPutLayout = emailInPutLayout;
        this.passwordInPutLayout = passwordInPutLayout;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.txtLoginHeader = txtLoginHeader;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches the view itself; it is added manually below. That requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id, then breaks out on null. The code after this block can
        // therefore name the first missing view in the order listed.
        missingId: {
            id = R.id.btnForgotPassword;
            AbbottButtonView btnForgotPassword = rootView.findViewById(id);
            if (btnForgotPassword == null) {
                break missingId;
            }

            id = R.id.btnLoginCreateAccount;
            AbbottButtonView btnLoginCreateAccount = rootView.findViewById(id);
            if (btnLoginCreateAccount == null) {
                break missingId;
            }

            id = R.id.btnLoginSignIn;
            AbbottButtonView btnLoginSignIn = rootView.findViewById(id);
            if (btnLoginSignIn == null) {
                break missingId;
            }

            id = R.id.edtEmail;
            // Assigning findViewById's generic result to a TextInputEditText inserts a type check.
            // A view of another class under this id fails with ClassCastException, not with the
            // missing-view message.
            TextInputEditText edtEmail = rootView.findViewById(id);
            if (edtEmail == null) {
                break missingId;
            }

            id = R.id.edtPassword;
            TextInputEditText edtPassword = rootView.findViewById(id);
            if (edtPassword == null) {
                break missingId;
            }

            id = R.id.emailInPutLayout;
            TextInputLayout emailInPutLayout = rootView.findViewById(id);
            if (emailInPutLayout == null) {
                break missingId;
            }

            id = R.id.passwordInPutLayout;
            TextInputLayout passwordInPutLayout = rootView.findViewById(id);
            if (passwordInPutLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ContentLoadingProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // findViewById searches the root and its descendants and returns the first match. If
            // more than one view in this layout carried this id, the first one found would be the
            // toolbar used.
            id = R.id.toolbar;
            View toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtLoginHeader;
            TextView txtLoginHeader = rootView.findViewById(id);
            if (txtLoginHeader == null) {
                break missingId;
            }

            // All arguments are non-null at this point. The root cast requires the layout's root
            // element to be a ConstraintLayout.
            return new LoginBinding((ConstraintLayout) rootView, btnForgotPassword,
                    btnLoginCreateAccount, btnLoginSignIn, edtEmail, edtPassword, emailInPutLayout,
                    passwordInPutLayout, progressBar, binding_toolbar, txtLoginHeader);
        }
        // This is reached only via break, with id still set to the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
