/*
 * Stand-in for the Google Maps Android API class SupportMapFragment (not served by any registry
 * here; the map renderer is not rebuilt): a support Fragment whose view is a plain light
 * placeholder, and which owns one stand-in GoogleMap, there from creation on. While attached it
 * hands its context to the map for the platform location calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private static final int PLACEHOLDER_COLOR = 0xffe8e4da;

    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map.setContext(context);
    }

    @Override
    public void onDetach() {
        map.setContext(null);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
        return placeholder;
    }
}
