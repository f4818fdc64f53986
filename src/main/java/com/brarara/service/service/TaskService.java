/*
 * Wraps the backend's task and assignment endpoints in methods that build a parameter map and pass
 * it to the inherited get, post, getCache, syncGet or syncPost calls, returning an Observable or a
 * synchronous Response. Many builders add the selected city and the device location from
 * LocationService, and leave the location out when it is unavailable. The submission path is
 * submitAssignment. It uploads each image, audio and video not already cached by FileService,
 * rewrites the local paths in the answer data with the returned URLs, and posts the answer to one
 * of two submit endpoints chosen by the data's JSON shape. Offline work is kept in a JSON file
 * that delaySubmitAssignmentV2 and submitDelayAssignments read. A local task-assignment map feeds
 * checkAssignmentTimeout and cleanTaskInfo; it holds one empty marker file per assignment, inside
 * a folder per task.
 */
package com.brarara.service.service;

import android.content.Context;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.PostAnswerJob;
import com.brarara.job.Priority;
import com.brarara.service.R;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Audio;
import com.brarara.service.entity.Image;
import com.brarara.service.entity.Video;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;
import com.brarara.service.http.okhttp.ProgressListener;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.ResourcesUtils;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Declares no instance fields of its own; file and preference work goes through the inherited
 * defaultContext, and callers reach the shared instance through getInstance.
 */
public class TaskService extends BaseService {
    /**
     * Search-type codes for the "my tasks" lists; getMyTasksByType treats the value 2,
     * ASSIGNMENTS_DELAYED, specially, and submitDelayTasks and getDelayTasks pass it.
     */
    public static final int ASSIGNMENTS_ALL = 0;
    public static final int ASSIGNMENTS_APPROVAL = 3;
    public static final int ASSIGNMENTS_DELAYED = 2;
    public static final int ASSIGNMENTS_PASSED = 4;
    public static final int ASSIGNMENTS_REJECTED = 5;
    public static final int ASSIGNMENTS_WORKING = 1;
    /**
     * Codes placed in slot 2 of the Object[] that submitAssignment returns: an upload result whose
     * code parses as 1 is handed back unchanged as a cancellation, 2 marks any upload or submit
     * failure, and 3 marks a response with meta code 200 or a file reused from cache.
     */
    public static final int SUBMIT_TYPE_CANCEL = 1;
    public static final int SUBMIT_TYPE_SUBMIT_FAIL = 2;
    public static final int SUBMIT_TYPE_SUBMIT_SUCCESS = 3;

    /**
     * Lazy holder: the JVM initializes this nested class, and so creates INSTANCE, exactly once,
     * the first time getInstance reads the field.
     */
    private static final class TaskServiceHolder {
        public static final TaskService INSTANCE = new TaskService();
    }

    /**
     * Returns the holder's instance, which exists from the first call onward.
     */
    public static synchronized TaskService getInstance() {
        return TaskServiceHolder.INSTANCE;
    }

    /**
     * Pass-through wrapper: the caller's map goes out unchanged and the API version is only part
     * of the path string; the same pattern holds for the other map-taking wrappers below.
     */
    public Observable<Response> getSubmittedTasksV2_3(Map<String, Object> parameters) {
        return get("2.3/tasks/getSubmittedTasks", parameters, true);
    }

    public Observable<Response> searchTasksForProjectV2_1(Map<String, Object> parameters) {
        return get("2.1/tasks/searchTasksForProject", parameters, true);
    }

    public Observable<Response> getMyAssignTasksV2_2(Map<String, Object> parameters) {
        // 判断用户是否登录，未登录时返回不发射数据的 Observable
        if (!UserService.getInstance().isLogin()) {
            // The subscribe body is empty, so besides emitting nothing it also never calls
            // onComplete or onError; subscribers get no callback at all and no request is made.
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                }
            });
        }
        return get("2.2/tasks/getMyAssignTasks", parameters, true);
    }

    // 获取分配给我的任务
    public Observable<Response> getMyAssignTasksV2_2(int page, int count) {
        // 判断用户是否登录，未登录时返回不发射数据的 Observable
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                }
            });
        }

        // Builds the query itself: page and count come from the caller, searchType and sorting are
        // fixed values, and coordinates are added only when LocationService returns a location.
        // Unlike the map overload above, this uses the two-argument get.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("page", page);
        requestParams.put("searchType", 2);
        // location[0] is sent as longitude and location[1] as latitude; a null array leaves both
        // keys out instead of sending placeholder values.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            requestParams.put("longitude", location[0]);
            requestParams.put("latitude", location[1]);
        }
        requestParams.put("count", count);
        requestParams.put("sorting", 4);
        return get("2.2/tasks/getMyAssignTasks", requestParams);
    }

    /**
     * Builds a Response carrying meta code 500, an empty message and an empty JSON object as data,
     * so readers of getData get an object rather than null.
     */
    private Response getEmptyResponse() {
        Response.Meta meta = new Response.Meta();
        meta.setMsg("");
        meta.setCode(500);
        Response response = new Response();
        response.setData(new JsonObject());
        response.setMeta(meta);
        return response;
    }

    /**
     * A projectId of -1 means no project filter: the key is left out entirely. Example: projectId
     * 42 adds projectId=42, while -1 sends only cityId, distance, paging, the fixed searchType 2
     * and sorting 1, and the coordinates from the LatLng, which must not be null.
     */
    public Observable<Response> getNearbyTasksV2_2(long projectId, int distance, int page, int count, LatLng location, long cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        if (-1L != projectId) {
            params.put("projectId", projectId);
        }
        params.put("distance", distance);
        params.put("page", page);
        params.put("count", count);
        params.put("searchType", 2);
        params.put("sorting", 1);
        params.put("longitude", location.longitude);
        params.put("latitude", location.latitude);
        return get("2.2/tasks/getNearbyTasks", params);
    }

    /**
     * Same request as the LatLng overload but with raw doubles; the argument order is latitude
     * then longitude, and each map key is filled from the matching variable.
     */
    public Observable<Response> getNearbyTasksV2_2(long projectId, int distance, int page, int count, double latitude, double longitude, long cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        if (-1L != projectId) {
            params.put("projectId", projectId);
        }
        params.put("distance", distance);
        params.put("page", page);
        params.put("count", count);
        params.put("searchType", 2);
        params.put("sorting", 1);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return get("2.2/tasks/getNearbyTasks", params);
    }

    // 获取被驳回任务列表
    public Observable<Response> getRejectedTasksv2_2(Map<String, Object> parameters) {
        return get("2.2/tasks/getRejectedTasks", parameters, true);
    }

    // 获取工作中任务列表 2.6
    public Observable<Response> getMyWorkingTasksV2_2(final int searchType, int page, int sorting, String keyword) {
        // The page size is fixed at 20 whatever the caller wants; keyword is put as given, and
        // coordinates follow the same optional rule as the other builders.
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("page", page);
        params.put("sorting", sorting);
        params.put("keyword", keyword);
        params.put("count", 20);
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return get("2.6/tasks/getMyWorkingTasks", params, true);
    }

    public Observable<Response> searchTasksForProjectMap(Map<String, Object> parameters) {
        return get("2.1/tasks/searchTasksForProjectMap", parameters, true);
    }

    // 上拉加载更多接口
    public Observable<Response> getMoreWorkingTasksV2_2(long taskId, int page) {
        // Continuation paging for one task: searchType 1, sorting 4, an empty keyword, distance 0
        // and count 20 are fixed, so only taskId and page vary between calls.
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", 1);
        params.put("page", page);
        params.put("taskId", taskId);
        params.put("sorting", 4);
        params.put("keyword", "");
        params.put("distance", 0);
        params.put("count", 20);
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return get("2.6/tasks/getMoreWorkingTasks", params, true);
    }

    // 从缓存获取工作中任务列表
    public Observable<Response> getLocalMyWorkingTasksV2_2(int searchType, int page, int sorting, String keyword) {
        // Uses the same endpoint path and the same parameter values as getMyWorkingTasksV2_2 but
        // reads through getCache instead of get; keep the two parameter sets in step when editing
        // either.
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("page", page);
        params.put("sorting", sorting);
        params.put("keyword", keyword);
        params.put("count", 20);

        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        return getCache("2.6/tasks/getMyWorkingTasks", params);
    }

    // 获取指定任务信息
    public Observable<Response> getTaskDetailV2(long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        return get("2/tasks/getTaskDetail", params, true);
    }

    public Observable<Response> getTaskDetailV2_6(long taskId) {
        // Requires LocationService to have a selected city, because getSelectedCity().getCityId()
        // is called with no null check; location stays optional.
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return get("2.6/tasks/getTaskDetail", params, true);
    }

    // 获取 TaskStatus
    public Observable<Response> getTaskStatusV2(long taskId, long assignmentId, int trim) {
        // Hits the same 2.6 getTaskStatus path as getTaskStatusV2_6; the only difference is the
        // extra cityId taken from the selected city, which again must be set.
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("trim", trim);
        params.put("assignmentId", assignmentId);
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return get("2.6/tasks/getTaskStatus", params, true);
    }

    public Observable<Response> getTaskStatusV2_6(long taskId, long assignmentId, int trim) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("taskId", taskId);
        params.put("trim", trim);
        params.put("assignmentId", assignmentId);
        return get("2.6/tasks/getTaskStatus", params, true);
    }

    // 获取任务信息
    public Observable<Response> getAssignmentResponse(long assignmentId) {
        // Version 1 path; getAssignmentResponseV2 and its sync twin send the same single
        // assignmentId parameter to the version 2 path.
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);

        return get("1/tasks/getAssignmentResponse", params, true);
    }

    public Observable<Response> getAssignmentResponseV2(long assignmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);

        return get("2/tasks/getAssignmentResponse", params, true);
    }

    /**
     * Blocking variant that returns the Response directly; request and network failures reach the
     * caller as the two declared checked exceptions rather than as an Observable error.
     */
    public Response getAssignmentResponseV2Sync(long assignmentId) throws RequestFailureException, NetworkConnectionException {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);

        return syncGet("2/tasks/getAssignmentResponse", params);
    }

    // 获取被提交任务列表
    public Observable<Response> getMyTaskSubmitsV2(Map<String, Object> parameters) {
        return get("2/tasks/getMyTaskSubmits", parameters, true);
    }

    // 获取所有列表
    public Observable<Response> getMyAllTasksV2(Map<String, Object> parameters) {
        return get("2/tasks/getMyAllTasks", parameters, true);
    }

    // 获取历史任务列表
    public Observable<Response> getMyTaskHistoryV2(Map<String, Object> parameters) {
        return get("2/tasks/getMyTaskHistory", parameters, true);
    }

    // 清空历史任务列表
    public Observable<Response> clearMyTaskHistoryV2(Map<String, Object> parameters) {
        // Unlike the neighbouring read wrappers this one is sent with post.
        return post("2/tasks/clearMyTaskHistory", parameters);
    }

    // 获取分组类别
    public Observable<Response> getGroupCatV2_2(Map<String, Object> parameters) {
        return get("2.2/tasks/getGroupCat", parameters, true);
    }

    // 放弃分组
    public Observable<Response> abandonGroupV2_2(Map<String, Object> parameters) {
        return get("2.2/tasks/abandonGroup", parameters, true);
    }

    // 获取任务分组列表
    public Observable<Response> getTaskGroupsv2_2(Map<String, Object> parameters) {
        return get("2.2/tasks/getTaskGroups", parameters, true);
    }

    // 获取支持的排序方式
    public Observable<Response> getSupportSortingv2(Map<String, Object> parameters) {
        return get("2/tasks/getSupportSorting", parameters, true);
    }

    // 按标签搜索项目内任务
    public Observable<Response> searchTasksFromProjectByTagV2(Map<String, Object> parameters) {
        return get("2/tasks/searchTasksFromProjectByTag", parameters, true);
    }

    // 按多个标签搜索项目内任务
    public Observable<Response> searchTasksFromProjectByTagsV2_2(Map<String, Object> parameters) {
        return get("2.2/tasks/searchTasksFromProjectByTags", parameters, true);
    }

    public Observable<Response> searchTasksForProjectV2(Map<String, Object> parameters) {
        return get("2/tasks/searchTasksForProject", parameters, true);

    }

    // 搜索任务
    public Observable<Response> searchTasks(Map<String, Object> parameters) {
        return get("2/tasks/searchTasks", parameters, true);
    }

    // 根据关键词搜索任务
    public Observable<Response> searchTasksByKeywordV2(Map<String, Object> parameters) {
        return get("2/tasks/searchTasksByKeyword", parameters, true);
    }

    /**
     * The whole endpoint path comes from the caller in type; nothing is prefixed or versioned
     * here.
     */
    public Observable<Response> getRecruitmentTasks(String type, Map<String, Object> parameters) {
        return get(type, parameters, true);
    }

    // 获取相关任务
    public Observable<Response> getTaskRelatedV2(Map<String, Object> parameters) {
        return get("2/tasks/getTaskRelated", parameters, true);
    }

    // 撤销作业
    public Observable<Response> revokeAssignment(long assignmentId) {
        // Revokes through a GET carrying only the assignment id.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("assignmentId", assignmentId);
        return get("2/tasks/revokeAssignment", parameters, true);
    }

    // 申请任务
    public Observable<Response> applyForTaskV2(Context context, Map<String, Object> parameters) {
        return post("2/tasks/applyForTask", parameters);
    }

    // 检查本地有临时答案的作业是否超时
    public Observable<Response> checkAssignmentTimeout(Context context, long taskId) {
        Map<String, Object> parameters = new HashMap<>();
        AnswerService answerService = AnswerService.getInstance();
        StringBuilder assignmentIds = new StringBuilder();
        // Lists the file names in this task's folder of the task-assignment map; saveTaskInfo
        // names each file by assignment id, so every entry must parse as a long or Long.parseLong
        // throws and the method fails before any request is built.
        String[] array = getAssignmentIds(taskId);
        int len = array.length;
        for (int i = 0; i < len; i++) {
            String assignmentIdStr = array[i];
            long assignmentId = Long.parseLong(assignmentIdStr);
            // Only assignments that still have a temporary answer are checked. Example: marker
            // files 11, 12 and 13 with temp answers for 11 and 13 give assignmentIds "11,13"; with
            // none, the empty string is still sent.
            if (answerService.existTempAnswer(assignmentId)) {
                if (assignmentIds.length() > 0) {
                    assignmentIds.append(",");
                }
                assignmentIds.append(assignmentIdStr);
            }
        }
        parameters.put("assignmentIds", assignmentIds.toString());
        return get("2/tasks/checkAssignmentTimeout", parameters);
    }

    // 获取可恢复任务信息
    public Observable<Response> getRecoverableAssignments(long taskId) {
        // Only the task id is needed; the server decides which assignments can be recovered.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("taskId", taskId);
        return get("2/tasks/getRecoverableAssignments", parameters);
    }

    // 恢复作业
    public Observable<Response> recoveryAssignment(Map<String, Object> parameters) {
        return get("2/tasks/recoveryAssignment", parameters);
    }

    // 申请分组及任务
    public Observable<Response> applyGroupAndTaskV2_2(Context context, Map<String, Object> parameters) {
        return post("2.2/tasks/applyGroupAndTask", parameters);
    }

    // 获取分组任务列表
    public Observable<Response> getGroupTasksV2_2(Context context, Map<String, Object> parameters) {
        return get("2.2/tasks/getGroupTasks", parameters);
    }

    // 检查任务分组
    public Observable<Response> checkTaskVGroup2_2(Context context, Map<String, Object> parameters) {
        return post("2.2/tasks/checkTaskGroup", parameters);
    }

    // 申请分组
    public Observable<Response> applyGroupV2_2(Context context, Map<String, Object> parameters) {
        return get("2.2/tasks/applyGroup", parameters);
    }

    // 获取申诉被拒原因
    public Observable<Response> getComplainRejectedReasonV2_2(Context context, Map<String, Object> parameters) {
        return get("2.2/tasks/getComplainRejectedReason", parameters);
    }

    // 放弃作业
    public Observable<Response> abandonAssignmentV2(Context context, String assignmentIds, String taskId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("assignmentIds", assignmentIds);
        // The task id goes under the plural key taskIds, and both values are sent as the caller's
        // strings without any splitting or checking.
        parameters.put("taskIds", taskId);
        return post("2/tasks/abandonAssignment", parameters);
    }

    // 批量放弃作业
    public Observable<Response> abandonAssignmentV2(Context context, String assignmentIds) {
        Map<String, Object> parameters = new HashMap<>();
        // Batch form of the call above: the same endpoint, but only the assignmentIds string is
        // sent.
        parameters.put("assignmentIds", assignmentIds);
        return post("2/tasks/abandonAssignment", parameters);
    }

    // 检查工作中的任务
    public Observable<Response> checkWorkingTasks(String assignmentIds) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("assignmentIds", assignmentIds);
        return post("2/tasks/checkWorkingTasks", parameters);
    }

    // 获取推荐任务
    public Observable<Response> getRecommendTasksV2_2(Context context, long projectId) {
        Map<String, Object> requestParams = new HashMap<>();
        // The projectId argument is sent under the key taskId, together with the selected city's
        // id, which must be set.
        requestParams.put("taskId", projectId);
        requestParams.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return get("2.2/tasks/getRecommendTasks", requestParams);
    }

    // 拒绝任务接口
    public Observable<Response> rejectAssignmentV2(Context context, Map<String, Object> parameters) {
        return get("2/tasks/rejectAssignment", parameters);
    }

    // 获取任务步骤
    public Observable<Response> getTaskStepsV2(Context context, Map<String, Object> parameters) {
        return get("2/tasks/getTaskSteps", parameters);
    }

    // 重新开始作业
    public Observable<Response> restartWorkingV2(Context context, Map<String, Object> parameters) {
        return get("2/tasks/restartWorking", parameters);
    }

    // 拒绝作业并附原因
    public Observable<Response> rejectAssignmentV2(Long assignmentId, String message) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // assignmentId is sent as its decimal string form and the free text under the key reason,
        // through a GET like the map overload.
        parameters.put("assignmentId", String.valueOf(assignmentId));
        parameters.put("reason", message);
        return get("2/tasks/rejectAssignment", parameters);
    }

    // 条形码 接口
    public Observable<Response> searchBarcodeTasks(String projectId, String barcode, String barcodeType) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // projectId is sent under the key taskId, alongside the barcode and its type as given.
        parameters.put("taskId", projectId);
        parameters.put("barcode", barcode);
        parameters.put("barcodeType", barcodeType);
        return get("2/tasks/searchBarcodeTasks", parameters);
    }

    public Observable<Response> searchBarcodeTasks(String barcode, String barcodeType) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("barcode", barcode);
        parameters.put("barcodeType", barcodeType);
        parameters.put("secure", true);
        // Uses a different path, ending in .json, and adds secure=true; no task or project
        // restriction is sent.
        return get("2/tasks/searchBarcodeTasks2.json", parameters);
    }

    // 离线支持
    public Observable<Response> getOfflineStores(long taskId) {
        Map<String, Object> params = new HashMap<>();
        // The taskId argument is sent under the key projectId, with the selected city's id.
        params.put("projectId", taskId);
        params.put("cityId", LocationService.getInstance().getSelectedCity()
                .getCityId());
        return get("2/tasks/getOfflineStores", params);
    }

    public Observable<Response> changeStore(Long assignmentId, long storeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        // Both ids are sent as numbers; nothing local changes here.
        params.put("storeId", storeId);
        return get("2/tasks/changeStore", params);
    }

    public Observable<Response> downloadOfflinePkg() {
        Map<String, Object> params = new HashMap<>();
        // Only the selected city's id is sent, so the package depends on the currently selected
        // city.
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return get("2/tasks/downloadOfflinePkg", params);
    }

    public Observable<Response> delaySubmitAssignmentV2(AnswerV2 answer) {
        final long assignmentId = answer.getAssignmentId();
        AnswerService answerService = AnswerService.getInstance();
        // The answer is stored as offline data before its format is checked, so even an answer
        // rejected just below has already been saved.
        boolean isSavedAnswer = answerService.saveOfflineAnswer(answer);
        JsonElement jsonElement = answer.getData();
        // A rejected shape ends here with an error Observable; no request is made and the
        // existence check below is skipped.
        if (!checkAnswer(jsonElement)) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                    emitter.onError(new Exception("答案数据格式错误"));
                }
            });
        }
        // Both the save result and a fresh existence check must pass before the delayed-submit
        // request is built; otherwise an error Observable reports that saving the offline data
        // failed.
        if (isSavedAnswer && answerService.existOfflineAnswer(assignmentId)) {
            String offlineStoreChange = "";
            FileService fileService = FileService.getInstance();
            File offlineFile = new File(fileService.getOfflineFilesDir(), fileService.offlineAssignmentName());
            // Looks up the first record in the offline assignment file whose assignmentId matches,
            // to forward its offlineStoreChange. A read failure is only printed, and the request
            // then goes out without that key.
            try {
                String jsonString = FileUtils.readFileToString(offlineFile);
                if (StringUtils.isNotEmpty(jsonString)) {
                    JsonParser parser = new JsonParser();
                    JsonArray submits = parser.parse(jsonString).getAsJsonArray();
                    for (JsonElement element : AnswerUtils.cloneThroughJson(submits)) {
                        JsonObject itemJsonObject = JsonUtils.jsonElementToJsonObject(element);
                        // The record's id is read as an integer and widened to long for the
                        // comparison with assignmentId.
                        if (assignmentId == JsonUtil.jsonElementToInteger(itemJsonObject.get("assignmentId"))) {
                            offlineStoreChange = JsonUtil.jsonElementToString(itemJsonObject.get("offlineStoreChange"));
                            break;
                        }
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("assignmentId", String.valueOf(assignmentId));
            // offlineStoreChange is sent only when non-empty, so a missing record or an empty
            // value leaves the key out.
            if (StringUtils.isNotEmpty(offlineStoreChange)) {
                params.put("offlineStoreChange", offlineStoreChange);
            }
            return get("2/tasks/delaySubmitAssignment", params);
        }

        return Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                emitter.onError(new Exception("保存离线数据失败"));
            }
        });
    }

    /**
     * Returns true when the data may be submitted late: null passes, and so does any JSON whose
     * text does not start with an object whose first key is answer or answers. Example: [{"q":1}]
     * passes, {"answers":[]} fails, and {"x":1,"answer":2} passes because only the prefix is
     * tested.
     */
    private boolean checkAnswer(JsonElement jsonElement) {
        if (jsonElement == null) {
            return true;
        }
        String rawData = jsonElement.toString();
        return !(rawData.startsWith("{\"answer\":") || rawData.startsWith("{\"answers\":"));
    }

    /**
     * 同步提交作业
     */
    public Object[] submitAssignment(AnswerV2 answerV2, SubmitProgress submitProgress, SubmitCancelable submitCancelable) {
        // Runs on the caller's thread and returns {Boolean success, String message or URL, Integer
        // code}. It gathers every media file into one JSON list, then uploads each one or reuses
        // its cached URL, in order. It patches the answer data with the URLs, refuses data that
        // still holds a local storage path, posts to the endpoint matching the data shape, and
        // saves the answer locally. The first failed file stops the whole submission.
        List<Image> images = answerV2.getImages();
        List<Audio> audios = answerV2.getAudios();
        List<Video> videos = answerV2.getVideos();
        long assignmentId = answerV2.getAssignmentId();
        // Type tags stored in each file entry so the upload loop knows which path key to rewrite
        // and which failure message to use.
        final int ANSWER_TYPE_IMAGE = 0;
        final int ANSWER_TYPE_AUDIO = 1;
        final int ANSWER_TYPE_VIDEO = 2;
        // 处理上传的文件
        JsonArray filesNeedToDeal = new JsonArray();
        // Images, then audio, then video are appended in that order, which is also the upload and
        // progress order; each block checks for null itself before iterating.
        if (images != null && images.size() > 0) {
            for (Image image : safe(images)) {
                String name = image.getName();
                String path = image.getPath();
                JsonObject imageJsonObject = new JsonObject();
                imageJsonObject.addProperty("name", name);
                imageJsonObject.addProperty("path", path);
                imageJsonObject.addProperty("type", ANSWER_TYPE_IMAGE);
                filesNeedToDeal.add(imageJsonObject);
            }
        }
        if (audios != null && audios.size() > 0) {
            for (Audio audio : safe(audios)) {
                String name = audio.getName();
                String path = audio.getPath();
                JsonObject audioJsonObject = new JsonObject();
                audioJsonObject.addProperty("name", name);
                audioJsonObject.addProperty("path", path);
                audioJsonObject.addProperty("type", ANSWER_TYPE_AUDIO);
                filesNeedToDeal.add(audioJsonObject);
            }
        }
        if (videos != null && videos.size() > 0) {
            for (Video video : safe(videos)) {
                String name = video.getName();
                String path = video.getPath();
                JsonObject videoJsonObject = new JsonObject();
                videoJsonObject.addProperty("name", name);
                videoJsonObject.addProperty("path", path);
                videoJsonObject.addProperty("type", ANSWER_TYPE_VIDEO);
                filesNeedToDeal.add(videoJsonObject);
            }
        }
        // 进度总步数：需要上传的文件数加一
        final int total = filesNeedToDeal.size() + 1;
        // 获取整个任务的上传流量和
        long allFileTotalSize = getAllFileTotalSize(filesNeedToDeal);
        // count is the 1-based step index reported to progress and advances only after a file
        // succeeds. Example: two images and one audio give total 4; once all three succeed count
        // is 4, matching total in the final progress call.
        int count = 1;
        long doneSize = 0;
        // Default failure result; its slots are overwritten in place on each outcome and this same
        // array is what most exits return.
        Object[] success = {false, "", SUBMIT_TYPE_SUBMIT_FAIL};
        Object[] dealFileSuccess = null;
        FileService fileService = FileService.getInstance();
        for (JsonElement itemJsonElement : filesNeedToDeal) {
            JsonObject itemJsonObject = itemJsonElement.getAsJsonObject();
            String name = JsonUtils.jsonElementToString(itemJsonObject.get("name"));
            String path = JsonUtils.jsonElementToString(itemJsonObject.get("path"));
            int type = JsonUtils.jsonElementToInteger(itemJsonObject.get("type"));
            // A non-empty cached URL for this local path skips the upload and is treated as a
            // success with that URL, without touching progress callbacks.
            String resultUrl = fileService.findCacheYiid(path);
            if (StringUtils.isEmpty(resultUrl)) {
                dealFileSuccess = uploadMediaFile(submitProgress, assignmentId, name, path, total, count, allFileTotalSize, doneSize, submitCancelable);
            } else {
                dealFileSuccess = new Object[]{true, resultUrl, SUBMIT_TYPE_SUBMIT_SUCCESS}; // 已上传过，直接成功
            }
            boolean success2 = (Boolean) dealFileSuccess[0];
            Object code = dealFileSuccess[2];
            // A failed result whose code slot parses as the number 1, SUBMIT_TYPE_CANCEL, is
            // returned as-is, without the type-specific failure text built in the else branch.
            if (!success2 && code != null && NumberUtils.isNumber(code.toString()) &&
                    NumberUtils.createInteger(code.toString()) == SUBMIT_TYPE_CANCEL) {
                return dealFileSuccess;
            }
            if (success2) {
                // The local path in the answer data is replaced by the returned URL under the key
                // for this media type; videos also go through replaceVideoUrl. The data is changed
                // in place, so the answer object carries URLs from here on.
                String resultUrl2 = dealFileSuccess[1].toString();
                // 替换data
                if (type == ANSWER_TYPE_IMAGE) {
                    AnswerUtils.replaceImageUrl(answerV2.getData(), path, resultUrl2, "imagePath");
                } else if (type == ANSWER_TYPE_AUDIO) {
                    AnswerUtils.replaceImageUrl(answerV2.getData(), path, resultUrl2, "audioPath");
                } else if (type == ANSWER_TYPE_VIDEO) {
                    AnswerUtils.replaceImageUrl(answerV2.getData(), path, resultUrl2, "videoPath");
                    AnswerUtils.replaceVideoUrl(answerV2.getData(), path, resultUrl2);
                }
                // doneSize grows by the file's length only if the upload file still exists; the
                // next file's progress reports it as the bytes already finished.
                File uploadFile = FileService.getInstance().getUploadFile(path);
                if (uploadFile.exists()) {
                    doneSize += uploadFile.length();
                }
                count++;
            } else {
                // The cancel message is only a fallback for an unknown type tag, since each known
                // type overwrites it. Any detail in slot 1 of the upload result is appended after
                // a comma, e.g. the image failure text plus ",timeout".
                String reason = ResourcesUtils.getResourceString(R.string.msg_cancel_submit_assignment);
                if (type == ANSWER_TYPE_IMAGE) {
                    reason = ResourcesUtils.getResourceString(R.string.msg_upload_image_failure);
                } else if (type == ANSWER_TYPE_AUDIO) {
                    reason = ResourcesUtils.getResourceString(R.string.msg_upload_audio_failure);
                } else if (type == ANSWER_TYPE_VIDEO) {
                    reason = ResourcesUtils.getResourceString(R.string.msg_upload_video_failure);
                }
                if (dealFileSuccess[1] != null && StringUtils.isNotEmpty(dealFileSuccess[1].toString())) {
                    reason += "," + dealFileSuccess[1].toString();
                }
                success[0] = false;
                success[1] = reason;
                success[2] = SUBMIT_TYPE_SUBMIT_FAIL;
                return success;
            }
        }
        if (submitProgress != null) {
            // One last progress report after all uploads, with step count equal to total, a fixed
            // 50 of 100 for the current item and an empty filename.
            submitProgress.progress(total, count, 50L, 100L, "", allFileTotalSize, doneSize);
        }
        JsonElement jsonElement = answerV2.getData();
        Response response = null;
        if (jsonElement.isJsonArray()) {
            String data = jsonElement.toString();
            // An array that still contains a local external-storage path means some file reference
            // was not replaced, so the data is not sent and the answer is not saved.
            if (data.contains("/storage/emulated")) {
                success[0] = false;
                success[1] = "文件替换失败,请重试";
                success[2] = SUBMIT_TYPE_SUBMIT_FAIL;
                return success;
            }
            // Array-shaped data goes to the version 2 submit and object-shaped data to version
            // 2.1; any other shape leaves response null and ends as a failure.
            response = syncSubmitAssignmentV2(answerV2);
        } else if (jsonElement.isJsonObject()) {
            response = syncSubmitAssignmentV2_1(answerV2);
        }
        // Only meta code 200 counts as success; a null response from the sync call produces the
        // message "失败null".
        if (response != null && response.getMeta().getCode() == 200) {
            success[0] = true;
            success[1] = "成功" + response.toString();
            success[2] = SUBMIT_TYPE_SUBMIT_SUCCESS;
        } else {
            success[0] = false;
            success[1] = "失败" + response;
            success[2] = SUBMIT_TYPE_SUBMIT_FAIL;
        }
        // The answer is saved locally whether the submit succeeded or failed, but not when the
        // method returned early above.
        AnswerService.getInstance().saveAnswer(answerV2);
        return success;
    }

    /**
     * Sums the sizes of the upload files for all entries; a missing file, or any exception while
     * measuring, counts as 0 and does not stop the sum. Example: files of 1000 and 2500 bytes plus
     * one missing file give 3500.
     */
    public long getAllFileTotalSize(JsonArray jsonArray) {
        FileService fileService = FileService.getInstance();
        long totalLength = 0;
        for (JsonElement element : jsonArray) {
            JsonObject itemJsonObject = element.getAsJsonObject();
            JsonUtils.jsonElementToString(itemJsonObject.get("name"));
            String path = JsonUtils.jsonElementToString(itemJsonObject.get("path"));
            JsonUtils.jsonElementToInteger(itemJsonObject.get("type"));
            // The entry's path goes through getUploadFile, the same mapping submitAssignment uses
            // when adding to doneSize, so the total and the done bytes measure the same files.
            File uploadFile = fileService.getUploadFile(path);
            long uploadFileSize = 0L;
            try {
                uploadFileSize = getFileSize(uploadFile);
            } catch (Exception e) {
            }
            totalLength += uploadFileSize;
        }
        return totalLength;
    }

    /**
     * 获取文件大小，文件不存在时返回 0
     */
    public static long getFileSize(File file) throws Exception {
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    public Observable<Response> submitAssignmentV2(AnswerV2 answerV2) {
        // Asynchronous counterpart of syncSubmitAssignmentV2: the whole answer data is serialized
        // to a JSON string under assignmentResponse.
        Map<String, Object> params = new HashMap<>();
        JsonElement data = answerV2.getData();
        long assignmentId = answerV2.getAssignmentId();
        params.put("assignmentResponse", data.toString());
        params.put("assignmentId", assignmentId);
        // doOnNext runs for every emitted Response, success code or not, but not when the
        // Observable ends in an error, so a transport failure saves nothing here.
        return post("2/tasks/submitAssignment", params)
                .doOnNext(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        // 不管什么情况都保存提交记录
                        AnswerService.getInstance().saveAnswer(answerV2);
                    }
                });
    }

    /**
     * Returns null after printing the exception on a request or network failure; submitAssignment
     * counts null as a failed submit.
     */
    public Response syncSubmitAssignmentV2(AnswerV2 answerV2) {
        Map<String, Object> params = new HashMap<>();
        JsonElement data = answerV2.getData();
        long assignmentId = answerV2.getAssignmentId();
        params.put("assignmentResponse", data.toString());
        params.put("assignmentId", assignmentId);
        try {
            return syncPost("2/tasks/submitAssignment", params);
        } catch (RequestFailureException e) {
            e.printStackTrace();
        } catch (NetworkConnectionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as submitAssignmentV2 but posts to the 2.1 path; submitAssignment picks this endpoint
     * for object-shaped data.
     */
    public Observable<Response> submitAssignmentV2_1(AnswerV2 answerV2) {
        Map<String, Object> params = new HashMap<>();
        JsonElement data = answerV2.getData();
        long assignmentId = answerV2.getAssignmentId();
        params.put("assignmentResponse", data.toString());
        params.put("assignmentId", assignmentId);
        return post("2.1/tasks/submitAssignment", params)
                .doOnNext(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        // 不管什么情况都保存提交记录
                        AnswerService.getInstance().saveAnswer(answerV2);
                    }
                });
    }

    /**
     * Synchronous 2.1 submit with the same null-on-failure contract as syncSubmitAssignmentV2.
     */
    public Response syncSubmitAssignmentV2_1(AnswerV2 answerV2) {
        Map<String, Object> params = new HashMap<>();
        JsonElement data = answerV2.getData();
        long assignmentId = answerV2.getAssignmentId();
        params.put("assignmentResponse", data.toString());
        params.put("assignmentId", assignmentId);
        try {
            return syncPost("2.1/tasks/submitAssignment", params);
        } catch (RequestFailureException e) {
            e.printStackTrace();
        } catch (NetworkConnectionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object[] uploadMediaFile(final SubmitProgress submitProgress,
                                     long assignmentId,
                                     String originName,
                                     final String filePath,
                                     final int total,
                                     final int count,
                                     long allFileTotalSize,
                                     long doneSize,
                                     SubmitCancelable submitCancelable) {
        // Builds the display name from originName plus the path's extension, e.g. "photo1" and
        // "/a/b/x.jpg" give "photo1.jpg", and a path with no extension gives "photo1.". That name
        // only labels progress reports; the upload itself receives originName.
        String extendName = FilenameUtils.getExtension(filePath);
        String nameWithExt = originName + "." + extendName;
        final String filename = nameWithExt;
        // Forwards each transfer tick together with the step numbers and the byte counts captured
        // when this file started, so allFileUploadDoneSize stays fixed while a single file
        // uploads.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long completelyLen, long totalLen) {
                if (submitProgress != null) {
                    submitProgress.progress(total, count, completelyLen, totalLen, filename, allFileTotalSize, doneSize);
                }
            }
        };
        FileService fileService = FileService.getInstance();
        // submitAssignment reads the returned array as slot 0 a Boolean, slot 1 the URL or failure
        // detail, and slot 2 the code, so the upload must return that layout.
        return fileService.uploadFileWithFileService(assignmentId, originName, filePath, progressListener, submitCancelable);
    }

    // 获取延迟提交的任务，并把本地离线答案加入后台提交队列
    public void submitDelayTasks() {
        if (!UserService.getInstance().isLogin()) {
            return;
        }
        // Requests page 1 of the delayed list with -1 coordinates, which getMyTasksByType turns
        // into no location keys; for the delayed type it also raises the page size to 100 and tags
        // each task with eFlag.
        this.getMyTasksByType(ASSIGNMENTS_DELAYED, 1, -1.0, -1.0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        AnswerService answerService = AnswerService.getInstance();
                        JsonArray submits = data.getAsJsonArray("tasks");
                        for (JsonElement element : submits) {
                            JsonObject itemJsonObject = JsonUtil.jsonElementToJsonObject(element);
                            // The assignment id is read as an integer and widened to long for the
                            // offline-answer lookup.
                            long assignmentId = JsonUtil.jsonElementToInteger(itemJsonObject.get("assignmentId"));
                            AnswerV2 tempAnswer = answerService.getOfflineAnswer(assignmentId);
                            // Only assignments with a locally stored offline answer are queued,
                            // each as a high-priority PostAnswerJob added in the background; tasks
                            // without one are skipped silently.
                            if (tempAnswer != null) {
                                JobManagerUtils.getInstance().getJobManager()
                                        .addJobInBackground(new PostAnswerJob(defaultContext, tempAnswer, Priority.HIGH));
                            }
                        }
                    }
                });
    }

    // 提交离线提交记录
    public void submitDelayAssignments() {
        if (!UserService.getInstance().isLogin()) {
            return;
        }
        // Reads the offline submit records and fires a delayed-submit request for each record
        // whose offlineSubmitStatus is 1 and whose offline answer still exists. A record is
        // removed from the file once its request succeeds. The finally block then starts
        // submitDelayTasks when the isAutoSubmit preference, true by default, allows it, even if
        // the file was missing or unreadable.
        try {
            // 根据离线数据Id 提交信息
            FileService fileService = FileService.getInstance();
            File offlineFile = new File(fileService.getOfflineFilesDir(), fileService.offlineAssignmentName());
            if (offlineFile.exists()) {
                String jsonString = FileUtils.readFileToString(offlineFile);
                if (StringUtils.isNotEmpty(jsonString)) {
                    AnswerService answerService = AnswerService.getInstance();
                    JsonParser parser = new JsonParser();
                    final JsonArray submits = parser.parse(jsonString).getAsJsonArray();
                    // The loop walks the result of cloneThroughJson while the success callbacks
                    // remove entries from submits, so removals never disturb this iteration.
                    for (JsonElement element : AnswerUtils.cloneThroughJson(submits)) {
                        final JsonObject itemJsonObject = JsonUtils.jsonElementToJsonObject(element);
                        final long assignmentId = JsonUtil.jsonElementToInteger(itemJsonObject.get("assignmentId"));
                        int offlineSubmitStatus = JsonUtil.jsonElementToInteger(itemJsonObject.get("offlineSubmitStatus"));
                        String offlineStoreChange = JsonUtil.jsonElementToString(itemJsonObject.get("offlineStoreChange"));
                        // changeTimes is sent only when non-zero, while offlineStoreChange and
                        // endTime are always put as read.
                        int changeTimes = JsonUtil.jsonElementToInteger(itemJsonObject.get("changeTimes"));
                        String endTime = JsonUtil.jsonElementToString(itemJsonObject.get("endTime"));
                        if (offlineSubmitStatus == 1) {
                            if (answerService.existOfflineAnswer(assignmentId)) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("assignmentId", String.valueOf(assignmentId));
                                params.put("offlineStoreChange", offlineStoreChange);
                                if (changeTimes != 0) {
                                    params.put("changeTimes", changeTimes);
                                }
                                params.put("endTime", endTime);
                                get("2/tasks/delaySubmitAssignment", params)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .doOnError(new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                            }
                                        })
                                        .subscribe(new DefaultSubscriber() {
                                            @Override
                                            public void success(JsonObject data) {
                                                try {
                                                    // 提交成功后从离线记录中移除并写回文件
                                                    submits.remove(itemJsonObject);
                                                    FileUtils.writeStringToFile(offlineFile, submits.toString(), false);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    if (offlineFile.exists() && submits.size() == 0) {
                        offlineFile.delete();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the requests have only been started, not finished, so submitDelayTasks
            // may begin while delayed submits are still in flight.
            boolean autoSubmit = SharedPrefsUtils.getBooleanPreference(defaultContext, "isAutoSubmit", true);
            if (autoSubmit) {
                getInstance().submitDelayTasks();
            }
        }
    }

    public Observable<Response> getDelayTasks() {
        // 未登录时返回不发射数据的 Observable
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                }
            });
        }
        // Same request submitDelayTasks makes: the delayed list, page 1, with no coordinates.
        return this.getMyTasksByType(ASSIGNMENTS_DELAYED, 1, -1.0, -1.0);
    }

    /**
     * @param searchType  搜索类型
     * @param pageNumber  请求分页页码
     */
    public Observable<Response> getMyTasksByType(int searchType, int pageNumber, double longitude, double latitude) {
        // Default page size is 8, but it is ignored for searchType 2, which always asks for 100.
        return getMyTasksByType(searchType, pageNumber, 8, longitude, latitude);
    }

    public Observable<Response> getMyTasksByType(int searchType, int pageNumber, int count, double longitude, double latitude) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("page", pageNumber);
        // searchType 2 forces count 100 and drops both coordinates. For other types, -1 for either
        // coordinate omits only that key. Example: type 1, count 8, longitude 120.1 and latitude
        // -1 send searchType, page, count 8 and longitude.
        if (searchType == 2) {
            params.put("count", 100);
        } else {
            params.put("count", count);
        }
        if (longitude != -1 && searchType != 2) {
            params.put("longitude", longitude);
        }
        if (latitude != -1 && searchType != 2) {
            params.put("latitude", latitude);
        }
        // 延迟提交列表中标记本地是否已有答案
        return this.get("2/tasks/getMyTasksByType", params)
                .map(new Function<Response, Response>() {
                    @Override
                    public Response apply(Response response) throws Exception {
                        // For delayed lists with code 200, each task gets eFlag 1 when an offline
                        // or saved answer exists locally for its assignmentId, else 0, and the
                        // rebuilt array replaces tasks. Other codes and types pass through
                        // untouched. The lookups run on whichever thread emits the response.
                        if (response.getMeta().getCode() == 200 && searchType == 2) {
                            JsonObject data = response.getData();
                            JsonArray tasks = JsonUtil.jsonElementToArray(data.get("tasks"));
                            JsonArray newTasks = new JsonArray();
                            for (JsonElement taskJson : tasks) {
                                JsonObject item = JsonUtils.jsonElementToJsonObject(taskJson);
                                long assignmentId = JsonUtil.jsonElementToLong(item.get("assignmentId"));
                                // 判断本地是否存在离线答案或答案
                                boolean existsOfflineAnswer = AnswerService.getInstance().existOfflineAnswer(assignmentId);
                                boolean existsAnswer = AnswerService.getInstance().existAnswer(assignmentId);
                                if (existsOfflineAnswer || existsAnswer) {
                                    item.addProperty("eFlag", 1);
                                } else {
                                    item.addProperty("eFlag", 0);
                                }
                                newTasks.add(item);
                            }
                            data.add("tasks", newTasks);
                        }
                        return response;
                    }
                });
    }

    public Observable<Response> getMyAllTasks() {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", 0);
        return this.get("2/tasks/getMyAllTasks", params)
                .map(new Function<Response, Response>() {
                    @Override
                    public Response apply(Response response) throws Exception {
                        // Each of the three period arrays is rebuilt into a fresh array under the
                        // same key; an absent key makes getAsJsonArray return null, which
                        // filterData skips.
                        JsonObject json = response.getData();
                        JsonArray weekTasks = json.getAsJsonArray("weekTasks");
                        JsonArray weekMonthTasks = json.getAsJsonArray("weekMonthTasks");
                        JsonArray greaterMonthTasks = json.getAsJsonArray("greaterMonthTasks");
                        filterData(json, weekTasks, "weekTasks");
                        filterData(json, weekMonthTasks, "weekMonthTasks");
                        filterData(json, greaterMonthTasks, "greaterMonthTasks");
                        return response;
                    }

                    // Copies every element into a new array, so each must be a JSON object or
                    // getAsJsonObject throws and the Observable errors.
                    private void filterData(JsonObject jsonObject, JsonArray dataJsonArray, String key) {
                        if (dataJsonArray != null) {
                            JsonArray newDataJsonArray = new JsonArray();
                            int dataLen = dataJsonArray.size();
                            for (int j = 0; j < dataLen; j++) {
                                JsonObject dataJsonObject = dataJsonArray.get(j).getAsJsonObject();
                                JsonUtil.jsonElementToInteger(dataJsonObject.get("assignmentStatus"));
                                newDataJsonArray.add(dataJsonObject);
                            }
                            jsonObject.add(key, newDataJsonArray);
                        }
                    }
                });
    }

    public void cleanCompletedAssignment2_3() {
        if (!UserService.getInstance().isLogin()) {
            return;
        }
        // Fetches the assignments the server reports as removed, with no parameters, then deletes
        // each one's local media and answers.
        Map<String, Object> params = new HashMap<>();
        get("2.3/tasks/getRemovedAssignments", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        // lastUpdateTime from the response is stored in Prefs before any deletion
                        // starts.
                        Prefs.putString("lastUpdateTime", JsonUtils.jsonElementToString(data.get("lastUpdateTime")));
                        final JsonArray assignmentIds = JsonUtils.jsonElementToArray(data.get("assignmentIds"));
                        // The deletions run on a new thread because the callback is delivered on
                        // the main thread and deleteAssignment does directory removals; within
                        // that thread the ids are handled one after another.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (JsonElement element : assignmentIds) {
                                    long assignmentId = JsonUtils.jsonElementToInteger(element);
                                    TaskService.this.deleteAssignment(assignmentId);
                                }
                            }
                        }).start();
                    }
                });
    }

    /**
     * Deletes the five per-assignment folders named by the id under the media roots, then all
     * three kinds of stored answer. An IOException from any folder stops the remaining folder
     * deletes, but the answer deletes after the catch still run.
     */
    private void deleteAssignment(long assignmentId) {
        MediaService mediaService = MediaService.getInstance();
        AnswerService answerService = AnswerService.getInstance();
        String assignmentIdStr = String.valueOf(assignmentId);
        File oldVersionImageCacheDir = new File(mediaService.getOldVersionImageCacheDir(), assignmentIdStr);
        File imageCacheDir = new File(mediaService.getImageCacheDir(), assignmentIdStr);
        File imageFilesDir = new File(mediaService.getImageFilesDir(), assignmentIdStr);
        File audioFilesDir = new File(mediaService.getAudioFilesDir(), assignmentIdStr);
        File movieFilesDir = new File(mediaService.getMovieFilesDir(), assignmentIdStr);
        try {
            if (oldVersionImageCacheDir.exists()) {
                FileUtils.deleteDirectory(oldVersionImageCacheDir);
            }
            if (imageCacheDir.exists()) {
                FileUtils.deleteDirectory(imageCacheDir);
            }
            if (imageFilesDir.exists()) {
                FileUtils.deleteDirectory(imageFilesDir);
            }
            if (audioFilesDir.exists()) {
                FileUtils.deleteDirectory(audioFilesDir);
            }
            if (movieFilesDir.exists()) {
                FileUtils.deleteDirectory(movieFilesDir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        answerService.deleteAnswer(assignmentId);
        answerService.deleteTempAnswer(assignmentId);
        answerService.deleteOfflineAnswer(assignmentId);
    }

    /**
     * 保存任务id和作业Id
     */
    public boolean saveTaskInfo(long taskId, long assignmentId) {
        // Records the pair as an empty file named by assignmentId inside a folder named by taskId,
        // created on demand; an existing file is left as is. Always returns true, even when file
        // creation throws.
        File dir = getTaskFolderPath(taskId + "");
        File file = new File(dir, assignmentId + "");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 清除记录文件
     */
    public boolean cleanTaskInfo() {
        // Walks every file under the map root recursively, since a null extension filter means all
        // files. It deletes a marker whose name is numeric and which has neither a temporary nor
        // an offline answer; task folders stay in place and non-numeric names are skipped. Errors
        // are printed and true is returned regardless.
        try {
            if (getCachedTaskInfoDir().isDirectory()) {
                Iterator<File> iterator = FileUtils.iterateFiles(getCachedTaskInfoDir(), null, true);
                AnswerService answerService = AnswerService.getInstance();
                while (iterator.hasNext()) {
                    File assignmentFile = iterator.next();
                    String assignmentId = assignmentFile.getName();
                    if (NumberUtils.isNumber(assignmentId)) {
                        long id = Long.parseLong(assignmentId);
                        if (!answerService.existTempAnswer(id) &&
                                !answerService.existOfflineAnswer(id)) {
                            assignmentFile.delete();
                        }
                    }
                }
            }
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public String[] getAssignmentIds(long taskId) {
        // Returns the file names in this task's folder, one per saved assignment id;
        // getTaskFolderPath creates the folder first, so a task with no markers normally yields an
        // empty array from list().
        File dirFile = getTaskFolderPath(taskId + "");
        if (dirFile.exists()) {
            return dirFile.list();
        } else {
            return new String[]{};
        }
    }

    /**
     * Creating the folder here means even a read such as getAssignmentIds leaves an empty task
     * folder behind.
     */
    private File getTaskFolderPath(String folder) {
        File taskFolder = new File(getCachedTaskInfoDir(), folder);
        if (!taskFolder.exists()) {
            taskFolder.mkdirs();
        }
        return taskFolder;
    }

    /**
     * Root of the task-assignment map: the app's external files directory when external storage is
     * mounted, otherwise the same name under internal files, created if missing. If the mount
     * state changes between calls, markers stored in the other location are not seen.
     */
    private File getCachedTaskInfoDir() {
        Context context = this.defaultContext;
        File cacheFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFile = this.defaultContext.getExternalFilesDir("task-assignment-map");
        } else {
            cacheFile = new File(this.defaultContext.getFilesDir(), "task-assignment-map");
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    // ------------------------------------------------------阿里云相关--------------------------------------------------------------------

    public Observable<Response> getAlyunUploadTasks(Context context) {
        // Passes null as the parameter map to the three-argument get.
        return this.get("2.5/tasks/getAlyunUploadTasks", null, true);
    }

    /**
     * Turns a null list into an empty one so a for-each loop can run over it.
     */
    private <T> List<T> safe(List<T> other) {
        return other == null ? Collections.<T>emptyList() : other;
    }

    /**
     * total and count are the step count and the 1-based current step from submitAssignment; the
     * last call reports count equal to total with 50 of 100 and an empty filename.
     */
    public interface SubmitProgress {
        /**
         * @param doUploadCurrentSize    当前上传文件上传字节数
         * @param doUploadCurrentTotal   当前上传文件字节数
         * @param allFileTotalSize       所有文件的总大小
         * @param allFileUploadDoneSize  所有文件上传完成的大小
         */
        void progress(long total, long count, long doUploadCurrentSize, long doUploadCurrentTotal, String filename, long allFileTotalSize, long allFileUploadDoneSize);
    }

    /**
     * Handed through to FileService.uploadFileWithFileService for each file upload;
     * submitAssignment itself never calls cancel.
     */
    public interface SubmitCancelable {
        boolean cancel();
    }
}
