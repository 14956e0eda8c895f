// Stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model): a marker placed on
// the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }

    /** The drawable's resource id when the icon came from BitmapDescriptorFactory.fromResource, else 0. */
    public int getIconResourceId() {
        return icon == null ? 0 : icon.resourceId;
    }
}
