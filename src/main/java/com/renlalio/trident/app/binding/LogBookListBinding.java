/*
 * Binds the views of the fragment_logbook_list layout into one object with final public fields.
 * The views are two image buttons, a button, two layouts, a RecyclerView, a progress bar, two text
 * views and a toolbar. inflate builds the layout and calls bind. bind finds each child by id in
 * declaration order, turns the toolbar view into a ToolbarBinding, and returns a new binding only
 * when nothing is missing. getRoot gives back the ConstraintLayout that was passed to bind.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre3.app.gb.R;

public final class LogBookListBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final Button btnAddNoteLogBook;

    @NonNull
    public final ImageButton forwardButton;

    @NonNull
    public final ConstraintLayout logBookDateBar;

    @NonNull
    public final LinearLayout logBookNoteBarLayout;

    @NonNull
    public final RecyclerView rvLogBookList;

    @NonNull
    public final ContentLoadingProgressBar spinnerLoadNotes;

    /**
     * This is a ToolbarBinding, where the alarm screens use ActionBarBinding. The toolbar's child
     * views are reached through this nested object.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView txtLogBookDate;

    @NonNull
    public final TextView txtLogBookEmpty;

    /**
     * The constructor is private, so every instance comes through bind, which has already checked
     * each argument for null.
     */
    private LogBookListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton backButton, @NonNull Button btnAddNoteLogBook,
            @NonNull ImageButton forwardButton, @NonNull ConstraintLayout logBookDateBar,
            @NonNull LinearLayout logBookNoteBarLayout, @NonNull RecyclerView rvLogBookList,
            @NonNull ContentLoadingProgressBar spinnerLoadNotes, @NonNull ToolbarBinding toolbar,
            @NonNull TextView txtLogBookDate, @NonNull TextView txtLogBookEmpty) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.btnAddNoteLogBook = btnAddNoteLogBook;
        this.forwardButton = forwardButton;
        this.logBookDateBar = logBookDateBar;
        this.logBookNoteBarLayout = logBookNoteBarLayout;
        this.rvLogBookList = rvLogBookList;
        this.spinnerLoadNotes = spinnerLoadNotes;
        this.toolbar = toolbar;
        this.txtLogBookDate = txtLogBookDate;
        this.txtLogBookEmpty = txtLogBookEmpty;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogBookListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToRoot false whatever the flag says, and is added by
        // hand below. A null parent combined with attachToParent true throws NullPointerException
        // at addView.
        View root = inflater.inflate(R.layout.fragment_logbook_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogBookListBinding bind(@NonNull View rootView) {
        int id;
        // This labelled block lets any failed lookup jump to the error path with break. Because id
        // is set before each findViewById, it identifies the missing view when the jump happens.
        missingId: {
            id = R.id.backButton;
            ImageButton backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btnAddNoteLogBook;
            Button btnAddNoteLogBook = rootView.findViewById(id);
            if (btnAddNoteLogBook == null) {
                break missingId;
            }

            id = R.id.forwardButton;
            ImageButton forwardButton = rootView.findViewById(id);
            if (forwardButton == null) {
                break missingId;
            }

            id = R.id.logBookDateBar;
            ConstraintLayout logBookDateBar = rootView.findViewById(id);
            if (logBookDateBar == null) {
                break missingId;
            }

            id = R.id.logBookNoteBarLayout;
            LinearLayout logBookNoteBarLayout = rootView.findViewById(id);
            if (logBookNoteBarLayout == null) {
                break missingId;
            }

            id = R.id.rvLogBookList;
            RecyclerView rvLogBookList = rootView.findViewById(id);
            if (rvLogBookList == null) {
                break missingId;
            }

            id = R.id.spinnerLoadNotes;
            // findViewById's generic result is checked against the variable's type on assignment.
            // A view of another class under this id therefore throws ClassCastException instead of
            // the missing-view message.
            ContentLoadingProgressBar spinnerLoadNotes = rootView.findViewById(id);
            if (spinnerLoadNotes == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            // This is reached only with a non-null toolbar view; the nested bind then resolves
            // that view's own children.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtLogBookDate;
            TextView txtLogBookDate = rootView.findViewById(id);
            if (txtLogBookDate == null) {
                break missingId;
            }

            id = R.id.txtLogBookEmpty;
            TextView txtLogBookEmpty = rootView.findViewById(id);
            if (txtLogBookEmpty == null) {
                break missingId;
            }

            // Casting the root here means a layout whose root element is not a ConstraintLayout
            // fails only after all child lookups have succeeded.
            return new LogBookListBinding((ConstraintLayout) rootView, backButton, btnAddNoteLogBook,
                    forwardButton, logBookDateBar, logBookNoteBarLayout, rvLogBookList,
                    spinnerLoadNotes, binding_toolbar, txtLogBookDate, txtLogBookEmpty);
        }
        // The numeric id is turned into its resource name so the exception message identifies
        // which view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
