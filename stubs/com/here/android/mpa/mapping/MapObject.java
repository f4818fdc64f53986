/*
 * A small stand-in written for this project. It replaces MapObject of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

/**
 * Something added to a Map; MapMarker is the only kind here.
 */
public abstract class MapObject extends ViewObject {
}
