// Stand-in for the Google Maps Android API (play-services-maps). The real library is not
// served by Maven Central, so this small class keeps only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    // null keeps the map's current zoom.
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
