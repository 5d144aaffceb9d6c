package com.renlalio.trident.app.ui.stats;

import f.a.q.c_2;

import java.util.List;

public final class SummaryAccumulator implements c_2 {
   /**
    * Single shared instance; the private constructor prevents any others.
    */
   public static final SummaryAccumulator ACCUMULATOR = new SummaryAccumulator();

   private SummaryAccumulator() {}

   @Override
   public final Object a(Object acc, Object e) {
      List readings = (List)e;
      DailySummaryFragment.accumulate(acc, readings);
      return readings;
   }
}
