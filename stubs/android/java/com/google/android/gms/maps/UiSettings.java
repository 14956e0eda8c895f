// Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms.maps): keeps the switches.
package com.google.android.gms.maps;

/**
 * Only three switches, and they change nothing; the SDK also has zoom and gesture switches.
 */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean compassEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
}
