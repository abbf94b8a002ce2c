/* Stand-in for Google's Maps SDK (needs Play services): keeps camera and markers, draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    /** Null keeps the zoom the camera has: a fit to bounds. */
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition.Builder().target(target).zoom(zoom == null ? camera.zoom : zoom).build();
    }
}
