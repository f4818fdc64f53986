/*
 * Immutable event wrapping one boolean, read through getGps().
 */
package com.brarara.wcs.receiver.eventbus;

public class GetGps {
	
	private boolean getGps;
	
	public GetGps(boolean getGps) {
		this.getGps = getGps;
	}
	
	public boolean getGps() {
		return getGps;
	}
	
}
