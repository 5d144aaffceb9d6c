/*
 * Deprecated mapping from glucose ranges to colour resources. colors resolves them to colour
 * values through the context's resources in declaration order, from LOW to NO_RESULT, so list
 * positions follow the enum ordinal. BELOW_TARGET and ABOVE_TARGET share the warning colour.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;

import com.freestylelibre3.app.gb.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@Deprecated
public enum GlucoseRangeColor {
    LOW(R.color.theme_glucose_low),
    BELOW_TARGET(R.color.theme_glucose_warn),
    NORMAL(R.color.theme_glucose_ok),
    ABOVE_TARGET(R.color.theme_glucose_warn),
    HIGH(R.color.theme_glucose_high),
    NO_RESULT(R.color.theme_glucose_na);

    private final int color;

    GlucoseRangeColor(final int color) {
        this.color = color;
    }

    @Deprecated
    public static List<Integer> colors(final Context context) {

        return Arrays.stream(GlucoseRangeColor.values())
                .map(r -> r.color).map(context.getResources()::getColor).collect(Collectors.toList());
    }
}
