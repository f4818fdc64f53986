/*
 * Manages two advertising flows backed by preferences. For the screen ad, the entry is fetched
 * from the server, its zip package is downloaded and unpacked into an external cache directory,
 * and the entry is stored under AD_JSON with a filePath pointing to the unpacked index.html.
 * getAdInfo, exitsAd and needShowAd read that entry back, while saveAdStatus and delAdRecode keep
 * the time the app went to the background, so needShowAd can wait out the ad's interval.
 * Third-party ad settings are fetched into THIRD_PARD_AD_JSON, updated by saveThirdPardAdLog, and
 * queried by isNeedShow and isShowVedio.
 */
package com.brarara.service.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.utils.JsonUtils;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

public class AdService extends BaseService {


    /**
     * INSTANCE is built when the holder class loads on the first getInstance call.
     */
    private static final class AdServiceHolder {
        public static final AdService INSTANCE = new AdService();
    }


    public static synchronized AdService getInstance() {
        return AdServiceHolder.INSTANCE;
    }


    /**
     * 用户获取有效的屏幕广告
     */
    public void getScreenAd2_2() {
        //TODO 先请求本地缓存广告数据，判断本地广告是否过期,如果没过期则只会已有的cmsId;
        String adJson = SharedPrefsUtils.getStringPreference(defaultContext, WcsConstants.AD_JSON);
        // -1 tells the server that no screen ad is cached; otherwise the cached entry's id is
        // sent.
        int cmsId = -1;
        if (StringUtils.isNotEmpty(adJson)) {
            // Expects the cached string to parse as a JSON object, which is what this class writes
            // under AD_JSON.
            JsonObject adJsonObj = new JsonParser().parse(adJson).getAsJsonObject();
            cmsId = JsonUtil.jsonElementToInteger(adJsonObj.get("id"), -1);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("screenType", 0);// 首页
        param.put("id", cmsId);
        param.put("deviceType", 2);//设备类型：1=web, 2=android, 3=ios, 4=m(wap)
        get("2.2/admin/getScreenAd", param)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject jsonResult) {
                        JsonArray screenArray = JsonUtil.jsonElementToArray(jsonResult.get("screenAd"));
                        int isActive = JsonUtils.jsonElementToInteger(jsonResult.get("isActive"));
                        // When the screenAd list is empty and isActive is 0, the whole directory
                        // holding the cached ad file is deleted and AD_JSON is forgotten. With any
                        // other isActive nothing is touched. In either case the method returns
                        // here.
                        if (screenArray.size() == 0) {//无可用屏幕广告,清掉缓存广告
                            //TODO 判断是否需要清掉缓存广告（当前是活动状态，并且有本地缓存广告时）
                            String adInfo = Prefs.getString(WcsConstants.AD_JSON, "");
                            if (StringUtils.isNotEmpty(adInfo) && isActive == 0) {
                                JsonObject adInfoObj = new JsonParser().parse(adInfo).getAsJsonObject();
                                String filePath = JsonUtil.jsonElementToString(adInfoObj.get("filePath"));
                                File adFile = new File(filePath);
                                // Cleanup runs only when the recorded file is still on disk, so an
                                // AD_JSON entry whose file is gone stays in preferences here;
                                // getAdInfo removes such entries later.
                                if (adFile.exists()) {//存在广告才执行清理操作
                                    try {
                                        //删除缓存广告文件以及缓存广告
                                        FileUtils.deleteDirectory(adFile.getParentFile());
                                        Prefs.remove(WcsConstants.AD_JSON);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            return;
                        }
                        boolean isConnect = Connectivity.isConnectedMobile(defaultContext);
                        // The download-or-delete branch runs only when Connectivity does not
                        // report a mobile connection, and it uses only the first screenAd entry.
                        // An isActive of 1 downloads the ad; any other value deletes it.
                        if (!isConnect) {
                            JsonObject screenJson = JsonUtils.jsonElementToJsonObject(screenArray.get(0));
                            // Both branches derive paths from the link. For a link ending in
                            // promo.zip, the directory is ad/promo under the external cache and
                            // the file is ad/promo/promo.zip.
                            String imageLink = JsonUtils.jsonElementToString(screenJson.get("imageLink"));
                            // TODO 开启子线程去获取能获取到广告,则下载广告;获取不到 不做处理；
                            if (isActive == 1) {
                                // Fetches the link synchronously on a new OkHttpClient; because of
                                // observeOn(io), this callback runs on an io thread.
                                Request request = new Request.Builder().url(imageLink).build();
                                try {
                                    File adCacheDir = new File(getAdCacheDir(), FilenameUtils.getBaseName(imageLink));
                                    if (!adCacheDir.exists()) {
                                        adCacheDir.mkdirs();
                                    }
                                    Response response = new OkHttpClient().newCall(request).execute();
                                    // A non-2xx reply closes the body to release the connection
                                    // and abandons the download, leaving the directory that was
                                    // just created in place.
                                    if (!response.isSuccessful()) {
                                        response.body().close();
                                        return;
                                    }
                                    File adFile = new File(adCacheDir, FilenameUtils.getName(imageLink));
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(adFile);
                                        IOUtils.copy(response.body().byteStream(), out);
                                    } finally {
                                        // Both the file stream and the response body are closed
                                        // even if the copy throws.
                                        IOUtils.closeQuietly(out);
                                        response.body().close();
                                    }
                                    // Only a .zip download is unpacked and recorded in AD_JSON;
                                    // any other file stays in the cache directory without an
                                    // entry.
                                    if (adFile.getAbsolutePath().endsWith(".zip")) {
                                        final File unpackDir = adFile.getParentFile();
                                        ZipUtil.unpack(adFile, unpackDir, new NameMapper() {
                                            @Override
                                            public String map(String name) {
                                                // Entry names that resolve outside unpackDir map to
                                                // null, which makes ZipUtil skip them.
                                                return isWithinDir(unpackDir, name) ? name : null;
                                            }
                                        });
                                        // filePath points at index.html inside the unpack
                                        // directory, for example ad/promo/index.html, and
                                        // getAdInfo later checks that this file exists.
                                        String filePath = adFile.getParentFile() + File.separator + "index.html";
                                        screenJson.addProperty("filePath", filePath);
                                        Prefs.putString(WcsConstants.AD_JSON, screenJson.toString());
                                        //解压完成删除zip包
                                        adFile.delete();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // For an isActive other than 1, removes the cached file for this
                                // link, if present, together with the stored entry.
                                File adCacheDir = new File(getAdCacheDir(), FilenameUtils.getBaseName(imageLink));
                                File adFile = new File(adCacheDir, FilenameUtils.getName(imageLink));
                                if (adFile.exists()) {
                                    adFile.delete();
                                }
                                //删除sp内缓存广告信息
                                Prefs.remove(WcsConstants.AD_JSON);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            // Logs the failure before handing it to DefaultSubscriber's own error
                            // handling.
                            Log.wtf("getScreenAd :e", e.toString());
                        }
                        super.onError(e);
                    }
                });
    }

    public void getThirdPardAd(Context context) {
        String deviceId = "";
        try {
            // The device id falls back to an empty string if the lookup throws. Concatenating with
            // an empty string also turns a null id into the text null.
            deviceId = "" + UserService.getInstance().getJPushDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("deviceId", deviceId);
        get("2/ad/checkAdDisplayEnabled", param, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject jsonResult) {
                        // Replaces the whole cached third-party configuration with the server
                        // reply.
                        Prefs.remove(WcsConstants.THIRD_PARD_AD_JSON);
                        Prefs.putString(WcsConstants.THIRD_PARD_AD_JSON, jsonResult.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.wtf("getScreenAd :e", e.toString());
                        super.onError(e);
                    }
                });
    }


    public void saveThirdPardAdLog(Context context, int type, long adType) {
        String deviceId = "";
        try {
            deviceId = "" + UserService.getInstance().getJPushDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("deviceId", deviceId);
        param.put("type", type);
        param.put("adType", adType);
        Log.wtf("AdLog", param.toString());
        post("2/ad/saveAdLog", param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject jsonResult) {
                        String adJson = SharedPrefsUtils.getStringPreference(defaultContext, WcsConstants.THIRD_PARD_AD_JSON);
                        // The status for this type changes only when a configuration is cached and
                        // the reply carries videoFlag. For example, type 3 with videoFlag 0
                        // rewrites displayStatus {"3":1} to {"3":0} and stores it back.
                        if (StringUtils.isNotEmpty(adJson) && jsonResult.get("videoFlag") != null) {
                            JsonObject adJsonObj = new JsonParser().parse(adJson).getAsJsonObject();
                            JsonObject displayStatus = JsonUtil.jsonElementToJsonObject(adJsonObj.get("displayStatus"));
                            // An existing key for the type is required; a type that is not yet in
                            // displayStatus is not added.
                            if (adJsonObj.get("displayStatus") != null && displayStatus.get(type + "") != null) {
                                displayStatus.remove(type + "");
                                displayStatus.addProperty(type + "", jsonResult.get("videoFlag").getAsInt());
                                adJsonObj.remove("displayStatus");
                                // The modified displayStatus object is re-attached and the full
                                // JSON is stored again, because edits on the parsed copy do not
                                // reach preferences by themselves.
                                adJsonObj.add("displayStatus", displayStatus);
                                Prefs.remove(WcsConstants.THIRD_PARD_AD_JSON);
                                Prefs.putString(WcsConstants.THIRD_PARD_AD_JSON, adJsonObj.toString());
                            }
                        }
                        Log.wtf("AdLog", adJson);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Scans adConfig in order and lets the first entry whose locationType equals type decide: an
     * enableFlag of 1 gives true, anything else gives false. No cached configuration, an empty
     * adConfig or no matching entry also give false.
     */
    public boolean isNeedShow(int type) {
        String adJson = SharedPrefsUtils.getStringPreference(defaultContext, WcsConstants.THIRD_PARD_AD_JSON);
        if (StringUtils.isNotEmpty(adJson)) {
            JsonObject configAdvert = new JsonParser().parse(adJson).getAsJsonObject();
            JsonArray adConfigArray = JsonUtil.jsonElementToArray(configAdvert.get("adConfig"));
            if (adConfigArray.size() > 0) {
                for (int i = 0; i < adConfigArray.size(); i++) {
                    JsonObject adConfig = JsonUtil.jsonElementToJsonObject(adConfigArray.get(i));
                    if (adConfigArray.get(i) != null && adConfig.get("locationType").getAsInt() == type) {
                        return adConfig.get("enableFlag").getAsInt() == 1;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the cached displayStatus holds the key targetId, as text, with the value 1;
     * saveThirdPardAdLog keeps that value current from videoFlag.
     */
    public boolean isShowVedio(int targetId) {
        String adJson = SharedPrefsUtils.getStringPreference(defaultContext, WcsConstants.THIRD_PARD_AD_JSON);
        Log.wtf("AdLog12", adJson);
        if (StringUtils.isNotEmpty(adJson)) {
            JsonObject adJsonObj = new JsonParser().parse(adJson).getAsJsonObject();
            JsonObject displayStatus = JsonUtil.jsonElementToJsonObject(adJsonObj.get("displayStatus"));
            if (adJsonObj.get("displayStatus") != null && displayStatus.get(targetId + "") != null) {
                return displayStatus.get(targetId + "").getAsInt() == 1;
            }
        }
        return false;
    }

    /**
     * Resolves both paths canonically, so .. segments and symlinks are followed before comparing.
     * The separator suffix stops a sibling such as ad/promo2 from matching ad/promo, and a name
     * resolving to dir itself also fails. An IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 保存广告文件的目录
     *
     * @return 文件目录
     */
    private File getAdCacheDir() {
        // Returns the directory ad under FileService's external cache directory, created on
        // demand; both the download path and the delete path call this.
        File cacheDir = new File(FileService.getInstance().getExternalCacheDir(), "ad");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 广告是否存在
     *
     * @return boolean true存在 false不存在
     */
    public boolean exitsAd() {
        // Checks only that an entry is stored, not that its file exists; getAdInfo makes that
        // check.
        String adInfo = Prefs.getString(WcsConstants.AD_JSON, "");
        if (StringUtils.isNotEmpty(adInfo)) {
            return true;
        }
        return false;
    }

    /**
     * 获取广告信息
     *
     * @return JsonObject
     */
    public JsonObject getAdInfo() {
        // Returns the stored entry only if its filePath exists on disk. Otherwise it drops the key
        // through the default SharedPreferences and returns null.
        String adInfo = Prefs.getString(WcsConstants.AD_JSON, "");
        if (StringUtils.isNotEmpty(adInfo)) {
            JsonObject adInfoObj = new JsonParser().parse(adInfo).getAsJsonObject();
            String filePath = JsonUtil.jsonElementToString(adInfoObj.get("filePath"));
            File adFile = new File(filePath);
            if (adFile.exists()) {
                return adInfoObj;
            }
            PreferenceManager.getDefaultSharedPreferences(defaultContext).edit().remove(WcsConstants.AD_JSON).commit();
        }
        return null;
    }

    /**
     * 判断app是否进入后台
     *
     * @param context Context
     * @return boolean true-》进入后台
     */
    public boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Counts the app as in the background when the top task belongs to another package; an
        // empty task list counts as foreground.
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * 保存广告状态
     *
     * @param context Context
     */
    public void saveAdStatus(Context context) {
        // Records the time only when the app is in the background and a screen ad is stored, which
        // gives needShowAd its starting point.
        if (isApplicationBroughtToBackground(context)) {
            if (exitsAd()) {
                Prefs.putLong(ENTER_BG_TIME, System.currentTimeMillis());
            }
        }

    }

    /**
     * Preference key for the time the app went to the background; an absent value reads as -1 in
     * needShowAd.
     */
    private final String ENTER_BG_TIME = "enter_bg_time";

    /**
     * 删除广告记录
     *
     * @return boolean
     */
    public boolean delAdRecode() {
        // Clears the recorded time, so needShowAd returns false until saveAdStatus records a new
        // one.
        Prefs.remove(ENTER_BG_TIME);
        return true;
    }

    /**
     * 需要展示广告
     *
     * @return boolean true需要
     */
    public boolean needShowAd() {
        // No recorded background time means no ad.
        if (Prefs.getLong(ENTER_BG_TIME, -1) == -1) {
            return false;
        }
        if (exitsAd()) {
            if (getAdInfo() != null) {
                // interval is in minutes and defaults to 0 when absent. With a background entry
                // time of T ms and an interval of 5, the ad is due once the current time is after
                // T + 300000.
                long lastMinute = JsonUtils.jsonElementToLong(getAdInfo().get("interval"), 0);//上次进入后台时间 -- 多少分钟后
                Date lastTime = new Date(Prefs.getLong(ENTER_BG_TIME, -1) + lastMinute * 60 * 1000);
                Date date = new Date();
                if (date.after(lastTime)) {
                    // Clearing the time makes the ad show at most once per trip to the background.
                    Prefs.remove(ENTER_BG_TIME);
                    return true;
                }
            }
        }

        return false;
    }
}
