/* Stand-in for Google's Maps SDK (needs Play services): keeps camera and markers, draws nothing. */
package com.google.android.gms.maps;

/** No controls are drawn, so the settings have nothing to change. */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setIndoorLevelPickerEnabled(boolean enabled) {}
    public void setRotateGesturesEnabled(boolean enabled) {}
}
