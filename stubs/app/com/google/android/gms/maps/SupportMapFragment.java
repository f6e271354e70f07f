// Stand-in for Google Play services' maps client (no Play services here): a fragment that shows a
// plain map (a coloured area by map type, markers as red dots) and hands its GoogleMap to
// getMapAsync callers once its view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        for (OnMapReadyCallback callback : pending) callback.onMapReady(map);
        pending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) callback.onMapReady(map);
        else pending.add(callback);
    }

    private static final class MapView extends View {
        GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean hybrid = map.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
            // Only a flat colour per map type and red dots are drawn, with no tiles, and
            // setMyLocationEnabled draws no location dot, unlike the library's map.
            canvas.drawColor(hybrid ? Color.rgb(0x33, 0x4D, 0x2E) : Color.rgb(0xDD, 0xEE, 0xD5));
            paint.setColor(Color.RED);
            for (Marker marker : map.markers) {
                float[] p = map.toPoint(marker.getPosition());
                canvas.drawCircle(p[0], p[1], 12 * getResources().getDisplayMetrics().density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) map.onTap(event.getX(), event.getY());
            return true;
        }
    }
}
