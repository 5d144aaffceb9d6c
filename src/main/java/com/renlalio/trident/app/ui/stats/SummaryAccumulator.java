package com.renlalio.trident.app.ui.stats;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class SummaryAccumulator implements BiFunction {
   /**
    * Single shared instance; the private constructor prevents any others.
    */
   public static final SummaryAccumulator ACCUMULATOR = new SummaryAccumulator();

   private SummaryAccumulator() {}

   @Override
   public final Object apply(Object acc, Object e) {
      List readings = (List)e;
      DailySummaryFragment.accumulate(acc, readings);
      return readings;
   }
}
