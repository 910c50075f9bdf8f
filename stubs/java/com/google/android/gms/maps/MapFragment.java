// Stand-in for Google Play services on machines without them.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty layout here; the real fragment shows the map.
        return new FrameLayout(getActivity());
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
