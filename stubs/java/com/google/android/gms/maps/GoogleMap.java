// Stand-in for Google Maps Android API v2: GoogleMap. It keeps the camera and the markers the app sets,
// moves the camera at once (no animation), and draws a plain picture: a solid background with each
// marker as a dot, projected from the camera with Web-Mercator maths (256 dp per world width at zoom 0).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Size used while the map's view is missing or not laid out yet. */
    static final int FALLBACK_WIDTH = 480;
    static final int FALLBACK_HEIGHT = 800;
    /**
     * A fixed ceiling here, whereas the real map's maximum zoom depends on the map type and the
     * place shown.
     */
    static final float MAX_ZOOM = 21f;
    static final int BACKGROUND_COLOR = 0xFFE5E3DF;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private View mView;

    GoogleMap() {
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // There is no my-location layer in the stand-in.
    }

    public final CameraPosition getCameraPosition() {
        return mCamera;
    }

    public final void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            mCamera = CameraPosition.fromLatLngZoom(update.target, update.zoom);
        } else {
            // Before layout this falls back to 480 by 800 pixels, unlike the Maps API, which
            // throws IllegalStateException for a bounds update on a map that has not been laid out
            // yet.
            mCamera = fitBounds(update.bounds, update.padding, width(), height(), density());
        }
        invalidate();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public final void clear() {
        mMarkers.clear();
        invalidate();
    }

    /**
     * Posts to the main thread a picture of the map at the view's size (or the fallback size). It is
     * drawn into {@code bitmap} when that is a usable mutable bitmap, else into a new one.
     */
    public final void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap out = bitmap;
                // Any mutable bitmap is reused whatever its size, and the map is drawn at that
                // bitmap's size, unlike the Maps API, which allocates a new bitmap when the given
                // one does not match the map's dimensions.
                if (out == null || out.isRecycled() || !out.isMutable()) {
                    out = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
                }
                drawMap(new Canvas(out), out.getWidth(), out.getHeight());
                callback.onSnapshotReady(out);
            }
        });
    }

    View createView(Context context) {
        mView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas, getWidth(), getHeight());
            }
        };
        return mView;
    }

    void detachView() {
        mView = null;
    }

    private void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    private int width() {
        return mView != null && mView.getWidth() > 0 ? mView.getWidth() : FALLBACK_WIDTH;
    }

    private int height() {
        return mView != null && mView.getHeight() > 0 ? mView.getHeight() : FALLBACK_HEIGHT;
    }

    private float density() {
        return mView != null ? mView.getResources().getDisplayMetrics().density : 1f;
    }

    void drawMap(Canvas canvas, int width, int height) {
        canvas.drawColor(BACKGROUND_COLOR);
        float density = density();
        double scale = worldSize(mCamera.zoom, density);
        double cx = worldX(mCamera.target.longitude);
        double cy = worldY(mCamera.target.latitude);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : mMarkers) {
            double dx = worldX(marker.getPosition().longitude) - cx;
            dx -= Math.floor(dx + 0.5); // take the nearer way round the world
            double dy = worldY(marker.getPosition().latitude) - cy;
            float x = (float) (width / 2.0 + dx * scale);
            float y = (float) (height / 2.0 + dy * scale);
            paint.setColor(marker.getColor());
            canvas.drawCircle(x, y, 6f * density, paint);
        }
    }

    /** A camera centred on the bounds, zoomed so that they fit inside the map less the padding. */
    static CameraPosition fitBounds(LatLngBounds bounds, int padding, int width, int height, float density) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1; // crosses the 180th meridian
        }
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        double centreX = (west + east) / 2;
        double centreY = (north + south) / 2;

        double spanX = east - west;
        double spanY = south - north;
        double fitX = spanX > 0 ? Math.max(1, width - 2 * padding) / (spanX * 256 * density) : Double.MAX_VALUE;
        double fitY = spanY > 0 ? Math.max(1, height - 2 * padding) / (spanY * 256 * density) : Double.MAX_VALUE;
        double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2);
        zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));

        LatLng centre = new LatLng(latitudeOf(centreY), centreX * 360 - 180);
        return CameraPosition.fromLatLngZoom(centre, (float) zoom);
    }

    /** World width in pixels at this zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a Web-Mercator fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - worldY) * 2 * Math.PI)));
    }
}
