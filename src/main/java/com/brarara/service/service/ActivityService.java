/*
 * Wraps the activity endpoints as Observables of Response through BaseService's get helper, using
 * a lazily created shared instance.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ActivityService extends BaseService {


    private static final class ActivityServiceHolder {
        public static final ActivityService INSTANCE = new ActivityService();
    }


    public static synchronized ActivityService getInstance() {
        return ActivityServiceHolder.INSTANCE;
    }


    /**
     * @获取当前有效活动列表
     */
    public Observable<Response> getActivitiesV2(Map<String,Object> params) {
        // Passes the caller's map straight through, with true as the third argument to get.
        return get("2/activities/getActivities", params, true);
    }

    /**
     * @获取活动详情
     */
    public Observable<Response> getActivityDetailV2(long activityId) {
        Map<String, Object> params = new HashMap<>();
        // The activity id is sent as a long under the key activityId.
        params.put("activityId", activityId);
        return get("2/activities/getActivityDetail", params, true);
    }
}
