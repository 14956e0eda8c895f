// Stand-in for the Google Maps SDK's CameraUpdateFactory (com.google.android.gms.maps): the camera
// moves the app asks for, with the zoom that fits a bounds worked out on the Web Mercator
// projection (256 px world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return CameraPosition.fromLatLngZoom(latLng, clamp(zoom));
            }
        };
    }

    /** Fits the bounds into a width x height px map, keeping padding px free on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return fit(bounds, width, height, padding);
            }
        };
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double lngFraction = lngSpan / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double usableWidth = Math.max(1, width - 2 * padding);
        double usableHeight = Math.max(1, height - 2 * padding);
        double zoomLng = lngFraction == 0 ? MAX_ZOOM : log2(usableWidth / 256 / lngFraction);
        double zoomLat = latFraction == 0 ? MAX_ZOOM : log2(usableHeight / 256 / latFraction);
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), clamp((float) Math.min(zoomLng, zoomLat)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
