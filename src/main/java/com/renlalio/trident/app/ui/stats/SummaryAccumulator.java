/*
 * Adapts DailySummaryFragment.accumulate to RxJava's BiFunction. A single shared instance hands
 * both arguments on and returns the second argument itself.
 */
package com.renlalio.trident.app.ui.stats;

import io.reactivex.functions.BiFunction;

import java.util.List;

import org.joda.time.LocalDate;

public final class SummaryAccumulator implements BiFunction<Object, List<LocalDate>, List<LocalDate>> {
   public static final SummaryAccumulator ACCUMULATOR = new SummaryAccumulator();

   private SummaryAccumulator() {}

   @Override
   public final List<LocalDate> apply(Object acc, List<LocalDate> readings) {
      DailySummaryFragment.accumulate(acc, readings);
      return readings;
   }
}
