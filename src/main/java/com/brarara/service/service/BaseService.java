/*
 * Gives services shared plumbing: the constructor takes the WcsNetworkService singleton, its
 * SysConfig, the application context from WcsService and an ACache built on that context. Every
 * request helper forwards its call unchanged to the network service, so AnswerService and
 * AvailableService call these helpers instead of the network service itself.
 */
package com.brarara.service.service;

import android.content.Context;

import com.brarara.service.WcsService;
import com.brarara.service.cache.ACache;
import com.brarara.service.config.SysConfig;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Service 基类, 提供 network service.
 */
public class BaseService {


	/**
	 * Taken from the network service; AnswerService reads its fileServiceUrl to build image
	 * download URLs.
	 */
	protected SysConfig mSysConfig;

	protected WcsNetworkService mWcsNetworkService;

	/**
	 * Application context; AnswerService uses its files folder for the per-user answer caches and
	 * the http log.
	 */
	protected Context defaultContext;

	protected ACache mACache;

	protected Observable<Response> postWithHttps(String action,
	                                             Map<String,
			                                             Object> params) {
		return this.mWcsNetworkService.postWithHttps(action,
				params);
	}

	protected Observable<Response> post(String action, Map<String,
			Object> params) {
		return this.mWcsNetworkService.post(action,
				params);
	}

	/**
	 * Blocking variants that return the Response directly and throw checked exceptions when the
	 * request or connection fails.
	 */
	protected Response syncPost(String action, Map<String,
			Object> params) throws RequestFailureException, NetworkConnectionException {
		return this.mWcsNetworkService.syncPost(action,
				params);

	}

	protected Response syncGet(String path, Map<String,
			Object> params) throws RequestFailureException, NetworkConnectionException {
		return this.mWcsNetworkService.syncGet(path,
				params);
	}


	protected Observable<Response> get(String action, Map<String,
			Object> params, boolean buildUrl) {
		return this.mWcsNetworkService.get(action, params, buildUrl);

	}

	protected Observable<Response> getCache(String action, Map<String,
			Object> params) {
		return this.mWcsNetworkService.getCache(action, params);

	}

	protected Observable<Response> get(String action, Map<String,
			Object> params) {
		return this.mWcsNetworkService.get(action, params);

	}

	protected Observable<byte[]> getPic(String action, Map<String,Object> params) {
		return this.mWcsNetworkService.getPic(action, params);
	}


	/**
	 * Shortest form: null parameters and buildUrl false.
	 */
	protected Observable<Response> get(String action) {
		return this.mWcsNetworkService.get(action, null, false);
	}


	/**
	 * Order matters: mSysConfig is read from the network service, so that field must be assigned
	 * first.
	 */
	public BaseService() {
		this.mWcsNetworkService = WcsNetworkService.getInstance();
		this.mSysConfig = this.mWcsNetworkService.getSysConfig();
		this.defaultContext = WcsService.getContext();
		this.mACache = ACache.get(this.defaultContext);
	}
}
