// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// only the members the app calls or overrides; data is held and handed back, drawing is minimal.
package com.github.mikephil.charting.buffer;

public class BarBuffer {
    public final float[] buffer;
    protected int index = 0;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    public int size() {
        return buffer.length;
    }
}
