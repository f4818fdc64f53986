package com.brarara.mundo.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.android.persistent.http.HttpLoggingInterceptor;
import com.brarara.common.JsonUtil;
import com.brarara.common.Md5FileNameGenerator;
import com.brarara.mundo.R;
import com.brarara.mundo.config.SysConfig;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.http.Response;
import com.brarara.service.service.ApiService;
import com.brarara.service.service.BaseService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;
import com.onehilltech.metadata.ManifestMetadata;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Singleton built through the holder class below, so one OkHttpClient and one SysConfig serve
 * every call; defaultContext comes from BaseService.
 */
public class MundoService extends BaseService{
    private static final String INIT = "mundo_init";
    private OkHttpClient mOkhttpClient;
    private SysConfig mSysConfig;
    /**
     * Folder name created either under the external storage root or under filesDir, depending on
     * which getAppDataDir finds available.
     */
    private static final String APP_DATA_DIR                    = ".WCS_DATA";


    private MundoService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT, defaultContext);

        // These timeouts apply both to the offline.json fetch and to each file download: 10
        // seconds to connect or write, 30 seconds to read.
        this.mOkhttpClient =  new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        mSysConfig = new SysConfig();
        // Fills SysConfig fields from the manifest meta-data; if this fails the exception is only
        // printed and the fields keep whatever new SysConfig() gave them.
        try {
            ManifestMetadata.get(defaultContext).initFromMetadata(mSysConfig);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE on the first getInstance call and
     * guarantees it is built exactly once.
     */
    private static final class MundoServiceHolder {
        public static final MundoService INSTANCE = new MundoService();
    }

    public static synchronized MundoService getInstance() {
        return MundoServiceHolder.INSTANCE;
    }

    /**
     * 初始化离线文件
     */
    public void init(){
        // Returns at once; the unpacking finishes later on an io thread and its completion string
        // reaches no subscriber callback.
        Observable.create(subscriber -> {
            uncompress();
            subscriber.onNext("init kayle completed");
        })
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe();
    }

    /**
     * The main bundle is handled first, the V2 bundle only on the China edition, and the static
     * libraries last.
     */
    public void uncompress() {
        unpackKayle(mSysConfig.kayleVersion,mSysConfig.kayleUrl,"kayle.zip");
        if (SystemService.getInstance().isChinaEdition()){
            unpackKayle(mSysConfig.kayleVersionV2,mSysConfig.kayleV2Url,"kayleV2.zip");
        }
        unpackStaticLib();
    }

    /**
     * Re-extracts from assets when the folder is empty, or when its offline.json version is
     * missing or lower than localVersion. Example: stored 3 and localVersion 5 clears the folder
     * and unzips again, while stored 5 leaves it untouched.
     */
    private void unpackKayle(int localVersion,String rootUrl,String zipName) {
        File unZipKayleFile = getCacheAppDir(rootUrl);
        // getCacheAppDir has already created the folder, so exists() is true here; sizeOf, which
        // sums the bytes of every file inside, decides whether the folder is empty.
        if(!unZipKayleFile.exists() || FileUtils.sizeOf(unZipKayleFile) <= 0){
            unpack(unZipKayleFile,zipName);
        }else{
            // readOfflineJsonFile returns an empty object when the file is missing or unreadable,
            // so get("version") yields the default -1 and forces re-extraction.
            int version = JsonUtil.jsonElementToInteger(readOfflineJsonFile(rootUrl).get("version"), -1);
            if(version == -1 || version < localVersion){
                try {
                    // The old content is removed first so that files dropped from the newer zip do
                    // not linger; a failure here is only logged and the unpack still runs.
                    FileUtils.cleanDirectory(unZipKayleFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                unpack(unZipKayleFile,zipName);
            }
        }
    }

    /**
     * The static version lives in a plain-text "metadata" file inside the static folder and is
     * compared with SysConfig.staticLibsVersion.
     */
    private void unpackStaticLib(){
        int localVersion = mSysConfig.staticLibsVersion;
        File unZipLibDir = getStaticLibsDir();
        if(!unZipLibDir.exists() || FileUtils.sizeOf(unZipLibDir) <= 0){
            unpack(unZipLibDir,"static.zip");
        } else{
            File versionFile = new File(unZipLibDir,"metadata");
            String version = "";
            // With no metadata file, a non-empty folder is left as it is.
            if(versionFile.exists()){
                try {
                    version = FileUtils.readFileToString(versionFile);
                    // Re-extracts only when the text is all digits and lower than the config
                    // value. Example: "7" against 9 re-extracts, but "7" followed by a newline
                    // fails isDigits and nothing happens. Unlike unpackKayle, the folder is not
                    // cleaned first, so the zip overwrites files in place.
                    if(NumberUtils.isDigits(version) && Integer.parseInt(version) < localVersion){
                        unpack(unZipLibDir,"static.zip");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public SysConfig getSysConfig(){
        return this.mSysConfig;
    }

    /**
     * Plain GET through ApiService: the request runs on an io thread and the Response is delivered
     * on the main thread.
     */
    public Observable<Response> getKayleOfflineJson(String url) {
        return ApiService.getInstance()
                .get(url,false,null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                });
    }

    /**
     * Passes a null JSON so that downloadKayle fetches offline.json from kayleUrl itself.
     */
    public Observable<String> updateKayle(String kayleUrl, PublishSubject<String> progressSubject, DownloadCancelable cancelable){
        return downloadKayle(kayleUrl,null,progressSubject,cancelable);
    }

    //下载离线包
    public Observable<String> downloadKayle(String kayleUrl,
                                            JsonObject kayleJson,
                                            PublishSubject<String> progressSubject,
                                            DownloadCancelable cancelable){
        return Observable.create(subscriber -> {
           try{
               JsonObject json = kayleJson;
               if(json == null){
                   // maxAge(0) makes OkHttp revalidate with the server instead of serving a cached
                   // copy, so a new version is seen at once.
                   final Request request = new Request.Builder()
                           .cacheControl(
                                   new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build()
                           )
                           .url(kayleUrl)
                           .build();

                   okhttp3.Response response = mOkhttpClient.newCall(request).execute();
                   // A non-2xx status leaves json null, which is turned into a file_exception
                   // error just below.
                   if (response.isSuccessful()) {
                       json = JsonUtils.parseToJsonObject(response.body().string());
                   }
                   response.close();
               }

               if(json == null){
                   subscriber.onError(new Exception(defaultContext.getResources().getString(R.string.file_exception)));
                   return;
               }

               File kayleAppDir = getCacheAppDir(kayleUrl);

               List<JsonObject> files = new ArrayList<>();
               int version = JsonUtil.jsonElementToInteger(json.get("version"));

               //比较加入静态库信息
               List<JsonObject> libfiles = buildLibFileJson(json);
               // Libraries and modules are queued whenever they are missing on disk, whatever the
               // version comparison says.
               List<JsonObject> moduleFiles = buildModulesFileJson(kayleUrl,json);
               files.addAll(libfiles);
               files.addAll(moduleFiles);

               int srcVersion = JsonUtil.jsonElementToInteger(readOfflineJsonFile(kayleUrl).get("version"), -1);
               // App files are fetched only when the stored version is absent or older than the
               // server's. cleanAppData runs before any download and also deletes the app folder's
               // offline.json, so an interrupted update leaves no stored version and the next
               // check asks for an update again.
               if(srcVersion == -1 || srcVersion < version){
                   files.addAll(buildAppFileJson(kayleUrl,json));
                   cleanAppData(kayleAppDir,getModulePaths(kayleUrl,json));
               }

               // The progress count starts at 1 before any download and rises after each success,
               // so three files report "1/3", "2/3", "3/3" and then "4/3".
               int total = files.size();
               int index = 1;
               //写入进度条
               progressSubject.onNext(index + "/" + total);

               for(JsonObject obj : files){
                   // Cancellation is polled before each file; files already downloaded stay on
                   // disk.
                   if(cancelable != null && cancelable.cancel()){
                       subscriber.onError(new Exception(defaultContext.getString(R.string.cancel_download)));
                       return;
                   }
                   String url = JsonUtil.jsonElementToString(obj.get("url"));
                   String fileDir = JsonUtil.jsonElementToString(obj.get("fileDir"));
                   String fileName = JsonUtil.jsonElementToString(obj.get("fileName"));
                   File target = new File(fileDir);
                   File destFile = new File(target.getAbsolutePath(),fileName);
                   // The canonical destination must lie under the offline folder; otherwise the
                   // IOException is caught below and reported as file_exception.
                   if(!isInsideDir(getOfflineDir(), destFile)){
                       throw new IOException("Invalid file path: " + fileName);
                   }
                   if(!target.exists()){
                       target.mkdirs();
                   }
                   // On a failed file the whole app folder is deleted and the subscriber gets the
                   // error message with the file name appended.
                   boolean isSuccess = downloadFile(url, destFile);
                   if (!isSuccess){
                       FileUtils.deleteDirectory(kayleAppDir);
                       subscriber.onError(new Exception(defaultContext.getString(R.string.file_exception) + fileName));
                       return;
                   }
                   index++;
                   progressSubject.onNext(index + "/" + total);
               }
               //写入offline.json文件
               writeOfflineJsonFileToLocal(kayleUrl,json);
               String appRootUrl = getCacheAppDirPath(kayleUrl);
               JsonArray jsonArray = JsonUtil.jsonElementToArray(json.get("files"));
               String offlineRoot = getIndexFilePath(appRootUrl,JsonUtil.jsonElementToString(jsonArray.get(JsonUtil.jsonElementToInteger(json.get("index")))));
               subscriber.onNext(offlineRoot);
               subscriber.onComplete();
           }catch (IOException e){
               e.printStackTrace();
               subscriber.onError(new Exception(defaultContext.getString(R.string.file_exception)));
           }
        });
    }

    /**
     * Reads a JSON file named after the last segment of kayleUrl from FileService's offline-files
     * folder, and takes files[0] as the entry page under this class's app folder. It returns ""
     * when the text is empty or not valid JSON.
     */
    public String getOfflineUrl(String kayleUrl){
        String offlineUrl = getCacheAppDirPath(kayleUrl);
        String[] pieces = kayleUrl.split("/");
        String offlineJson = OfflineUrl.readJson(FileService.getInstance().getOfflineFilesDir().getAbsolutePath()+ "/"+ pieces[pieces.length - 1]);
        if(StringUtils.isNotEmpty(offlineJson)){
            try {
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(offlineJson).getAsJsonObject();
                return getIndexFilePath(offlineUrl,JsonUtil.jsonElementToString(JsonUtil.jsonElementToArray(object.get("files")).get(0)));
            }catch (JsonSyntaxException e){
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Streams the body to the file and, for a .zip, unpacks it next to itself and deletes the
     * archive. It returns false on a non-2xx status, writing nothing, and on any IOException.
     */
    private boolean downloadFile(String url,File file) {
        final Request request = new Request.Builder()
                .cacheControl(
                        new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build()
                )
                .url(url)
                .build();
        try (okhttp3.Response response = mOkhttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                try (InputStream is =  response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    IOUtils.copy(is,fos);
                }
                if(file.getAbsolutePath().endsWith(".zip")){
                    //解压
                    ZipUtil.unpack(file,file.getParentFile());
                    file.delete();
                }
            }
            return response.isSuccessful();
        } catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deleting the app folder removes its offline.json, so the downloadKayle call that follows
     * sees no local version and fetches every app file. An IOException here is only logged and the
     * download still starts.
     */
    public Observable<String> redownloadKayleFile(String kayleUrl,JsonObject kayleJson, PublishSubject<String> progressSubject,DownloadCancelable cancelable){
       try {
           File kayleDir = getCacheFile(kayleUrl);
           File libsDir = getStaticLibsDir();
           if (kayleDir.exists()){
               FileUtils.deleteDirectory(kayleDir);
           }

           if (!libsDir.exists()){
               unpack(getStaticLibsDir(),"static.zip");
           }
       }catch (IOException ex){
           ex.printStackTrace();
       }
       return downloadKayle(kayleUrl,kayleJson,progressSubject,cancelable);
    }

    /**
     * Creates the folder if it is absent before returning it, so callers can rely on it existing.
     */
    private File getCacheFile(String kayleUrl) {
        File fileDir = getCacheAppDir(kayleUrl);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        return fileDir;
    }

    private void writeOfflineJsonFileToLocal(String url, JsonObject jsonObject){
        JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("files"));
        int version = JsonUtil.jsonElementToInteger(jsonObject.get("version"));
        int index = JsonUtil.jsonElementToInteger(jsonObject.get("index"));
        String path = getCacheAppDirPath(url);
        String offlinePath = getIndexFilePath(path,JsonUtil.jsonElementToString(jsonArray.get(index)));
        JsonObject object = new JsonObject();
        object.addProperty("version",version);
        object.addProperty("url", offlinePath);
        writeOfflineJsonFile(url,object);
    }

    private String getIndexFilePath(String root,String index){
        return "file://" + root + File.separator + index;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator keeps a sibling such
     * as "offline2" from matching "offline", and it also means the base folder itself does not
     * count as inside.
     */
    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }


    //更新offline.json文件
    public void writeOfflineJsonFile(String url,JsonObject jsonObject){
        //写入离线包的配置文件到离线包对应的二级目录下
        String path = getCacheAppDirPath(url);//{filesDir}/offline/{md5(url)}
        // A write failure is only logged, which leaves the previous offline.json, if any, in
        // place.
        String offlineJsonPath = path + File.separator + "offline.json";
        File file = new File(offlineJsonPath);
        try {
            FileUtils.writeStringToFile(file,jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same path mapping as buildModulesFileJson but returns the folder of every module,
     * present or not; cleanAppData keeps these.
     */
    private List<String> getModulePaths(String rootUrl,JsonObject jsonObject){
        JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("modules"));
        List<String> moduleFiles = new ArrayList<>();
        int size = jsonArray.size();
        File cacheModuleDir =getModulesDirPath(rootUrl);
        String parentUrl = getUrlRootPath(rootUrl);
        for(int i = 0 ;i < size; i++){
            String modulePath = JsonUtil.jsonElementToString(jsonArray.get(i));
            modulePath = parseLibFilePath(modulePath);
            String url = parentUrl + "/" + modulePath;
            JsonObject obj = generateDownLoadFileJsonObject(cacheModuleDir.getAbsolutePath(),modulePath,url,true);
            String fileDir = JsonUtil.jsonElementToString(obj.get("fileDir"));
            if(StringUtils.isNotEmpty(fileDir)){
                fileDir = fileDir.replace(".zip","");
            }
            moduleFiles.add(fileDir);
        }
        return moduleFiles;
    }

    /**
     * Deletes each top-level entry of the app folder, files included, unless isModuleDir keeps it.
     */
    private void cleanAppData(File kayleAppDir,List<String> moduleFiles){
        if(kayleAppDir == null || !kayleAppDir.exists()){
            return;
        }
        File[] files = kayleAppDir.listFiles();
        for(File file : files){
            if(!isModuleDir(file.getAbsolutePath(),moduleFiles)){
                FileService.getInstance().delFolder(file.getAbsolutePath());
            }
        }
    }

    /**
     * Keeps an entry when it equals the parent of a module folder. Example: module "a/b/x.zip"
     * maps to {appDir}/a/b/, whose parent {appDir}/a survives cleaning, while a one-folder module
     * "a/x.zip" keeps nothing.
     */
    private boolean isModuleDir(String path,List<String> moduleFiles){
        for(String file : moduleFiles){
            if(path.equals(new File(file).getParent())){
                return true;
            }
        }
        return false;
    }

    /**
     * Each "files" name is fetched relative to the folder of kayleUrl and stored under the app
     * folder. Example: ".../app/offline.json" with "js/main.js" gives fileDir {appDir}/js/ and
     * fileName main.js.
     */
    private List<JsonObject> buildAppFileJson(String rootUrl,JsonObject jsonObject){
        JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("files"));
        List<JsonObject> files = new ArrayList<>();
        int size = jsonArray.size();
        String cacheDir = getCacheAppDirPath(rootUrl);
        String urlRoot = getUrlRootPath(rootUrl);
        for(int i = 0 ;i < size; i++){
            String fileName = JsonUtil.jsonElementToString(jsonArray.get(i));
            String fileUrl = urlRoot + "/" + fileName;
            JsonObject object = generateDownLoadFileJsonObject(cacheDir,fileName,fileUrl);
            files.add(object);
        }
        return files;
    }

    //读取本地的offline.json
    private JsonObject readOfflineJsonFile(String url){
        // A missing file yields an empty object, which callers read as version -1.
        File indexHtmlPathFile = new File(getCacheAppDirPath(url),"offline.json");
        if(!indexHtmlPathFile.exists()){
            return new JsonObject();
        }

        try (FileInputStream fileInputStream = new FileInputStream(indexHtmlPathFile)) {
            String jsonStr = IOUtils.toString(fileInputStream);
            return JsonUtils.parseToJsonObject(jsonStr);
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    private String getCacheAppDirPath(String rootUrl){
        return getCacheAppDir(rootUrl).getAbsolutePath();
    }

    /**
     * A module is queued only when its target folder, with ".zip" removed, does not exist. Before
     * queuing, the parent of that folder is deleted, so "a/b/x.zip" missing {appDir}/a/b/ clears
     * all of {appDir}/a first.
     */
    private List<JsonObject> buildModulesFileJson(String rootUrl,JsonObject jsonObject){
        JsonArray modules = JsonUtil.jsonElementToArray(jsonObject.get("modules"));
        List<JsonObject> moduleFiles = new ArrayList<>();
        int size = modules.size();
        File cacheModuleDir =getModulesDirPath(rootUrl);
        String parentUrl = getUrlRootPath(rootUrl);
        for(int i = 0 ;i < size; i++){
            String modulePath = JsonUtil.jsonElementToString(modules.get(i));
            modulePath = parseLibFilePath(modulePath);
            String url = parentUrl + "/" + modulePath;

            JsonObject obj = generateDownLoadFileJsonObject(cacheModuleDir.getAbsolutePath(),modulePath,url,true);
            String fileDir = JsonUtil.jsonElementToString(obj.get("fileDir"));
            if(StringUtils.isNotEmpty(fileDir)){
                if(fileDir.endsWith(".zip")){
                    fileDir = fileDir.replace(".zip","");
                }
                File file = new File(fileDir);
                if(!file.exists()){
                    FileService.getInstance().delFolder(file.getParent());
                    moduleFiles.add(obj);
                }
            }
        }
        return moduleFiles;
    }

    /**
     * Polled by downloadKayle before each file; returning true stops the download with a
     * cancel_download error.
     */
    public interface DownloadCancelable {
        boolean cancel();
    }

    private File getModulesDirPath(String rootPath){
        return getCacheAppDir(rootPath);
    }

    //获取文件夹 {filesDir}/offline/{md5(rootPath)}
    private File getCacheAppDir(String rootPath){
        //获取该链接的md5摘要
        String fileName = getMd5FileName(rootPath);
        //获取内部存储的offline文件夹
        File fileDir = new File(getOfflineDir(), fileName);
        // The folder is created on every lookup, so callers find it existing even before anything
        // was unpacked into it.
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        return fileDir;
    }

    private String getMd5FileName(String url){
        return Md5FileNameGenerator.generate(url);
    }

    /**
     * Returns kayleUrl without the "offline.json" text and keeps the trailing slash; any URL not
     * ending in offline.json gives "".
     */
    private String getUrlRootPath(String rootUrl){
        String  path = "";
        if(StringUtils.isNotEmpty(rootUrl)){
            //获取离线包根路径 .../offline.json -> .../
            if(rootUrl.endsWith("offline.json")){
                path = rootUrl.replace("offline.json","");
            }
        }
        return path;
    }

    //内部存储中文件夹的路径 {filesDir}/offline
    private File getOfflineDir(){
        // Every bundle folder and the static folder live under this one folder, and isInsideDir
        // checks download targets against it.
        File dir = new File(defaultContext.getFilesDir(),"offline");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    //获取和static相关的文件
    private List<JsonObject> buildLibFileJson(JsonObject offlineRoot){
        JsonArray jsonArray = JsonUtils.jsonElementToArray(offlineRoot.get("libs"));
        List<JsonObject> files = new ArrayList<>();
        int size = jsonArray.size();
        String cacheDir = getCacheLibsDirPath();
        for(int i = 0 ;i < size; i++){
            String realFilePath = JsonUtils.jsonElementToString(jsonArray.get(i));
            String parseFilePath = parseLibFilePath(realFilePath);
            String url = "https://cdn.example/" + parseFilePath;
            JsonObject object = generateDownLoadFileJsonObject(cacheDir,parseFilePath,url,true);

            String fileDir = JsonUtils.jsonElementToString(object.get("fileDir"));
            String fileName = JsonUtils.jsonElementToString(object.get("fileName"));
            File dir = new File(fileDir);
            if(StringUtils.isNotEmpty(fileDir) && StringUtils.isNotEmpty(fileName)){
                if(fileName.endsWith(".zip")){
                    if(!dir.isDirectory() || dir.list().length == 0){
                        files.add(object);
                    }
                }else {
                    File obj = new File(fileDir,fileName);
                    if(!obj.exists()){
                        files.add(object);
                    }
                }

            }
        }
        return files;
    }

    /**
     * Both branches resolve to the same offline/static folder, so after this call it exists.
     */
    private String getCacheLibsDirPath(){
        File root = new File(getOfflineDir(),"static");
        if(!root.exists()){
            root.mkdirs();
        }
        File file = getStaticLibsDir();
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    private File getStaticLibsDir(){
        File root = new File(getOfflineDir(),"static");
        if(!root.exists()){
            root.mkdirs();
        }
        return root;
    }

    /**
     * Paths with three or more segments only get {p} replaced. Shorter ones, or those starting
     * with "[", take a "[js]" prefix if none is given and are rewritten as name/version/name.type.
     * Example: "lib/2.0" becomes "lib/2.0/lib.js", and "[css]base/1.0" becomes
     * "base/1.0/base.css".
     */
    private String parseLibFilePath(String realFilePath){
        String[] pieces = getPathPieces(realFilePath);
        int length = pieces == null ? 0 : pieces.length;
        if(pieces == null || length <= 2 || realFilePath.startsWith("[")){
            if(!realFilePath.startsWith("[")){
                realFilePath = "[js]" + realFilePath;
            }
            // Group 2 is the type inside the brackets, group 3 the name and group 4 the version;
            // when there are several matches the last one wins, and no match at all gives "".
            String regx = "(\\[(\\S+)\\])?([^/\\s]+)/([^/\\s]+)";
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(realFilePath);
            // 正则表达式中子表达式的个数
            int count = matcher.groupCount();
            String path = "";
            while(matcher.find()){
                if(count >= 1){
                    String type = matcher.group(2);
                    String fileName = matcher.group(3);
                    String filePath = matcher.group(4);
                    path = fileName + "/" + filePath + "/" + fileName + "." + type;
                }
            }
            realFilePath = path;
        }
        return parseFileName(realFilePath);
    }

    /**
     * {p} -> android
     */
    private String parseFileName(String filePath){
        return filePath.replace("{p}","android");
    }

    /**
     * Returns null for null or empty input, which callers treat as zero segments.
     */
    private String[] getPathPieces(String filePath){
        return StringUtils.isNotEmpty(filePath)? filePath.split("/") : null;
    }

    /**
     * 生成下载文件的实体类
     */
    private JsonObject generateDownLoadFileJsonObject(String rootDir,String filePath,String url){
        return generateDownLoadFileJsonObject(rootDir,filePath,url,false);
    }

    /**
     * fileName is the last segment with {p} replaced. For paths with two or more segments, fileDir
     * is rootDir plus the path with that name removed. Example: "a/b/x.zip" gives fileDir
     * rootDir/a/b/ and fileName x.zip, while a one-segment path keeps rootDir.
     */
    private JsonObject generateDownLoadFileJsonObject(String rootDir,String filePath,String url,boolean hasDir){
        String fileName = getFileName(filePath);
        if(StringUtils.isNotEmpty(filePath) && filePath.split("/").length >= 2){
            rootDir = rootDir + File.separator + filePath;
            rootDir = rootDir.replace(fileName,"");
        }
        JsonObject object = new JsonObject();
        object.addProperty("url",url);
        object.addProperty("fileDir",rootDir);
        object.addProperty("fileName",fileName);
        return object;
    }

    /**
     * Takes the last "/" segment; a path without "/" is used whole.
     */
    private String getFileName(String filePath){
        String[] pieces = getPathPieces(filePath);
        int length = pieces == null ? 0 : pieces.length;
        String fileName = filePath;
        if(pieces != null && length > 1){
            fileName = pieces[length - 1];
        }
        return parseFileName(fileName);
    }

    //.WCS_DATA/.tmp/
    public File getTmpDir(){
        File dir = new File(getAppDataDir(),".tmp");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    //作业目录: .WCS_DATA/{id}
    public File getAssignmentDir(String id){
        File dir = new File(getAppDataDir(),id);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    //.WCS_DATA目录
    public File getAppDataDir(){
        File dir;
        //判断有无外置内存可用
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    APP_DATA_DIR);
        } else {
            dir = new File(defaultContext.getFilesDir(), APP_DATA_DIR);
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public String stripFileProtocol(String path) {
        if (path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    /**
     * Same conversion as stripFileProtocol.
     */
    public String getMediaDataDir(String relativePath){
        if (relativePath.startsWith("file://")) {
            return Uri.parse(relativePath).getPath();
        }
        return relativePath;
    }

    public File getMediaDataDir(){
        File dir = new File(getAppDataDir(),"media");

        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies the named asset into the destination folder, extracts it there and deletes the copy.
     * Any exception is only printed, so a failed extraction can leave partial content behind.
     */
    private void unpack(File destination,String zipName){
        try {
            File zip = new File(destination, zipName);
            try (InputStream is = defaultContext.getAssets().open(zipName);
                 FileOutputStream fos = new FileOutputStream(zip)) {
                IOUtils.copy(is, fos);
            }
            ZipUtil.unpack(zip, destination);
            zip.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unZip(InputStream is,File file) throws IOException {
        if (!file.exists()){
            file.mkdirs();
        }
        ZipInputStream zipInputStream = new ZipInputStream(is);
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        byte[] buffer = new byte[1024 * 1024];
        while (zipEntry != null){
            if (!zipEntry.isDirectory()){
                File newFile = new File(file , zipEntry.getName());
                if (!isInsideDir(file, newFile)) {
                    throw new IOException("Invalid zip entry: " + zipEntry.getName());
                }
                String name = zipEntry.getName();
                if (name.startsWith(".")) {
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                if (!newFile.exists()){
                    newFile.getParentFile().mkdirs();
                    newFile.createNewFile();
                }
                int len;
                FileOutputStream fo = new FileOutputStream(newFile);
                while ((len = zipInputStream.read(buffer)) > 0){
                    fo.write(buffer,0,len);
                }

                fo.close();
            }else {
                String name = zipEntry.getName();
                if (name.startsWith(".")) {
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                File newFile = new File(file , zipEntry.getName());
                if (!isInsideDir(file, newFile)) {
                    throw new IOException("Invalid zip entry: " + zipEntry.getName());
                }
                if (!newFile.exists()){
                    newFile.mkdirs();
                }
            }
            zipEntry =zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }

    //检查离线包版本
    public boolean checkKayleVersion(String kayleUrl,JsonObject serve,Context context){
        int serveVersion = JsonUtil.jsonElementToInteger(serve.get("version"));
        int localVersion = JsonUtil.jsonElementToInteger(readOfflineJsonFile(kayleUrl).get("version"), -1);
        boolean isHasVersion;//无本地版本或本地版本小于服务器版本，则更新
        if(localVersion == -1 || localVersion < serveVersion){
            isHasVersion = true;
        }else{
            isHasVersion = checkLibsVersion(serve,kayleUrl,context) == 0 || checkModulesVersion(serve,kayleUrl,context) == 0;
        }
        return isHasVersion;
    }

    /**
     * Returns 0 at the first missing module and -1 when all of them exist. For a zip the file name
     * is stripped, so "a/b/x.zip" checks the folder {appDir}/a/b/.
     */
    private int checkModulesVersion(JsonObject serve,String rootPath,Context context){
        JsonArray jsonArray = JsonUtil.jsonElementToArray(serve.get("modules"));
        int size = jsonArray.size();
        File cacheModuleDir = getModulesDirPath(rootPath);
        for(int i = 0 ;i < size; i++){
            String modulePath = JsonUtil.jsonElementToString(jsonArray.get(i));
            modulePath = parseLibFilePath(modulePath);
            if(modulePath != null && modulePath.endsWith(".zip")){
                modulePath = modulePath.replace(getFileName(modulePath),"");
            }
            File file = new File(cacheModuleDir, modulePath);
            if(!file.exists()){
                return 0;
            }
        }
        return -1;
    }

    /**
     * Same check as checkModulesVersion, applied to the "libs" entries under the static folder.
     */
    private int checkLibsVersion(JsonObject serve, String kayleUrl, Context context){
        JsonArray jsonArray = JsonUtil.jsonElementToArray(serve.get("libs"));
        int size = jsonArray.size();
        String cacheLibsDir = this.getCacheLibsDirPath();
        for(int i = 0 ;i < size; i++){
            String staticLibPath = JsonUtil.jsonElementToString(jsonArray.get(i));
            staticLibPath = parseLibFilePath(staticLibPath);
            if(staticLibPath != null && staticLibPath.endsWith(".zip")){
                staticLibPath = staticLibPath.replace(getFileName(staticLibPath),"");
            }
            File file = new File(cacheLibsDir, staticLibPath);
            if(!file.exists()){
                return 0;
            }
        }
        return -1;
    }

    /**
     * Writes the bundled share_logo drawable as a PNG into the image cache once; later calls
     * return the existing path. It returns null when the file cannot be created or any exception
     * occurs.
     */
    public String getDefaultShareImagePath(){
        try {
            File cacheFile = new File(MediaService.getInstance().getImageCacheDir(), "share_logo.png");
            if (!cacheFile.exists()) {
                if (!cacheFile.createNewFile()) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(this.defaultContext.getResources(), R.drawable.share_logo);
                FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            return cacheFile.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
