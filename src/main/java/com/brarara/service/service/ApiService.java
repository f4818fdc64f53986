package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Plain GET requests to any URL, for callers outside the service layer; MundoService reads the
 * Kayle offline.json through it. A full http(s) URL is used as it is, any other path goes to the
 * API base URL.
 */
public class ApiService extends BaseService {

    private static final class ApiServiceHolder {
        public static final ApiService INSTANCE = new ApiService();
    }

    public static synchronized ApiService getInstance() {
        return ApiServiceHolder.INSTANCE;
    }

    private ApiService() {
    }

    /**
     * A successful body is cached like every GET of WcsNetworkService, and served from the cache
     * when the device is offline. params may be null.
     */
    public Observable<Response> get(String url, boolean buildUrl, Map<String, Object> params) {
        return get(url, params, buildUrl);
    }
}
