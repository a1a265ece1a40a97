// Stand-in for MPAndroidChart 2.x Entry (a value at an x index; MPAndroidChart 2.x is served only by JitPack, which is not reachable).
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
