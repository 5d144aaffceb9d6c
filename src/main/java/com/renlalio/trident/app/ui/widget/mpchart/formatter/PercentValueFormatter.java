package com.renlalio.trident.app.ui.widget.mpchart.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * Formats a bar value as a whole percentage through the given format, e.g. 12.6 with "%d%%"
 * gives "13%". Zero values get a label only when showZeros is set.
 */
public class PercentValueFormatter implements IValueFormatter {

    public static final PercentValueFormatter WITH_ZEROS = new PercentValueFormatter(true, "%d%%");

    private final boolean showZeros;
    private final String format;

    public PercentValueFormatter(boolean showZeros, String format) {
        this.showZeros = showZeros;
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        int percent = Math.round(value);
        if (percent == 0 && !showZeros) {
            return "";
        }
        return String.format(Locale.getDefault(), format, percent);
    }
}
