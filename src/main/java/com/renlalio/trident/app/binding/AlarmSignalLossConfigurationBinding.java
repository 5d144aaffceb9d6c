/*
 * Gathers typed references to the eleven required children of the
 * fragment_alarm_signal_loss_configuration layout, plus its ConstraintLayout root. inflate creates
 * the tree and passes the root straight to bind. bind looks up every child by id in a fixed
 * sequence and wraps the alarm toolbar in an ActionBarBinding. It builds the object only when all
 * lookups succeed. The first absent view stops the sequence and raises NullPointerException with
 * that view's resource name.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.gb.R;

public final class AlarmSignalLossConfigurationBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout alarmSignalActionView;

    @NonNull
    public final Switch alarmSwitch;

    @NonNull
    public final TextView alarmToneTextView;

    /**
     * This is a nested binding built from the toolbar view, not the view itself; the toolbar's own
     * children are reached through it.
     */
    @NonNull
    public final ActionBarBinding alarmtoolbar;

    @NonNull
    public final Switch dndOverrideSwitch;

    @NonNull
    public final LinearLayout setupSoundAction;

    @NonNull
    public final ConstraintLayout signalOnOffAction;

    @NonNull
    public final TextView sounds;

    @NonNull
    public final ConstraintLayout topActionbar;

    @NonNull
    public final TextView topText;

    @NonNull
    public final TextView txtDNDOverRide;

    /**
     * The constructor is private, so instances come only from bind, directly or through inflate.
     * That path guarantees every argument was found before construction.
     */
    private AlarmSignalLossConfigurationBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout alarmSignalActionView, @NonNull Switch alarmSwitch,
            @NonNull TextView alarmToneTextView, @NonNull ActionBarBinding alarmtoolbar,
            @NonNull Switch dndOverrideSwitch, @NonNull LinearLayout setupSoundAction,
            @NonNull ConstraintLayout signalOnOffAction, @NonNull TextView sounds,
            @NonNull ConstraintLayout topActionbar, @NonNull TextView topText,
            @NonNull TextView txtDNDOverRide) {
        this.rootView = rootView;
        this.alarmSignalActionView = alarmSignalActionView;
        this.alarmSwitch = alarmSwitch;
        this.alarmToneTextView = alarmToneTextView;
        this.alarmtoolbar = alarmtoolbar;
        this.dndOverrideSwitch = dndOverrideSwitch;
        this.setupSoundAction = setupSoundAction;
        this.signalOnOffAction = signalOnOffAction;
        this.sounds = sounds;
        this.topActionbar = topActionbar;
        this.topText = topText;
        this.txtDNDOverRide = txtDNDOverRide;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlarmSignalLossConfigurationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never forwarded to the inflater. The view is created detached and then
        // added by hand, which requires a non-null parent whenever the flag is true.
        View root = inflater.inflate(R.layout.fragment_alarm_signal_loss_configuration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlarmSignalLossConfigurationBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before every lookup, so breaking out of this block leaves it holding
        // the id that was not found. If several views are missing, only the first in this order is
        // reported.
        missingId: {
            id = R.id.alarmSignalActionView;
            ConstraintLayout alarmSignalActionView = rootView.findViewById(id);
            if (alarmSignalActionView == null) {
                break missingId;
            }

            id = R.id.alarmSwitch;
            Switch alarmSwitch = rootView.findViewById(id);
            if (alarmSwitch == null) {
                break missingId;
            }

            id = R.id.alarmToneTextView;
            TextView alarmToneTextView = rootView.findViewById(id);
            if (alarmToneTextView == null) {
                break missingId;
            }

            id = R.id.alarmtoolbar;
            View alarmtoolbar = rootView.findViewById(id);
            if (alarmtoolbar == null) {
                break missingId;
            }
            // This runs only after the toolbar was found, so the nested bind always gets a
            // non-null view.
            ActionBarBinding binding_alarmtoolbar = ActionBarBinding.bind(alarmtoolbar);

            // This resource id is spelled dnd_override_switch while the field is
            // dndOverrideSwitch. When editing the layout, search by the id, not by the field name.
            id = R.id.dnd_override_switch;
            Switch dndOverrideSwitch = rootView.findViewById(id);
            if (dndOverrideSwitch == null) {
                break missingId;
            }

            id = R.id.setupSoundAction;
            LinearLayout setupSoundAction = rootView.findViewById(id);
            if (setupSoundAction == null) {
                break missingId;
            }

            id = R.id.signalOnOffAction;
            ConstraintLayout signalOnOffAction = rootView.findViewById(id);
            if (signalOnOffAction == null) {
                break missingId;
            }

            id = R.id.sounds;
            TextView sounds = rootView.findViewById(id);
            if (sounds == null) {
                break missingId;
            }

            id = R.id.topActionbar;
            ConstraintLayout topActionbar = rootView.findViewById(id);
            if (topActionbar == null) {
                break missingId;
            }

            id = R.id.topText;
            TextView topText = rootView.findViewById(id);
            if (topText == null) {
                break missingId;
            }

            id = R.id.txtDNDOverRide;
            TextView txtDNDOverRide = rootView.findViewById(id);
            if (txtDNDOverRide == null) {
                break missingId;
            }

            // Every path that found null has already left the block, so all arguments here are
            // non-null. The root cast still needs a ConstraintLayout root element, or it throws
            // ClassCastException.
            return new AlarmSignalLossConfigurationBinding((ConstraintLayout) rootView,
                    alarmSignalActionView, alarmSwitch, alarmToneTextView, binding_alarmtoolbar,
                    dndOverrideSwitch, setupSoundAction, signalOnOffAction, sounds, topActionbar,
                    topText, txtDNDOverRide);
        }
        // This line is reached only through a break, so id is the value set just before the lookup
        // that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
