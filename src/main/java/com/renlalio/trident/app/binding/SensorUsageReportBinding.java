/*
 * Wraps the views of the sensor usage report layout, whose root is a FrameLayout, in one object.
 * The views are a constraint Group, three value-and-label pairs of text views, and a
 * LoadingLayout. There is no inflate: callers inflate the layout themselves, pass its root to
 * bind, and then read the public fields or getRootView. bind checks each id through nested ifs and
 * returns the binding at the innermost level. Otherwise it falls through and throws
 * NullPointerException naming the last id tried.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.freestylelibre3.app.gb.R;

public final class SensorUsageReportBinding {
    private final FrameLayout rootView;

    /**
     * This is a ConstraintLayout Group, which sets visibility for all views it references at once.
     * Changing its visibility therefore shows or hides whichever report views the layout lists in
     * it together.
     */
    public final Group SensorUsageReportViewsGroup;

    public final TextView averageViewsPerDay;

    public final TextView averageViewsPerDayLabel;

    public final LoadingLayout chartLoadingView;

    public final TextView percentageTimeSensorIsActive;

    public final TextView percentageTimeSensorIsActiveLabel;

    public final TextView totalViews;

    public final TextView totalViewsLabel;

    private SensorUsageReportBinding(FrameLayout rootView, Group SensorUsageReportViewsGroup, TextView averageViewsPerDay,
            TextView averageViewsPerDayLabel, LoadingLayout chartLoadingView, TextView percentageTimeSensorIsActive,
            TextView percentageTimeSensorIsActiveLabel, TextView totalViews, TextView totalViewsLabel) {
        this.rootView = rootView;
        this.SensorUsageReportViewsGroup = SensorUsageReportViewsGroup;
        this.averageViewsPerDay = averageViewsPerDay;
        this.averageViewsPerDayLabel = averageViewsPerDayLabel;
        this.chartLoadingView = chartLoadingView;
        this.percentageTimeSensorIsActive = percentageTimeSensorIsActive;
        this.percentageTimeSensorIsActiveLabel = percentageTimeSensorIsActiveLabel;
        this.totalViews = totalViews;
        this.totalViewsLabel = totalViewsLabel;
    }

    /**
     * This method is named getRootView rather than getRoot; it returns the FrameLayout that was
     * passed to bind.
     */
    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static SensorUsageReportBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Nested ifs replace the break-based pattern. Each level assigns id before its lookup,
            // so a null at any level drops out of all enclosing ifs with id naming that view.
            id = R.id.SensorUsageReportViewsGroup;
            Group SensorUsageReportViewsGroup = rootView.findViewById(id);
            if (SensorUsageReportViewsGroup != null) {
                // Resource ids here use snake_case, such as average_views_per_day, while the
                // fields use camelCase. When editing the layout, search by the id.
                id = R.id.average_views_per_day;
                TextView averageViewsPerDay = rootView.findViewById(id);
                if (averageViewsPerDay != null) {
                    id = R.id.average_views_per_day_label;
                    TextView averageViewsPerDayLabel = rootView.findViewById(id);
                    if (averageViewsPerDayLabel != null) {
                        id = R.id.chartLoadingView;
                        LoadingLayout chartLoadingView = rootView.findViewById(id);
                        if (chartLoadingView != null) {
                            id = R.id.percentage_time_sensor_is_active;
                            TextView percentageTimeSensorIsActive = rootView.findViewById(id);
                            if (percentageTimeSensorIsActive != null) {
                                id = R.id.percentage_time_sensor_is_active_label;
                                TextView percentageTimeSensorIsActiveLabel = rootView.findViewById(id);
                                if (percentageTimeSensorIsActiveLabel != null) {
                                    id = R.id.total_views;
                                    TextView totalViews = rootView.findViewById(id);
                                    if (totalViews != null) {
                                        id = R.id.total_views_label;
                                        TextView totalViewsLabel = rootView.findViewById(id);
                                        if (totalViewsLabel != null) {
                                            // The cast requires the layout's root element to be a
                                            // FrameLayout. If it is not, ClassCastException is
                                            // thrown after every lookup has passed.
                                            return new SensorUsageReportBinding((FrameLayout) rootView,
                                                    SensorUsageReportViewsGroup, averageViewsPerDay, averageViewsPerDayLabel,
                                                    chartLoadingView, percentageTimeSensorIsActive,
                                                    percentageTimeSensorIsActiveLabel, totalViews, totalViewsLabel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached whenever a lookup returned null. For example, if the first view is
        // missing, id is still SensorUsageReportViewsGroup's id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
