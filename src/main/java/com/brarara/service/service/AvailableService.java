/*
 * Sends availability requests to the server's "2.4/available/..." endpoints through the
 * BaseService get and post helpers and returns each reply as an Observable<Response>. Most methods
 * only name the endpoint and pass the caller's parameters through; only the location update builds
 * its own.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AvailableService extends BaseService {

	private static final class AvailableHolder {
		public static final AvailableService INSTANCE = new
				AvailableService();
	}

	public static synchronized AvailableService getInstance() {
		return AvailableHolder.INSTANCE;
	}

	/**
	 * Reads the device location as an array with longitude at index 0 and latitude at index 1, and
	 * posts both.
	 */
	public Observable<Response> updateLocV2_4() {
		Map<String, Object> params = new HashMap<String, Object>();
		double[] location = LocationService.getInstance().getLocation();
		params.put("longitude", location[0]);
		params.put("latitude", location[1]);
		return post("2.4/available/updateLoc", params);
	}

	public Observable<Response> updateAvailableFlagV2_4(Map<String, Object> params) {
		return post("2.4/available/updateAvailableFlag", params);
	}

	public Observable<Response> updateAvailableInfoV2_4(Map<String, Object> params) {
		return post("2.4/available/updateAvailableInfo", params);
	}

	public Observable<Response> updateWillOfflineTaskFlag(Map<String, Object> params) {
		return post("2.4/available/updateWillOfflineTaskFlag", params);
	}

	public Observable<Response> getFreeMessaage(Map<String, Object> params) {
		return get("2.4/available/getMessages", params);
	}


	public Observable<Response> getAvailableUserInfoV2_4() {
		return get("2.4/available/getAvailableUserInfo", new HashMap<String, Object>());
	}

	public Observable<Response> getAvailableFlagV2_4() {
		return get("2.4/available/getAvailableFlag", new HashMap<String, Object>());
	}

	/**
	 * Passes null parameters, where the other parameterless getters pass an empty map.
	 */
	public Observable<Response> getDayAndTimeTypeV2_4() {
		return get("2.4/available/getDayAndTimeType", null);
	}


	public Observable<Response> getFreeCategory(Map<String, Object> params) {
		return get("2.4/available/getCategoryAndSorting", params, true);
	}


}
