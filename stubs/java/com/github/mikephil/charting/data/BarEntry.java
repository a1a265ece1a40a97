// Stand-in for MPAndroidChart 2.x BarEntry (MPAndroidChart 2.x is served only by JitPack, which is not reachable).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
