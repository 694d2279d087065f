// Stand-in for Google Maps Android API v2: Marker, a marker placed on the map by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class Marker {
    /**
     * Fixed here; the real Marker has setPosition and setTitle to change them.
     */
    private final LatLng mPosition;
    private final String mTitle;
    private final int mColor;

    /** Stand-in only: made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mColor = options.getIcon() != null ? options.getIcon().getColor() : Color.RED;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Stand-in only (not in the real API): the colour of the marker's dot. */
    public int getColor() {
        return mColor;
    }
}
