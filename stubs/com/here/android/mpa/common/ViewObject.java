/*
 * A small stand-in written for this project. It replaces ViewObject of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves.
 */
package com.here.android.mpa.common;

/**
 * Something shown on the map that a tap can select; map objects extend it.
 */
public abstract class ViewObject {
}
