/*
 * Looks up the StatusDesc for a status code in the SparseArray supplied by SystemService, and
 * returns null when the code has no entry.
 */
package com.brarara.wcs.entity;

import android.content.Context;
import android.util.SparseArray;

import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;

public class StatusDescUtils {
	
	public static StatusDesc getStatusDescByStatus(Context context,int status){
		StatusDesc statusDesc = null;
		SparseArray<StatusDesc> statusDescs = SystemService.getInstance().getStatusDesc();
		statusDesc = statusDescs.get(status,null);
		return statusDesc;
	}
}
