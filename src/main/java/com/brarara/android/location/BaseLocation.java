/*
 * Declares the one call a location source offers to start a location request.
 */
package com.brarara.android.location;

public interface BaseLocation {
	public void requestLocation();
}
