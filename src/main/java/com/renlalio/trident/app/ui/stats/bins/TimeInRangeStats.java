/*
 * Sorts glucose readings into range bins and turns the counts into whole-number percentages for a
 * time-in-range display. computeBinPercentages picks either the five-bin standard layout or the
 * six-bin custom layout. It classifies each reading with classifyStandard or classifyCustom
 * against fixed thresholds of 54, 70 and 250 mg/dL plus the configured target range, then rounds
 * the percentages and corrects them to sum to 100. getBinColors returns colour resources in the
 * same bin-index order. Target limits are read from the GlucoseSettings singleton on every call,
 * so results follow the current settings.
 */
package com.renlalio.trident.app.ui.stats.bins;

import android.content.Context;

import com.renlalio.trident.app.entities.GlucoseReading;
import com.renlalio.trident.app.alarms.GlucoseFormat;
import com.renlalio.trident.app.alarms.GlucoseSettings;
import com.freestylelibre3.app.gb.R;

import java.util.ArrayList;
import java.util.List;

public class TimeInRangeStats {
    /**
     * Bin indices in each layout run from lowest to highest glucose, and getBinColors uses the
     * same order.
     */
    private static final int STANDARD_BIN_COUNT = 5;
    public static final int STANDARD_BIN_HIGH = 4;
    public static final int STANDARD_BIN_ABOVE_TARGET = 3;
    public static final int STANDARD_BIN_NORMAL = 2;
    public static final int STANDARD_BIN_LOW = 1;
    public static final int STANDARD_BIN_VERY_LOW = 0;
    private static final int CUSTOM_BIN_COUNT = 6;
    public static final int CUSTOM_BIN_HIGH = 5;
    public static final int CUSTOM_BIN_ABOVE_TARGET = 4;
    public static final int CUSTOM_BIN_NORMAL = 3;
    public static final int CUSTOM_BIN_BELOW_TARGET = 2;
    public static final int CUSTOM_BIN_LOW = 1;
    public static final int CUSTOM_BIN_VERY_LOW = 0;

    private static final String TAG = "com.renlalio.trident.app.ui.stats.j0.e";

    /**
     * Returns one percentage per bin, indexed by the bin constants of the chosen layout. For
     * example, three readings falling one each in bins 0, 1 and 2 give 33 each after rounding, a
     * total of 99. The missing 1 is added to bin 2.
     */
    public static int[] computeBinPercentages(Iterable<GlucoseReading> readings, boolean customTarget){

        int binCount = customTarget ? CUSTOM_BIN_COUNT : STANDARD_BIN_COUNT;
        int [] bins = new int[binCount];
        int resultCount = 0;

        for(GlucoseReading p :  readings){
            //If a range is too small, the correct bin cannot be determined, just use the standard definitions
            double value = p.getGlucoseMgdL();
            int bin;
            // The six-bin classifier is used only when a custom target is requested and its lower
            // limit is not 70 mg/dL; otherwise classifyStandard is used, which returns only
            // indices 0 to 4.
            if (customTarget && GlucoseSettings.INSTANCE.getMinGlucoseRangeMg() != 70) {
                bin = classifyCustom(value);
            } else {
                bin = classifyStandard(value, customTarget);
            }
            bins[bin] += 1;
            resultCount +=1;
        }

        int[] binPercentages = new int[binCount];
        for(int b=0; b<binCount; b++){
            // Each bin is rounded on its own, so the sum can differ from 100 by a few points; the
            // block below absorbs the difference.
            binPercentages[b] = resultCount == 0 ? 0 : Math.round(bins[b] * 100f /resultCount);
        }

        /*
        Before returning the bins make sure that they add up to 100%
        The user should always be able to verify that all data in the graph was accounted for
        */
        int total = 0;
        int max = -1;
        int maxIndex = -1;
        for(int b=0; b<binCount; b++){
            int currentPercentage = binPercentages[b];
            total += currentPercentage;

            //Find the bin with the current largest value
            max = Math.max(max, currentPercentage);
            // On a tie the later bin wins, because max equals the current value again; for 40, 20,
            // 40 the index becomes 2.
            if(max == currentPercentage){
                maxIndex = b;
            }
        }
        // The correction can be negative when rounding overshoots. For eight readings split 1, 1
        // and 6, the bins round to 13, 13 and 75, a total of 101, so the bin at 75 drops to 74.
        int correction = 100 - total;
        //Adjust the percentage of the largest bin so that the total is 100%
        binPercentages[maxIndex] = binPercentages[maxIndex] + correction;

        return binPercentages;
    }

    /**
     * Returns a STANDARD_BIN index. The upper edge of the normal bin is the configured maximum
     * only for a custom target, and 180 mg/dL otherwise; the lower edge is the fixed 70. Each
     * threshold passes through the same display conversion as the reading, so comparisons are made
     * in display units. Example: 200 mg/dL with no custom target is above 180 and not above 250,
     * giving STANDARD_BIN_ABOVE_TARGET.
     */
    private static int classifyStandard(double value, boolean customTarget){
        GlucoseFormat converter = new GlucoseFormat();
        Double convertedValue = converter.toDisplayValue(value);
        int result;

        //get the configured target ranges
        GlucoseSettings rangeValues = GlucoseSettings.INSTANCE;
        double lowTarget = rangeValues.getMinGlucoseRangeMg();
        double highTarget = customTarget ? rangeValues.getMaxGlucoseRangeMg() : 180.0;

        if(convertedValue < converter.toDisplayValue(54.0)){
            result = STANDARD_BIN_VERY_LOW;
        }else
        if(convertedValue < converter.toDisplayValue(70.0)){
            result = STANDARD_BIN_LOW;
        }else
        if(convertedValue <= converter.toDisplayValue(highTarget)){
            result = STANDARD_BIN_NORMAL;
        }else
        if(convertedValue <= converter.toDisplayValue(250.0)){
            result = STANDARD_BIN_ABOVE_TARGET;
        }else {
            result = STANDARD_BIN_HIGH;
        }

        return result;
    }

    /**
     * Returns a CUSTOM_BIN index; readings from 70 mg/dL up to the configured minimum go to
     * CUSTOM_BIN_BELOW_TARGET. Example: with a minimum of 80 and a maximum of 160, a reading of 75
     * is not below 70 but is below 80, so it lands in bin 2, while 120 lands in CUSTOM_BIN_NORMAL.
     */
    private static int classifyCustom(double value){
        GlucoseFormat converter = new GlucoseFormat();
        Double convertedValue = converter.toDisplayValue(value);
        int result;

        GlucoseSettings rangeValues = GlucoseSettings.INSTANCE;
        //get the configured target ranges
        double lowTarget = rangeValues.getMinGlucoseRangeMg();
        double highTarget = rangeValues.getMaxGlucoseRangeMg();

        if(convertedValue < converter.toDisplayValue(54.0)){
            result = CUSTOM_BIN_VERY_LOW;
        }else if(convertedValue < converter.toDisplayValue(70.0)){
            result = CUSTOM_BIN_LOW;
        }else if(convertedValue < converter.toDisplayValue(lowTarget) && rangeValues.getMinGlucoseRangeMg() !=70){
            result = CUSTOM_BIN_BELOW_TARGET;
        }else if(convertedValue <= converter.toDisplayValue(highTarget)){
            result = CUSTOM_BIN_NORMAL;
        }else if(convertedValue <= converter.toDisplayValue(250.0)){
            result = CUSTOM_BIN_ABOVE_TARGET;
        }else{
            result = CUSTOM_BIN_HIGH;
        }
        return result;
    }

    /**
     * Returns colours in bin-index order. The branch test matches the one computeBinPercentages
     * uses to choose classifyCustom. In the six-colour list the warning colour appears twice, once
     * for below target and once for above target.
     */
    public static List<Integer> getBinColors(Context context, boolean customTarget){
        List<Integer> colors = new ArrayList<>();
        if(!customTarget || GlucoseSettings.INSTANCE.getMinGlucoseRangeMg() == 70) {
            colors.add(context.getResources().getColor(R.color.theme_glucose_very_low));
            colors.add(context.getResources().getColor(R.color.theme_glucose_low));
            colors.add(context.getResources().getColor(R.color.theme_glucose_ok));
            colors.add(context.getResources().getColor(R.color.theme_glucose_warn));
            colors.add(context.getResources().getColor(R.color.theme_glucose_high));
        }
        else{
            colors.add(context.getResources().getColor(R.color.theme_glucose_very_low));
            colors.add(context.getResources().getColor(R.color.theme_glucose_low));
            colors.add(context.getResources().getColor(R.color.theme_glucose_warn));
            colors.add(context.getResources().getColor(R.color.theme_glucose_ok));
            colors.add(context.getResources().getColor(R.color.theme_glucose_warn));
            colors.add(context.getResources().getColor(R.color.theme_glucose_high));
        }

        return colors;
    }
}
