/*
 * Event with two constructors: one sets isFree and leaves update false, the other sets update and
 * leaves isFree empty.
 */
package com.brarara.wcs.receiver.eventbus;

public class UpDate {
	private boolean update = false;
	private String isFree = "";

	public UpDate(String isFree) {
		this.isFree = isFree;
	}
	
	public UpDate(boolean update){
		this.update = update;
	}
	
	public boolean getUpdate() {
		return update;
	}
	
	public void setUpdate(boolean update) {
		this.update = update;
	}

	public String getIsFree() {
		return isFree;
	}


}
