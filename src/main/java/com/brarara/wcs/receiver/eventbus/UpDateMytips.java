/*
 * Mutable event holding a single update flag, overwritten by the constructor.
 */
package com.brarara.wcs.receiver.eventbus;

public class UpDateMytips {
	private boolean update = false;
	
	public UpDateMytips(boolean update){
		this.update = update;
	}
	
	public boolean getUpdate() {
		return update;
	}
	
	public void setUpdate(boolean update) {
		this.update = update;
	}
}
