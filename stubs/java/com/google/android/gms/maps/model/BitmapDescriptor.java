// Stand-in for Google Maps Android API v2: BitmapDescriptor, a marker icon. Here it is only a colour,
// which the stand-in map uses for the marker's dot.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mColor;

    BitmapDescriptor(int color) {
        mColor = color;
    }

    /** Stand-in only (not in the real API): the ARGB colour of the marker's dot. */
    public int getColor() {
        return mColor;
    }
}
