// Stand-in for Google Maps Android API v2: BitmapDescriptorFactory. defaultMarker(hue) gives a marker
// icon of that hue (degrees, 0 = red), drawn by the stand-in map as a dot of that colour.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        float h = ((hue % 360f) + 360f) % 360f;
        return new BitmapDescriptor(Color.HSVToColor(new float[] { h, 1f, 1f }));
    }
}
