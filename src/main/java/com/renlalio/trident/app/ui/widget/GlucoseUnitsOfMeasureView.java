/*
 * Shows a glucose unit as a fraction, with the unit name above the divider and the volume unit
 * below it. set looks up both string resources through GlucoseFormat for the given unit and passes
 * them to FractionView's setters.
 */
package com.renlalio.trident.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renlalio.trident.app.carbs.units.GlucoseUnit;
import com.renlalio.trident.app.alarms.GlucoseFormat;

public class GlucoseUnitsOfMeasureView extends FractionView {

    public GlucoseUnitsOfMeasureView(Context context) {
        super(context);
    }

    public GlucoseUnitsOfMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlucoseUnitsOfMeasureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void set(GlucoseUnit units) {
        GlucoseFormat formatter = new GlucoseFormat();

        setNumeratorText(formatter.getUnitNameRes(units));
        setDenominatorText(formatter.getVolumeUnitRes(units));

    }
}
