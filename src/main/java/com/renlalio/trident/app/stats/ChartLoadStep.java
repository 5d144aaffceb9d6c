/*
 * Acts as a two-input RxJava combining step: it casts the inputs to a loaded flag and a TimeRange,
 * reports both to ChartLoadingFragment.onStepLoaded, and emits the range unchanged.
 */
package com.renlalio.trident.app.stats;

import io.reactivex.functions.BiFunction;

public final class ChartLoadStep implements BiFunction {

    /**
     * One shared stateless instance, reachable only through this field because the constructor is
     * private.
     */
    public static final ChartLoadStep INSTANCE = new ChartLoadStep();

    private ChartLoadStep() {}

    @Override
    public final Object apply(Object p0, Object p1) {
        Boolean loaded = (Boolean) p0;
        TimeRange range = (TimeRange) p1;
        ChartLoadingFragment.onStepLoaded(loaded, range);
        return range;
    }
}
