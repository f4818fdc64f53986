/*
 * Callback interface that receives an int identifying a view whenever the view changes.
 */
package com.brarara.wcs.webinterface;

public interface OnViewChangeListener{

	void OnViewChange(int view);
		
}
