// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// only the members the app calls or overrides; data is held and handed back, drawing is minimal.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bar entries, the longest stack length found in the constructor, and a min/max that counts
 * stacked entries by their negative and positive sums; unlike the library it lacks shadow color,
 * border width and stack labels.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int mStackSize = 1;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
        mHighLightColor = Color.rgb(0, 0, 0);
        calcStackSize(yVals);
    }

    @Override
    public DataSet<BarEntry> copy() {
        List<BarEntry> yVals = new ArrayList<BarEntry>();
        for (int i = 0; i < mValues.size(); i++) {
            yVals.add(mValues.get(i).copy());
        }
        BarDataSet copied = new BarDataSet(yVals, getLabel());
        copied.mColors = mColors;
        copied.mStackSize = mStackSize;
        copied.mHighLightColor = mHighLightColor;
        return copied;
    }

    private void calcStackSize(List<BarEntry> yVals) {
        if (yVals == null) {
            return;
        }
        for (int i = 0; i < yVals.size(); i++) {
            float[] vals = yVals.get(i).getYVals();
            if (vals != null && vals.length > mStackSize) {
                mStackSize = vals.length;
            }
        }
    }

    @Override
    protected void calcMinMax(BarEntry e) {
        if (e != null && !Float.isNaN(e.getY())) {
            if (e.getYVals() == null) {
                super.calcMinMax(e);
            } else {
                if (-e.getNegativeSum() < mYMin) {
                    mYMin = -e.getNegativeSum();
                }
                if (e.getPositiveSum() > mYMax) {
                    mYMax = e.getPositiveSum();
                }
                if (e.getX() < mXMin) {
                    mXMin = e.getX();
                }
                if (e.getX() > mXMax) {
                    mXMax = e.getX();
                }
            }
        }
    }

    @Override
    public int getStackSize() {
        return mStackSize;
    }

    @Override
    public boolean isStacked() {
        return mStackSize > 1;
    }

}
