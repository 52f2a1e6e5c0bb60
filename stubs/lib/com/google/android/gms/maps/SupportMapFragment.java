/*
 * Stand-in for Google Maps (com.google.android.gms.maps, not served by any registry): the
 * fragment that holds the plain map (see GoogleMap) and hands it to the callers of getMapAsync
 * on the main thread once its view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MapCanvas canvas = new MapCanvas(inflater.getContext());
        map = new GoogleMap(canvas);
        return canvas;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(this::deliver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            map.canvas.post(this::deliver);
        }
    }

    private void deliver() {
        while (map != null && !waiting.isEmpty()) {
            waiting.remove(0).onMapReady(map);
        }
    }
}
