/*
 * Drives app start-up and upkeep. applicationInit writes the bundled status and reward files into
 * the wcs directory, sets the UI language once, asks for one GPS fix to report the city, and
 * starts the admin and cleanup calls. mainActivityInit clears finished work, fetches countries,
 * registers Wi-Fi listeners that submit queued work, and polls free heap every 10 seconds.
 * Run-once steps are gated by SharedPreferences flags built from INIT. The reward file written
 * here is read back by getRewardJsonArray, while getStatusDesc reads the per-language asset
 * directly.
 */
package com.brarara.service.service;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.LanguageSetting;
import com.gcssloop.encrypt.symmetric.AESUtil;
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.utils.JsonUtils;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EncodingUtils;

/**
 * 系统服务
 */
public class SystemService extends BaseService {

    /**
     * Returns the instance held by SystemServiceHolder; getStatusDesc and the memory poll in
     * mainActivityInit also reach the instance through this method.
     */
    public static synchronized SystemService getInstance() {
        return SystemServiceHolder.INSTANCE;
    }

    private LocationService mLocationService = LocationService.getInstance();

    /**
     * Serves three roles: the SharedPreferences key marking the one-time language setup, the value
     * stored under every run-once flag, and the prefix of the per-version city flag built in
     * initCities.
     */
    private static final String INIT = "wcs_init";

    /**
     * Language codes in match order for initDefaultLanguage, where the first code contained in the
     * device language wins; the edition checks compare against the same codes.
     */
    public static String[] LanguageType = {"zh", "en", "ms", "vi", "km"};

    /**
     * Emits "init completed" once per subscription, whether the city import ran, was skipped or
     * returned false; the import runs synchronously on whichever scheduler subscribes.
     */
    public Observable<String> initCities() {
        return Observable.create(emitter -> {
            Context context = this.defaultContext;
            // The flag key changes with every app version; for example, version name 2.3.1 with
            // code 231 gives wcs_init-2.3.1-231, so the city table is imported again once after
            // each upgrade.
            String key = INIT + "-" + getVersionName(context) + "-" + getVersionCode(context);
            String initValue = SharedPrefsUtils.getStringPreference(context, key);
            if (StringUtils.isEmpty(initValue)) {
                boolean initCitiesResult = mLocationService.initCities();
                // The flag is written only when the import reports success, so a failed import is
                // tried again on the next call.
                if (initCitiesResult) {
                    SharedPrefsUtils.setStringPreference(context, key, INIT);
                }
            }
            emitter.onNext("init completed");
        });
    }

    /**
     * Steps run in this order: the status and reward files are written first. The UI language is
     * set only while the INIT key is unset. A single GPS fix is requested only when both coarse
     * and fine location permissions are granted. The admin, log and task cleanup calls run in
     * every case.
     */
    public void applicationInit() {
        initRewardUtil();
        initAllStatusDesc();

        // 初始化界面语言
        Context context = this.defaultContext;
        // Unlike the per-version key in initCities, this key never changes, so the language is
        // derived from the device locale only once and a later choice made through setLanguage is
        // not replaced.
        String strInit = SharedPrefsUtils.getStringPreference(context, INIT);
        if (StringUtils.isEmpty(strInit)) {
            initDefaultLanguage();
            SharedPrefsUtils.setStringPreference(context, INIT, INIT);
        }

        // 获取GPS定位并更新城市
        if (ContextCompat.checkSelfPermission(this.defaultContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.defaultContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Requests one high-accuracy fix (numUpdate 1, interval 0, distance 100) with
            // city-code lookup off, since the city is matched here by name through getGPSCity.
            LocationParams locationParams = new LocationParams.Builder()
                    .setAccuracy(LocationAccuracy.HIGH)
                    .setDistance(100)
                    .setGetCityCode(false)
                    .setInterval(0)
                    .setNumUpdate(1)
                    .build();
            // Results are delivered on the main thread; the doOnError hook does nothing with
            // location errors.
            LocationService.getInstance().getLocationUpdates(locationParams)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {

                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseLocationService.DefaultLocationSubscriber() {
                        @Override
                        public void success(BaseLocationService.LocationInfo location) {
                            // Fixes with type -1 are skipped, so no city update is sent for them.
                            if (location.getType() != -1) {
                                String cityName = location.getCity();
                                City gpsCity = LocationService.getInstance().getGPSCity(cityName);
                                City selectedName = LocationService.getInstance().getSelectedCity();
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();

                                // If either lookup yields no city, or the update call throws, the
                                // exception is printed and dropped, and no server update happens.
                                try {
                                    updateCityId(gpsCity.getCityId(), selectedName.getCityId(), latitude, longitude);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        AdminService.getInstance().getAssignmentStatusDescV2();

        // 获取奖励单位
        AdminService.getInstance().getRewardUnits();

        // 删除log
        deleteHttpLog();

        TaskService.getInstance().cleanTaskInfo();
    }

    /**
     * Removes httplog.txt from the app files directory at start-up; a missing file is simply
     * skipped.
     */
    private void deleteHttpLog() {
        File httpLogFile = new File(defaultContext.getFilesDir(), "httplog.txt");
        if (httpLogFile.exists()) {
            httpLogFile.delete();
        }
    }

    /**
     * Mind the argument order: updateCityIdV2 takes the selected city id first, then the GPS city
     * id, then the coordinates. The response is ignored, because subscribing serves only to send
     * the request.
     */
    private void updateCityId(Long gpsCityId, Long selectedCityId, double latitude, double longitude) {
        UserService.getInstance().updateCityIdV2(selectedCityId, gpsCityId, latitude, longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject jsonObject) {

                    }
                });
    }

    /**
     * Each time connectivity changes to a connected Wi-Fi network, queued assignments are
     * submitted on the main thread; disconnected states and non-Wi-Fi types are filtered out.
     */
    private void submitOfflineAssignment() {
        ReactiveNetwork.observeNetworkConnectivity(this.defaultContext)
                .subscribeOn(Schedulers.io())
                .filter(ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED))
                // 判断是否Wifi
                .filter(ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    TaskService.getInstance().submitDelayAssignments();
                });
    }

    /**
     * Submits queued answers at once if Wi-Fi is already connected, then listens so that later
     * Wi-Fi connections submit them too; the isAutoSubmit preference counts as true when unset.
     */
    private void submitOfflineAnswer() {
        if (SharedPrefsUtils.getBooleanPreference(defaultContext, "isAutoSubmit", true)) {
            // Wifi自动提交
            if (com.brarara.common.Connectivity.isConnectedWifi(defaultContext)) {
                TaskService.getInstance().submitDelayTasks();
            }
        }

        ReactiveNetwork.observeNetworkConnectivity(this.defaultContext)
                .subscribeOn(Schedulers.io())
                .filter(ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED))
                // 判断是否Wifi连接
                .filter(ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    // The preference is read again on every event, so turning automatic submission
                    // off takes effect without subscribing again.
                    if (SharedPrefsUtils.getBooleanPreference(defaultContext, "isAutoSubmit", true)) {
                        TaskService.getInstance().submitDelayTasks();
                    }
                });
    }

    /**
     * Completed assignments and answer zip files are cleaned before the attribute fetch that may
     * start image compression. The countries result is ignored. The two Wi-Fi listeners are
     * registered, and the memory poll starts at once.
     */
    public void mainActivityInit() {
        // 清理已经完成的任务
        TaskService.getInstance().cleanCompletedAssignment2_3();
        // 清理答案压缩包
        AnswerService.getInstance().cleanAnswerZipFile();
        // 压缩图片
        compressImage();
        // 获取国家码
        AdminService.getInstance().getCountries().subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject jsonObject) {

                    }
                });

        //提交离线任务(Wifi)
        this.submitOfflineAssignment();
        // 提交监听网络的延时提交任务
        this.submitOfflineAnswer();

        // RxJava轮询，可用内存不足时清理内存
        Observable.interval(0, 10, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(aLong -> {
                    // Runtime.freeMemory is the unused part of the current Java heap in bytes,
                    // turned into whole MB by integer division; for example, 1,900,000 bytes gives
                    // 1, and any value of 1 MB or less triggers clearMemory.
                    int avaMemory = (int)Runtime.getRuntime().freeMemory() / 1024 / 1024;
                    if (avaMemory <= 1) {
                        getInstance().clearMemory();
                    }
                });
    }

    /**
     * Acts only for a logged-in user: it fetches the customer attributes, stores
     * enableCompressImage as true only when jpgToWebp is 1, stores uploadLimitSize in Prefs, and
     * starts MediaService compression only for that value 1.
     */
    private void compressImage() {
        if (UserService.getInstance().isLogin()) {
            UserService.getInstance().getCustomerAttributeV2().subscribe(new DefaultSubscriber() {
                @Override
                public void success(JsonObject jsonObject) {
                    int jpgToWebp = JsonUtil.jsonElementToInteger(jsonObject.get("jpgToWebp"));
                    int uploadLimitSize = JsonUtil.jsonElementToInteger(jsonObject.get("uploadLimitSize"));
                    Prefs.putBoolean("enableCompressImage", jpgToWebp == 1);
                    Prefs.putInt("uploadLimitSize", uploadLimitSize);

                    if (jpgToWebp == 1) {
                        MediaService.getInstance().compressImage();
                    }
                }
            });
        }
    }

    private static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Looks up this app's own package; on any exception the trace is printed and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The edition checks compare mSysConfig.edition with codes from LanguageType; a null edition
     * gives false because the literal is the receiver of equals.
     */
    public boolean isChinaEdition() {
        return "zh".equals(mSysConfig.edition);
    }

    public boolean isMalaysiaEdition() {
        return "ms".equals(mSysConfig.edition);
    }

    public boolean isCambodiaEdition() {
        return "km".equals(mSysConfig.edition);
    }

    /**
     * The && chain writes the files in the order en, ms, zh, km and stops at the first failure, so
     * the remaining files are not written and false is returned.
     */
    private boolean initAllStatusDesc() {
        final String enStatusDesc = "assignment_status_desc-en.json";
        final String msStatusDesc = "assignment_status_desc-ms.json";
        final String zhStatusDesc = "assignment_status_desc-zh.json";
        final String kmStatusDesc = "assignment_status_desc-km.json";

        return initStatusDesc(enStatusDesc) && initStatusDesc(msStatusDesc)
                && initStatusDesc(zhStatusDesc) && initStatusDesc(kmStatusDesc);
    }

    /**
     * Copies the named asset into the wcs directory, replacing any earlier copy. It returns false
     * on any exception, such as a missing asset. Try-with-resources closes both streams even when
     * the copy fails.
     */
    public boolean initStatusDesc(String descName) {
        Context context = this.defaultContext;

        try {
            File infoFile = new File(getWcsFilesDir(), descName);
            try (InputStream in = context.getAssets().open(descName);
                 FileOutputStream out = new FileOutputStream(infoFile)) {
                IOUtils.copy(in, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a map from status code to description from the asset for the current UI language; for
     * example, language en reads assignment_status_desc-en.json from assets, not the copy made by
     * initStatusDesc. Each element of assignmentStatusDesc becomes a StatusDesc keyed by
     * assignmentStatus, and a repeated status keeps the last entry.
     */
    public SparseArray<StatusDesc> getStatusDesc() {
        SparseArray<StatusDesc> statusDescSparseArray = new SparseArray<>();
        String fileName = "assignment_status_desc-" + getInstance().getLanguage() + ".json";

        try {
            String content = getStringFromAssets(fileName);

            if (StringUtils.isNotEmpty(content)) {
                JsonObject contentJson = JsonUtils.parseToJsonObject(content);
                JsonElement statusDescElement = contentJson.get("assignmentStatusDesc");
                JsonArray jsonArray = JsonUtils.jsonElementToArray(statusDescElement);
                int jsonSize = jsonArray.size();

                for (int i = 0; i < jsonSize; i++) {
                    JsonObject i_Json = jsonArray.get(i).getAsJsonObject();
                    int assignmentStatus = JsonUtil.jsonElementToInteger(i_Json.get("assignmentStatus"));
                    String assignmentStatusText = JsonUtil.jsonElementToString(i_Json.get("assignmentStatusText"));
                    String assignmentStatusColor = JsonUtil.jsonElementToString(i_Json.get("assignmentStatusColor"));
                    String buttonText = JsonUtil.jsonElementToString(i_Json.get("buttonText"));
                    String multiSubmitButtonText = JsonUtil.jsonElementToString(i_Json.get("multiSubmitButtonText"));
                    String assignmentStatusMsg = JsonUtil.jsonElementToString(i_Json.get("assignmentStatusMsg"));

                    StatusDesc statusDesc = new StatusDesc();
                    statusDesc.assignmentStatus = assignmentStatus;
                    statusDesc.assignmentStatusText = assignmentStatusText;
                    statusDesc.assignmentStatusColor = assignmentStatusColor;
                    statusDesc.buttonText = buttonText;
                    statusDesc.multiSubmitButtonText = multiSubmitButtonText;
                    statusDesc.assignmentStatusMsg = assignmentStatusMsg;

                    statusDescSparseArray.put(statusDesc.assignmentStatus, statusDesc);
                }
            }
        } catch (Exception e) {
            // A parse error still returns the entries added before it; a missing or empty asset
            // gives an empty map.
            e.printStackTrace();
        }

        return statusDescSparseArray;
    }

    /**
     * Turns the units object of rewardUnits.json, which maps country codes to units, into an array
     * written to the wcs directory for getRewardJsonArray; for example, units {"MY": {...}}
     * becomes [{..., "countryCode": "MY"}]. The enabledRelease value is saved as an integer
     * preference under the same GET_REWARD_VERSION key that names the output file.
     */
    public boolean initRewardUtil() {
        JsonArray retJsonArray = new JsonArray();
        try {
            File rewardInfoFile = new File(getWcsFilesDir(), WcsConstants.GET_REWARD_VERSION + ".json");
            String content = getStringFromAssets("rewardUnits.json");

            if (StringUtils.isNotEmpty(content)) {
                // 获取所有的数据表单JSONOBJECT
                JsonObject contentJson = JsonUtils.parseToJsonObject(content);
                // 获取所有国家代码单位数据
                JsonElement units = contentJson.getAsJsonObject("units");
                JsonObject unitsJson = JsonUtils.jsonElementToJsonObject(units);
                // 获取当前的配置信息
                int enabledReleases = JsonUtils.jsonElementToInteger(contentJson.get("enabledRelease"));
                SharedPrefsUtils.setIntegerPreference(defaultContext, WcsConstants.GET_REWARD_VERSION, enabledReleases);
                // 遍历国家代码
                for (Map.Entry<String, JsonElement> unitEntry : unitsJson.entrySet()) {
                    String countryCode = unitEntry.getKey();
                    JsonElement unitJsonElement = unitEntry.getValue();
                    JsonObject unitJson = JsonUtils.jsonElementToJsonObject(unitJsonElement);
                    unitJson.addProperty("countryCode", countryCode);

                    retJsonArray.add(unitJson);
                }

                FileUtils.writeStringToFile(rewardInfoFile, retJsonArray.toString(), false);
            }

            // Returns true even when the asset is empty and nothing is written; it returns false
            // only when an exception is thrown.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads back the array written by initRewardUtil; a missing file, empty content, or a read or
     * parse error each give an empty array.
     */
    public JsonArray getRewardJsonArray() {
        JsonArray retJsonArray = new JsonArray();

        try {
            File rewardInfoFile = new File(getWcsFilesDir(), WcsConstants.GET_REWARD_VERSION + ".json");
            if (rewardInfoFile.exists()) {
                String content = FileUtils.readFileToString(rewardInfoFile);

                if (StringUtils.isNotEmpty(content)) {
                    retJsonArray = JsonUtils.parseToJsonArray(content);
                }
            }

            return retJsonArray;
        } catch (Exception e) {
            e.printStackTrace();
            return retJsonArray;
        }
    }

    /**
     * Reads the asset with one read sized by available() and decodes it as UTF-8; on any error the
     * trace is printed and an empty string is returned, which callers treat as no content.
     */
    public String getStringFromAssets(String fileName) {
        String result = "";
        try (InputStream in = this.defaultContext.getAssets().open(fileName)) {
            //获取文件的字节数
            int length = in.available();
            //创建byte数组
            byte[] buffer = new byte[length];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取界面语言设置
     */
    public String getLanguage() {
        return LanguageSetting.getLanguage(this.defaultContext);
    }

    /**
     * 设置界面语言设置
     *
     * @param language
     */
    public void setLanguage(String language) {
        String defaultLanguage = LanguageSetting.getLanguage(this.defaultContext);

        // The comparison ignores case, so a null, empty or unchanged code leaves both
        // LanguageSetting and the network default language as they are.
        if (StringUtils.isNotEmpty(language) && !language.equalsIgnoreCase(defaultLanguage)) {
            LanguageSetting.setLanguage(this.defaultContext, language);
            // 设置默认语言
            WcsNetworkService.getInstance().setDefaultLanguage(language);
        }
    }

    /**
     * 初始化默认语言
     */
    private void initDefaultLanguage() {
        // Starts from the server config default and replaces it with the first LanguageType code
        // contained in the lowercased device language; for example, a device language vi gives vi,
        // while fr matches nothing and keeps the config default.
        String mLanguage = WcsNetworkService.getInstance().getSysConfig().default_language;

        Locale mInLocal = this.defaultContext.getResources().getConfiguration().locale;
        String mInLanguage = mInLocal.getLanguage();

        if (StringUtils.isNotEmpty(mInLanguage)) {
            for (String tmp : LanguageType) {
                if (mInLanguage.toLowerCase().contains(tmp)) {
                    mLanguage = tmp;
                    break;
                }
            }
        }

        setLanguage(mLanguage);
    }

    /**
     * Every file helper here goes through this method, which creates the wcs folder inside the
     * files directory when it is absent.
     */
    public File getWcsFilesDir() {
        File file = new File(this.defaultContext.getFilesDir(), "wcs");

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * 获取剩余内存(MB)
     */
    public long getAvailMemory() {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) this.defaultContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1,048,576 gives whole MB; for example, 536,870,912
        // bytes gives 512.
        return mi.availMem / (1024 * 1024);
    }

    /***
     * 获得系统总内存(MB)
     */
    public long getTotalMemory() {
        long totalMemSize = 0;
        String path = "/proc/meminfo";// 系统内存信息文件
        String firstLine = null;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo is MemTotal, whose second whitespace-separated field
            // is the size in kB; for example, 3,900,000 kB times 1024 is 3,993,600,000 bytes,
            // which the return turns into 3808 MB. An IOException leaves the total at 0.
            firstLine = br.readLine().split("\\s+")[1];
            totalMemSize = Integer.valueOf(firstLine).intValue() * 1024L;
            br.close();
        } catch (IOException e) {

        }

        return totalMemSize / (1024 * 1024);
    }

    /***
     * 打印每个运行中进程的内存占用(MB)
     */
    public void getEveryAppMemory() {
        // Logs each running process's Dalvik private dirty memory at error level under the
        // AppMemory tag. The value is in kB, so dividing by 1024 gives MB; for example, 20,480 kB
        // logs 20. Each query passes one pid, so index 0 is that process.
        ActivityManager am = (ActivityManager) this.defaultContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        if (processList != null) {
            for (int i = 0; i < processList.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcess = processList.get(i);
                // 获得进程使用内存的统计，以数组返回对应输入的一系列进程
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{appProcess.pid});
                // 私有脏内存以千字节为单位，换算为MB
                int memSize = memoryInfo[0].dalvikPrivateDirty / 1024;

                Log.e("AppMemory", appProcess.processName + ":" + memSize);
            }
        }
    }

    /**
     * Acts only when KILL_BACKGROUND_PROCESSES is granted. Importance numbers grow as a process
     * becomes less important, so values above IMPORTANCE_VISIBLE pick processes the user cannot
     * see, and every package in each of them is passed to killBackgroundProcesses.
     */
    public void clearMemory() {
        if (ContextCompat.checkSelfPermission(this.defaultContext, Manifest.permission.KILL_BACKGROUND_PROCESSES)
                == PackageManager.PERMISSION_GRANTED) {
            ActivityManager am = (ActivityManager) this.defaultContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

            if (processList != null) {
                for (int i = 0; i < processList.size(); i++) {
                    ActivityManager.RunningAppProcessInfo appProcess = processList.get(i);
                    String[] pkgList = appProcess.pkgList;

                    if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        for (int j = 0; j < pkgList.length; j++) {
                            am.killBackgroundProcesses(pkgList[j]); //杀死对应包名的进程
                        }
                    }
                }
            }
        }
    }

    /***
     * 清除外部缓存
     */
    public void cleanExternalCache(Context context) {
        // Runs only when external storage is mounted; deleteDirectory removes the external cache
        // directory itself along with its contents, and any failure is printed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                FileUtils.deleteDirectory(context.getExternalCacheDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encrypts with a key fixed inside the method; getDecryptStr uses the same literal, so it
     * reverses this call.
     */
    public String getEncryptStr(String val) {
        final String mKey = "YOUR_AES_KEY";
        return AESUtil.aes(val, mKey, Cipher.ENCRYPT_MODE);
    }

    public String getDecryptStr(String val) {
        final String mKey = "YOUR_AES_KEY";
        return AESUtil.aes(val, mKey, Cipher.DECRYPT_MODE);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which builds the single
     * instance lazily.
     */
    private static final class SystemServiceHolder {
        public static final SystemService INSTANCE = new SystemService();
    }
}
