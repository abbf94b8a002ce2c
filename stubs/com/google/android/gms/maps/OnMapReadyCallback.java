/* Stand-in for Google's Maps SDK (needs Play services): keeps camera and markers, draws nothing. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
