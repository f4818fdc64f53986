/*
 * A small stand-in written for this project. It replaces MapGesture of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves. Only the members
 * the app calls are here.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the gesture listeners of a map. The stand-in map view reports drags (onPanStart,
 * onPanEnd), taps on markers (onMapObjectsSelected) and other taps (onTapEvent); it has no pinch,
 * rotate, tilt, long-press or double-tap gestures.
 */
public class MapGesture {

    public interface OnGestureListener {

        void onPanStart();

        void onPanEnd();

        void onMultiFingerManipulationStart();

        void onMultiFingerManipulationEnd();

        boolean onMapObjectsSelected(List<ViewObject> objects);

        boolean onTapEvent(PointF point);

        boolean onDoubleTapEvent(PointF point);

        void onPinchLocked();

        boolean onPinchZoomEvent(float scaleFactor, PointF point);

        void onRotateLocked();

        boolean onRotateEvent(float rotateAngle);

        boolean onTiltEvent(float angle);

        boolean onLongPressEvent(PointF point);

        void onLongPressRelease();

        boolean onTwoFingerTapEvent(PointF point);
    }

    private final List<OnGestureListener> listeners = new ArrayList<OnGestureListener>();

    MapGesture() {
    }

    public void addOnGestureListener(OnGestureListener listener) {
        listeners.add(listener);
    }

    void firePanStart() {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(listeners)) {
            listener.onPanStart();
        }
    }

    void firePanEnd() {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(listeners)) {
            listener.onPanEnd();
        }
    }

    void fireMapObjectsSelected(List<ViewObject> objects) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(listeners)) {
            listener.onMapObjectsSelected(objects);
        }
    }

    void fireTapEvent(PointF point) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(listeners)) {
            listener.onTapEvent(point);
        }
    }
}
