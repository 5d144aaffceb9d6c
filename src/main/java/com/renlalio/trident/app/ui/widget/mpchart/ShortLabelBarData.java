package com.renlalio.trident.app.ui.widget.mpchart;

import d.d.a.a.c.a;

import java.util.List;

public class ShortLabelBarData extends a {

    private final List<String> shorterLabels;

    /**
     * longerLabels is not stored. shorterLabels is kept as given, not copied.
     */
    public ShortLabelBarData(List<String> longerLabels, List<String> shorterLabels, List<d.d.a.a.f.b.a> dataSets) {
        super(dataSets);
        this.shorterLabels = shorterLabels;
    }
}
