/*
 * Binds a bar of four radio buttons and their RadioGroup, where the root passed to bind is itself
 * the bar. bind casts the root to LinearLayout first. It then looks up each button and the group
 * by id through nested ifs, and throws NullPointerException with the missing view's resource name
 * if any is absent.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.freestylelibre3.app.gb.R;

public final class StatsTimeBarBinding {
    private final LinearLayout rootView;

    /**
     * This is the same object as rootView, because bind passes the cast root for both constructor
     * arguments.
     */
    public final LinearLayout statsTimeBar;

    public final RadioButton time14;

    public final RadioButton time30;

    public final RadioButton time7;

    public final RadioButton time90;

    public final RadioGroup timeGroup;

    private StatsTimeBarBinding(LinearLayout rootView, LinearLayout statsTimeBar, RadioButton time14,
            RadioButton time30, RadioButton time7, RadioButton time90, RadioGroup timeGroup) {
        this.rootView = rootView;
        this.statsTimeBar = statsTimeBar;
        this.time14 = time14;
        this.time30 = time30;
        this.time7 = time7;
        this.time90 = time90;
        this.timeGroup = timeGroup;
    }

    @NonNull
    public static StatsTimeBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast comes before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException and never reaches the missing-id message. No lookup is needed for
            // the bar because the bar is the root itself.
            LinearLayout statsTimeBar = (LinearLayout) rootView;
            id = R.id.time14;
            RadioButton time14 = rootView.findViewById(id);
            if (time14 != null) {
                id = R.id.time30;
                RadioButton time30 = rootView.findViewById(id);
                if (time30 != null) {
                    // Lookups run time14, time30, time7, time90 in that order, not in numeric
                    // order. The first null found is the one reported.
                    id = R.id.time7;
                    RadioButton time7 = rootView.findViewById(id);
                    if (time7 != null) {
                        id = R.id.time90;
                        RadioButton time90 = rootView.findViewById(id);
                        if (time90 != null) {
                            id = R.id.time_group;
                            RadioGroup timeGroup = rootView.findViewById(id);
                            if (timeGroup != null) {
                                return new StatsTimeBarBinding(statsTimeBar, statsTimeBar, time14, time30,
                                        time7, time90, timeGroup);
                            }
                        }
                    }
                }
            }
        }
        // id holds the last value assigned, which is the id whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
