/*
 * Sends four project queries (recommended projects, search by tags under path version 2.2, search
 * by a single tag under version 2, and project detail) as Observables of Response. Each passes the
 * caller's parameter map unchanged to the inherited get, with a versioned path and true as the
 * third argument.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 项目服务
 */
public class ProjectService extends BaseService {
    public static synchronized ProjectService getInstance() {
        return ProjectService.ProjectServiceHolder.INSTANCE;
    }

    // 根据用户获取推荐项目信息
    public Observable<com.brarara.service.http.Response> getRecommendProjectsV2(final Map<String, Object> statusParam) {
        return get("2/projects/getRecommendProjects", statusParam, true);
    }

    // 根据标签获取指定的项目信息
    public Observable<com.brarara.service.http.Response> searchProjectsByTagsV2_2(final Map<String, Object> statusParam) {
        return get("2.2/projects/searchProjectsByTags", statusParam, true);
    }

    // 根据标签获取指定的项目信息
    public Observable<com.brarara.service.http.Response> searchProjectsByTagV2(final Map<String, Object> statusParam) {
        return get("2/projects/searchProjectsByTag", statusParam, true);
    }

    // 获取项目详情信息
    public Observable<com.brarara.service.http.Response> getProjectDetailV2(final Map<String, Object> statusParam) {
        return get("2/projects/getProjectDetail", statusParam, true);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which builds the one shared
     * instance lazily.
     */
    private static final class ProjectServiceHolder {
        public static final ProjectService INSTANCE = new ProjectService();
    }
}
