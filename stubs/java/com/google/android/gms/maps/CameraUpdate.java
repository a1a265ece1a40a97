// Plain stand-in for play-services-maps' CameraUpdate (a target, and a zoom or null to keep the current one): maps 17+ (the only served versions) need play-services-basement 17 and androidx, which cannot sit beside basement 8.4.0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
