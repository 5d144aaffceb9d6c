/*
 * Bar data that keeps a list of short labels beside the data sets it passes to BarData; the list
 * is stored by reference, so later changes to it show here.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class ShortLabelBarData extends BarData {

    private final List<String> shorterLabels;

    public ShortLabelBarData(List<String> longerLabels, List<String> shorterLabels, List<IBarDataSet> dataSets) {
        super(dataSets);
        this.shorterLabels = shorterLabels;
    }
}
