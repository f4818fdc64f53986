/*
 * A small stand-in written for this project. It replaces AndroidXMapFragment of the HERE Android
 * SDK 3.x (com.here.android.mpa), a licensed map engine that no package registry serves. Only the
 * members the app calls are here.
 */
package com.here.android.mpa.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment hosting a plain map: no tiles, a blank background with the map's markers drawn at
 * their projected places. Dragging pans the map; a tap on markers selects them, any other tap is
 * reported as a tap. init() sets up the Map and MapGesture and reports success at once.
 */
public class AndroidXMapFragment extends Fragment {

    private Map map;
    private MapGesture mapGesture;

    public AndroidXMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), this);
    }

    public void init(OnEngineInitListener listener) {
        map = new Map(this);
        mapGesture = new MapGesture();
        listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
    }

    public Map getMap() {
        return map;
    }

    public MapGesture getMapGesture() {
        return mapGesture;
    }

    /**
     * Draws the markers of the fragment's map and turns touches into its gestures.
     */
    private static class MapView extends View {

        private final AndroidXMapFragment fragment;
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean panning;

        MapView(Context context, AndroidXMapFragment fragment) {
            super(context);
            this.fragment = fragment;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Map map = fragment.map;
            if (map == null) {
                return;
            }
            for (MapObject object : map.objects) {
                if (object instanceof MapMarker && ((MapMarker) object).icon != null) {
                    MapMarker marker = (MapMarker) object;
                    PointF point = map.toScreen(marker.coordinate);
                    canvas.drawBitmap(marker.icon, point.x - marker.icon.getWidth() / 2f,
                            point.y - marker.icon.getHeight(), null);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Map map = fragment.map;
            MapGesture gesture = fragment.mapGesture;
            if (map == null || gesture == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    panning = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        panning = true;
                        gesture.firePanStart();
                    }
                    if (panning) {
                        map.pan(event.getX() - lastX, event.getY() - lastY);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (panning) {
                        panning = false;
                        gesture.firePanEnd();
                    } else {
                        tap(map, gesture, event.getX(), event.getY());
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (panning) {
                        panning = false;
                        gesture.firePanEnd();
                    }
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Markers whose icon covers the point are selected, the top-most (last added) first.
         */
        private void tap(Map map, MapGesture gesture, float x, float y) {
            List<ViewObject> selected = new ArrayList<ViewObject>();
            for (int i = map.objects.size() - 1; i >= 0; i--) {
                MapObject object = map.objects.get(i);
                if (object instanceof MapMarker && ((MapMarker) object).icon != null) {
                    MapMarker marker = (MapMarker) object;
                    PointF point = map.toScreen(marker.coordinate);
                    float halfWidth = marker.icon.getWidth() / 2f;
                    if (x >= point.x - halfWidth && x <= point.x + halfWidth
                            && y >= point.y - marker.icon.getHeight() && y <= point.y) {
                        selected.add(marker);
                    }
                }
            }
            if (selected.isEmpty()) {
                gesture.fireTapEvent(new PointF(x, y));
            } else {
                gesture.fireMapObjectsSelected(selected);
            }
        }
    }
}
