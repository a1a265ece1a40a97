// Plain stand-in for play-services-maps' UiSettings: maps 17+ (the only served versions) need play-services-basement 17 and androidx, which cannot sit beside basement 8.4.0.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
