// Stand-in for MPAndroidChart 2.x XAxis: where the labels go and whether grid lines are drawn (MPAndroidChart 2.x is served only by JitPack, which is not reachable).
package com.github.mikephil.charting.components;

public class XAxis {
    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
