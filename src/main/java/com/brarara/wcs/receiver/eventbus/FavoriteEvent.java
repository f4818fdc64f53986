/*
 * Reports whether an item, keyed by type and id, is collected.
 */
package com.brarara.wcs.receiver.eventbus;

public class FavoriteEvent {
	public int type = 1;
	public long id;
	public boolean isCollected;

	public FavoriteEvent(int type,long id, boolean isCollected) {
		this.type = type;
		this.id = id;
		this.isCollected = isCollected;
	}
}
