// Stand-in for MPAndroidChart 2.x Legend (MPAndroidChart 2.x is served only by JitPack, which is not reachable).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
