// Stand-in for Google Maps Android API v2: SupportMapFragment, a support-library fragment holding a
// GoogleMap. Its view is a plain View on which the map draws itself (background and marker dots).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    /** Never null in the stand-in: the map is made on first use and kept for the fragment's life. */
    public final GoogleMap getMap() {
        // The map exists before onCreateView runs here, whereas the real getMap gives null until
        // the fragment's view has been created.
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMap().createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        if (mMap != null) {
            mMap.detachView();
        }
        super.onDestroyView();
    }
}
