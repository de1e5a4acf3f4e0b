// Stand-in for the Google Maps Android API (play-services-maps). The real library is not
// served by Maven Central, so this small class keeps only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
