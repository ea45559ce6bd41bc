// Stand-in for Google Maps' Marker: keeps the options it was added with and whether its info
// window is showing.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    /** Called by the GoogleMap stand-in's addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
