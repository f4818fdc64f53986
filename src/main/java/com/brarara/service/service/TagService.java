/*
 * Wraps tag and filter queries as Observables of Response through the inherited get. Some methods
 * forward the caller's map unchanged, while others build their own map; getTopTagsV2_2,
 * getTopTags2 and getTopTags3 fill cityId from the currently selected city.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 标签服务
 */
public class TagService extends BaseService {
    public static synchronized TagService getInstance() {
        return TagService.TagDaoHolder.INSTANCE;
    }

    // 获取顶级分类信息
    public Observable<com.brarara.service.http.Response> getTopCategoriesV2(final Map<String, Object> statusParam) {
        return get("2/tags/getTopCategories", statusParam, true);
    }

    // 获取当前城市的一级任务组信息
    public Observable<com.brarara.service.http.Response> getTopTagsV2_2() {
        Map<String, Object> params = new HashMap<>();
        // A selected city is required, since its id is read directly when the request is built.
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return get("2.2/tags/getTopTags", params, true);
    }

    // 获取一级任务组下的Tag
    public Observable<com.brarara.service.http.Response> getTopTags2(String tagId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        // The single tagId string is sent unchanged under the key tagIds; getTopTags3 does the
        // same against the level-three path.
        params.put("tagIds", tagId);
        return get("2/tags/getTopTags2", params, true);
    }

    // 获取二级任务组下的Tag
    public Observable<com.brarara.service.http.Response> getTopTags3(String tagId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("tagIds", tagId);
        return get("2/tags/getTopTags3", params, true);
    }

    // 获取分类以及排序方式
    public Observable<com.brarara.service.http.Response> getCategoryAndSortingV2(final Map<String, Object> statusParam) {
        return get("2/tags/getCategoryAndSorting", statusParam,true);
    }

    // 获取任务筛选条件(标签以及排序方式)
    public Observable<com.brarara.service.http.Response> getTagAndSortingV2(final Map<String, Object> statusParam) {
        // Unlike its neighbours, this method calls the tasks path getTaskFilters rather than a
        // tags path.
        return get("2/tasks/getTaskFilters", statusParam,true);
    }

    // 获取关键字标签
    public Observable<com.brarara.service.http.Response> getTopKeywordsV2(final Map<String, Object> statusParam) {
        return get("2/tags/getTopKeywords", statusParam, true);
    }

    //获取Tag的名称接口
    public Observable<com.brarara.service.http.Response> getTagNameByIdV2(int tagId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        return get("2/tags/getTagNameById", params, true);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which builds the one shared
     * instance.
     */
    private static final class TagDaoHolder {
        public static final TagService INSTANCE = new TagService();
    }
}
