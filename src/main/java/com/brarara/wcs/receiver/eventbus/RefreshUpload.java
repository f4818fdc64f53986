/*
 * Immutable event wrapping one int; the -1 default is always overwritten.
 */
package com.brarara.wcs.receiver.eventbus;

public class RefreshUpload {

	private int refresh = -1;
	
	public RefreshUpload(int refresh) {
		this.refresh =  refresh;
	}
	
	public int getRefresh() {
		return refresh;
	}
}
