/*
 * Acts as a two-input RxJava combining step for the glucose chart: it casts the inputs to a loaded
 * flag and a TimeRange, reports both to LLGlucoseChartFragment.onStepLoaded, and passes the range
 * on unchanged.
 */
package com.renlalio.trident.app.stats;

import io.reactivex.functions.BiFunction;

public final class GlucoseChartLoadStep implements BiFunction {

    public static final GlucoseChartLoadStep INSTANCE = new GlucoseChartLoadStep();

    private GlucoseChartLoadStep() {}

    @Override
    public final Object apply(Object p0, Object p1) {
        Boolean dataLoaded = (Boolean) p0;
        TimeRange rangeParam = (TimeRange) p1;
        LLGlucoseChartFragment.onStepLoaded(dataLoaded, rangeParam);
        return rangeParam;
    }
}
