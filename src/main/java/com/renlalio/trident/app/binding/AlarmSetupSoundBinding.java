/*
 * Holds typed references to the child views of the fragment_alarm_setup_sound layout, so callers
 * look each view up only once. inflate builds the view tree and hands its root to bind. bind
 * resolves every required child by id in a fixed order and throws if any child is absent. The
 * toolbar child is wrapped in its own ActionBarBinding, so its inner views are reached through
 * that nested binding. getRoot returns the same ConstraintLayout that was passed to bind.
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

public final class AlarmSetupSoundBinding {

    /**
     * This field is private and exposed only through getRoot; it is the root view given to bind,
     * after the cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout bottomActionbar;

    @NonNull
    public final AbbottButtonView cancelAction;

    @NonNull
    public final AbbottButtonView saveAction;

    @NonNull
    public final RecyclerView soundListView;

    /**
     * This holds a nested binding built from the toolbar view, not the raw View.
     */
    @NonNull
    public final ActionBarBinding soundtoolbar;

    @NonNull
    public final TextView topText;

    private AlarmSetupSoundBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bottomActionbar, @NonNull AbbottButtonView cancelAction,
            @NonNull AbbottButtonView saveAction, @NonNull RecyclerView soundListView,
            @NonNull ActionBarBinding soundtoolbar, @NonNull TextView topText) {
        this.rootView = rootView;
        this.bottomActionbar = bottomActionbar;
        this.cancelAction = cancelAction;
        this.saveAction = saveAction;
        this.soundListView = soundListView;
        this.soundtoolbar = soundtoolbar;
        this.topText = topText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlarmSetupSoundBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and the view is added by hand below. Passing
        // parent still lets the root element's layout parameters be resolved against it. When
        // attachToParent is true, parent must be non-null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_alarm_setup_sound, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlarmSetupSoundBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so when a lookup returns null and breaks out of this
        // labelled block, id still names the missing view. Checks run in field order, so only the
        // first missing view is reported.
        missingId: {
            id = R.id.bottomActionbar;
            ConstraintLayout bottomActionbar = rootView.findViewById(id);
            if (bottomActionbar == null) {
                break missingId;
            }

            id = R.id.cancelAction;
            AbbottButtonView cancelAction = rootView.findViewById(id);
            if (cancelAction == null) {
                break missingId;
            }

            id = R.id.saveAction;
            AbbottButtonView saveAction = rootView.findViewById(id);
            if (saveAction == null) {
                break missingId;
            }

            id = R.id.soundListView;
            RecyclerView soundListView = rootView.findViewById(id);
            if (soundListView == null) {
                break missingId;
            }

            id = R.id.soundtoolbar;
            View soundtoolbar = rootView.findViewById(id);
            if (soundtoolbar == null) {
                break missingId;
            }
            // The nested bind runs only after the null check, so it always receives a non-null
            // view. A failure inside it propagates from there, not through the missing-id message
            // below.
            ActionBarBinding binding_soundtoolbar = ActionBarBinding.bind(soundtoolbar);

            id = R.id.topText;
            TextView topText = rootView.findViewById(id);
            if (topText == null) {
                break missingId;
            }

            // The cast needs the layout's root element to be a ConstraintLayout. Any other root
            // type fails with ClassCastException even when every child was found.
            return new AlarmSetupSoundBinding((ConstraintLayout) rootView, bottomActionbar,
                    cancelAction, saveAction, soundListView, binding_soundtoolbar, topText);
        }
        // getResourceName turns the integer id into its full package:type/entry name, so the
        // message names the view in words rather than as a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
