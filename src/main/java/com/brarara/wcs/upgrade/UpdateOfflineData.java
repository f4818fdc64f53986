/*
 * Keeps an on-device offline copy of assignment data: a list of assignments, per-assignment store
 * lists, a shared offline.json and per-data-source JSON files whose image links are downloaded and
 * rewritten to local file paths. Both entry points first run a version check through
 * CheckKayleUtils and only on success show a blocking spinner, record assignments, save stores and
 * start one background thread per data source. Every data-source thread dismisses the shared
 * dialog and posts SubmitBackRefresh when it ends, and saveStore posts the same event, so
 * listeners may get several refreshes per run. The assignment list file is shared, read and
 * rewritten whole by downloaJson, readJsonList and both changAndSaveStatus overloads.
 */
package com.brarara.wcs.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.http.Response;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and keep no fields, so the only state shared between calls is the files
 * under the FileService offline directories.
 */
public class UpdateOfflineData {
   /**
    * Bulk download: jsonObj must hold an "assignments" array, a "stores" object keyed by numeric
    * store id and a "dataSources" array of names; nothing happens until the version check reports
    * success.
    */
   public static void downloadAllOfflineData(final Context context, final JsonObject jsonObj){
       CheckKayleUtils.checkKayleIsNewVersionValid(WcsUtil.getKayleV2Url(), context, new CheckKayleUtils.DownLoadKayleCallBack() {
           @Override
           public void onProgress(int progressPercent, int kayleSizeKB) {

           }

           @Override
           public void onSuccess() {
               // The dialog cannot be cancelled by the user, so it stays up until a data-source
               // thread or the empty-list branch below dismisses it.
               final ProgressDialog downloadKayleDialog = new ProgressDialog(context);
               downloadKayleDialog.setMessage(context.getResources().getString(R.string.loading_offline));
               downloadKayleDialog.setCancelable(false);
               downloadKayleDialog.setCanceledOnTouchOutside(false);
               downloadKayleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               downloadKayleDialog.setIndeterminate(false);
               if (!downloadKayleDialog.isShowing()) {
                   downloadKayleDialog.show();
               }
               {
                   // Starts its own thread and is not awaited, so offline.json may still be
                   // loading when this method returns.
                   UpdateOfflineData.downloadOfflineJson();
                   // Assignments already in the list file (same assignmentId) are skipped, so
                   // repeating a bulk download does not duplicate entries.
                   UpdateOfflineData.downloaJsonList(jsonObj.getAsJsonArray("assignments"));
                   //下载任务中所有定点数据
                   JsonObject storeJson = JsonUtil.jsonElementToJsonObject(jsonObj.get("stores"));

                   for (Map.Entry<String,JsonElement> entry : storeJson.entrySet()) {
                       String storeId = entry.getKey();
                       if (StringUtils.isNotEmpty(storeId)) {
                           JsonArray offlineProbabilityJArray = JsonUtils.jsonElementToArray(storeJson.get(storeId));
                           // Long.parseLong throws NumberFormatException for a non-numeric key,
                           // which ends this callback before any data source is fetched; each
                           // saved store list posts its own SubmitBackRefresh.
                           UpdateOfflineData.downloadAllOfflineStores(Long.parseLong(storeId), offlineProbabilityJArray);
                       }
                   }

                   //下载所有dateSource数据
                   JsonArray jsonArray = jsonObj.getAsJsonArray("dataSources");
                   // Every data source runs on a separate thread that shares this one dialog, so
                   // whichever thread finishes first dismisses it while the others may still be
                   // working.
                   for (int j=0;j<jsonArray.size();j++){
                       String datasource = jsonArray.get(j).getAsString();
                       UpdateOfflineData.downloadDataSourceJson(context,datasource,downloadKayleDialog);
                   }
                   // With no data sources no thread would ever dismiss the dialog, so it is closed
                   // here.
                   if (jsonArray.size() == 0) {
                       downloadKayleDialog.dismiss();
                   }

               }
           }

           // A failed version check downloads nothing and posts no refresh event.
           @Override
           public void onFailed() {

           }
       });
    }


    /**
     * Single-assignment download from one assignment object, which is appended to the list file
     * (gaining offlineSubmitStatus 0) before the stores and data source are fetched.
     */
    public static void downloadOfflineData(final Context context, final JsonObject jsonObject){
        CheckKayleUtils.checkKayleIsNewVersionValid(WcsUtil.getKayleV2Url(), context, new CheckKayleUtils.DownLoadKayleCallBack() {
            @Override
            public void onProgress(int progressPercent, int kayleSizeKB) {

            }

            @Override
            public void onSuccess() {
                final ProgressDialog downloadKayleDialog = new ProgressDialog(context);
                downloadKayleDialog.setMessage(context.getResources().getString(R.string.loading_offline));
                downloadKayleDialog.setCancelable(false);
                downloadKayleDialog.setCanceledOnTouchOutside(false);
                downloadKayleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                downloadKayleDialog.setIndeterminate(false);
                if (!downloadKayleDialog.isShowing()) {
                    downloadKayleDialog.show();
                }
                {
                    String dateSource = JsonUtil.jsonElementToString(jsonObject.get("dataSource"));
                    long projectId = JsonUtil.jsonElementToLong(jsonObject.get("projectId"));
                    long offlineFlag = JsonUtil.jsonElementToLong(jsonObject.get("offlineFlag"));
                    UpdateOfflineData.downloaJson(jsonObject);
                    // Only an offlineFlag of 2 fetches stores from the server; the projectId is
                    // what gets passed as the id, so the stores file is named after it.
                    if(offlineFlag == 2){
                        //下载任务中所有定点数据
                        UpdateOfflineData.downloadOfflineStores(projectId);
                    }
                    UpdateOfflineData.downloadOfflineJson();
                    UpdateOfflineData.downloadDataSourceJson(context,dateSource,downloadKayleDialog);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * Appends one assignment to the shared list file unless an entry with the same assignmentId
     * already exists. The caller's object is modified in place and written as is.
     */
    private static void downloaJson(JsonObject datasourceJson){
        long assignmentId = JsonUtil.jsonElementToLong(datasourceJson.get("assignmentId"));
        File offlineInfosFinalDir = FileService.getInstance().getOfflineFilesDir();
        String offlineInfosFileName = FileService.getInstance().offlineAssignmentName();
        File file = new File(offlineInfosFinalDir, offlineInfosFileName);

        try {
            String offlineInfosStr  = null;
            JsonArray offlineInfosJArray = new JsonArray();
            if(file.exists()){
                offlineInfosStr = FileUtils.readFileToString(file);
                if (StringUtils.isNotEmpty(offlineInfosStr)) {
                    try {
                        JsonParser parser = new JsonParser();
                        offlineInfosJArray = parser.parse(offlineInfosStr).getAsJsonArray();
                        for(JsonElement jsonElement:offlineInfosJArray){
                            JsonObject jsonObject = JsonUtil.jsonElementToJsonObject(jsonElement);
                            // Returning here leaves the file untouched, which keeps the first copy
                            // of a duplicate assignment and its saved status fields.
                            if(assignmentId == JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"))){
                                return;
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // An unparseable file is dropped, so the rewrite below keeps only the new
                        // assignment.
                        offlineInfosJArray = new JsonArray();
                    }
                }
            }

            // Each newly stored assignment starts with an offlineSubmitStatus of 0.
            datasourceJson.addProperty("offlineSubmitStatus",0);
            offlineInfosJArray.add(datasourceJson);

            offlineInfosStr = offlineInfosJArray.toString();
            FileUtils.writeStringToFile(file, offlineInfosStr, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entries are added one at a time, so each element reads and rewrites the whole file.
     */
    public static void downloaJsonList(JsonArray jsonArray){
        for(JsonElement element:jsonArray){
            JsonObject object = JsonUtils.jsonElementToJsonObject(element);
            downloaJson(object);
        }
    }

    /**
     * Shared reader for the assignment list; changAndSaveStatus uses it to load, edit and rewrite
     * the same file.
     */
    public static JsonArray readJsonList(){
        File offlineInfosFinalDir = FileService.getInstance().getOfflineFilesDir();
        String offlineInfosFileName = FileService.getInstance().offlineAssignmentName();
        File file = new File(offlineInfosFinalDir, offlineInfosFileName);

        try {
            String offlineInfosStr = null;
            JsonArray offlineInfosJArray = new JsonArray();
            // A missing, empty or unparseable file gives an empty array. A read error gives null.
            if(file.exists()){
                offlineInfosStr = FileUtils.readFileToString(file);
                if (StringUtils.isNotEmpty(offlineInfosStr)) {
                    try {
                        JsonParser parser = new JsonParser();
                        offlineInfosJArray = parser.parse(offlineInfosStr).getAsJsonArray();
                    } catch (JsonSyntaxException e) {
                        offlineInfosJArray =  new JsonArray();
                    }
                }
            }
            return offlineInfosJArray;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fetches the JSON at the version-check URL on a new thread and stores it as offline.json in
     * the offline directory; an empty or failed fetch leaves any existing file alone.
     */
    public static void downloadOfflineJson() {
        File offlineInfosDir = FileService.getInstance().getOfflineFilesDir();
        final File offlineJson = new File(offlineInfosDir, "offline.json");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = getJson(WcsUtil.getKayleV2Url());
                    if(StringUtils.isEmpty(json)){
                        return;
                    }
                    // Any old copy is replaced once a new one is fetched, so the file always
                    // reflects the latest fetch.
                    if(offlineJson.exists()){
                        offlineJson.delete();
                    }
                    // If the delete above fails the file still exists, so the old copy is kept and
                    // the new content is not written.
                    if(!offlineJson.exists()){
                        FileUtils.writeStringToFile(offlineJson, json, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Makes sure dateSource.json exists locally with its images stored beside it. The dialog may
     * be null; it is dismissed and SubmitBackRefresh posted on every path, including rejected
     * names and I/O errors.
     */
    public static void downloadDataSourceJson(final Context context,final String dateSource, final ProgressDialog progressDialog) {
        // Rejects names with path separators or dot segments so the name cannot point outside the
        // data-source directory; a null name passes this check.
        if (!isSingleFileName(dateSource)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EventBus.getDefault().post(new SubmitBackRefresh());
            return;
        }
        final File dateSourceFinalDir = FileService.getInstance().getOfflineFilesFinalDataSourceDir(dateSource);
        final String dateSourceFileName = dateSource + ".json";
        final File datasourceFile = new File(dateSourceFinalDir, dateSourceFileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = null;
                    // Only a missing file is downloaded; the URL is the version-check URL with its
                    // last 12 characters cut off and "data/" + name + ".json" added.
                    if(!datasourceFile.exists()){
                        String url = WcsUtil.getKayleV2Url();
                        url = url.substring(0,url.length() - 12);
                        url = url +"data/"+ dateSource +".json";
                        json = getJson(url);
                    }else{
                        // An existing file is read again and its images reprocessed, so links that
                        // failed to download on an earlier run get another try.
                        json = OfflineUrl.readJson(datasourceFile.getAbsolutePath());
                    }
                    if(StringUtils.isNotEmpty(json)){
                        // Image downloads run on this same thread before the rewritten JSON
                        // replaces the file.
                        String js = downloadImg(json,dateSourceFinalDir, dateSourceFileName);
                        FileUtils.writeStringToFile(datasourceFile, js, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the spinner closes even when the download or write throws an
                    // IOException.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    EventBus.getDefault().post(new SubmitBackRefresh());
                }
            }
        }).start();
    }


    private static boolean isSingleFileName(String name) {
        if (name == null) {
            return true;
        }
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Wraps an already known store array as {"stores": [...]} so it is saved in the same shape as
     * the server response in downloadOfflineStores.
     */
    public static void downloadAllOfflineStores(final long assignmentId, JsonArray offlineProbabilityArray) {
        JsonObject responseData = new JsonObject();
        responseData.add("stores",offlineProbabilityArray);
        saveStore(assignmentId, responseData);
    }

    /**
     * 下载定位
     *
     * @param assignmentId
     */
    public static void downloadOfflineStores(final long assignmentId) {
        // The request runs on an io thread and the result arrives on the main thread, so saveStore
        // writes its file from the main thread here.
        TaskService.getInstance()
                .getOfflineStores(assignmentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        // Any meta code other than 200 saves nothing and posts no refresh event;
                        // errors only get a printed stack trace.
                        if (response.getMeta().getCode() == 200) {
                            JsonObject responseData = response.getData();
                            saveStore(assignmentId,responseData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Overwrites the stores file for this id and the currently selected city, then posts
     * SubmitBackRefresh even when the write fails.
     */
    private static void saveStore(long assignmentId,JsonObject responseData){
        File offlineStoreSourceDir = FileService.getInstance()
                .getOfflineStoreSourceDir();
        // The file name combines id and city, for example id 42 in city 7 gives "42_7.json", so
        // each city keeps its own copy.
        String offlineStoresFileName = assignmentId + "_"+ LocationService.getInstance().getSelectedCity().getCityId()+".json";
        File offlineStoresFile = new File(offlineStoreSourceDir,
                offlineStoresFileName);
        try {
            if (StringUtils.isNotEmpty(responseData.toString())) {
                FileUtils.writeStringToFile(offlineStoresFile,
                        responseData.toString(), false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            EventBus.getDefault().post(new SubmitBackRefresh());
        }
    }



    /**
     * Blocking GET on the calling thread, so callers here run it on background threads. The body
     * is read as UTF-8 and returned as one string, or null when the call or read throws
     * IOException; a non-success HTTP status still returns its body.
     */
    public static String getJson (String url){
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        try (okhttp3.Response response = call.execute()) {
            final InputStream is = response.body().byteStream();
            //将InputStream装饰成Reader
            InputStreamReader isr = new InputStreamReader(is,"UTF-8");

            BufferedReader br = new BufferedReader(isr);
            String s="";
            String line = "";
            // readLine drops line breaks, so multi-line text comes back joined into a single line.
            while ((line = br.readLine())!=null){
                s+=line;
            }
            return s;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    private static String downloadImg(String html,File dir,String fileName) {
        String regex = "<img[\\w\\W]*?src=([^\\s]*)(jpg|png|jpeg)";

        Pattern pattent = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher match = pattent.matcher(html);
        while (match.find()) {
            String imgTag = match.group(0);
            String urlPrefix = match.group(1);
            String extension = match.group(2);
            String imgUrl = urlPrefix + extension;
            String[] split = imgUrl.split("/");
            // The local name is the last path segment, such as a.png, so two URLs ending in the
            // same name share one local file.
            String imgName = split[split.length-1];
            File file=new File(dir, imgName);
            if(file.exists()){
                String replace = "\\\"file://" + file.getAbsolutePath();
                if(html.contains(imgUrl)){
                    html = html.replace(imgUrl, replace);
                }
            }else{
                // Returns the text unchanged if the image cannot be fetched or decoded, so the
                // remote URL stays in place.
                html =onSaveBitmap(imgUrl,dir,imgName,html);
            }
        }
        return html;
    }

    /**
     * Synchronized on the class, so image downloads from several data-source threads run one at a
     * time and do not write the same file at once.
     */
    private static synchronized String onSaveBitmap(String imgUrl,File dir,String fileName,String html){
        OkHttpClient mOkHttpClient;
        Request request;
        File file=new File(dir, fileName);
        String substring = imgUrl.substring(2, imgUrl.length());
        try {
            mOkHttpClient = new OkHttpClient();
            request = new Request.Builder()
                    .url(substring)
                    .build();
            Bitmap bitmap1;
            try (okhttp3.Response response = mOkHttpClient.newCall(request).execute()) {
                InputStream bitmap = response.body().byteStream();
                bitmap1 = BitmapFactory.decodeStream(bitmap);
            }
            // A body that BitmapFactory cannot decode gives null; nothing is written and the URL
            // is left as it was.
            if (bitmap1 == null) {
                return html;
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Re-encodes every image as JPEG at quality 100, whatever extension the saved name
                // has.
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            String replace = "\\\"file://" + file.getAbsolutePath();
            if(html.contains(imgUrl)){
                html = html.replace(imgUrl, replace);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Sets readKey to timeCanuse on the first entry with this assignmentId and rewrites the list
     * file; a missing file means nothing is changed or created.
     */
    public static void changAndSaveStatus(long assignmentId, String readKey, long timeCanuse){
        File offlineInfosFinalDir = FileService.getInstance().getOfflineFilesDir();
        String offlineInfosFileName = FileService.getInstance().offlineAssignmentName();
        File file = new File(offlineInfosFinalDir, offlineInfosFileName);

        try {
            String offlineInfosStr = null;
            JsonArray offlineInfosJArray = null;
            if(file.exists()){
                offlineInfosJArray = UpdateOfflineData.readJsonList();
                for(JsonElement jsonElement:offlineInfosJArray){
                    JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonElement);
                    int changeTimes = JsonUtil.jsonElementToInteger(jsonObject.get("changeTimes"));
                    if(assignmentId ==  JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"))){
                        jsonObject.addProperty(readKey,timeCanuse);
                        // A changeTimes of 0, or one that reads as 0, is never increased, so only
                        // an entry that already has a count gets it raised by one.
                        if(changeTimes != 0){
                            changeTimes = changeTimes + 1;
                            jsonObject.addProperty("changeTimes",changeTimes);
                        }
                        // Stops at the first match, so only one entry is updated even if the id
                        // appears more than once.
                        break;
                    }
                }
                offlineInfosStr = offlineInfosJArray.toString();
                FileUtils.writeStringToFile(file, offlineInfosStr, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup and rewrite as the overload above, but it also stores endTime and leaves
     * changeTimes untouched.
     */
    public static void changAndSaveStatus(long assignmentId, String readKey, long timeCanuse,String endTime){
        File offlineInfosFinalDir = FileService.getInstance().getOfflineFilesDir();
        String offlineInfosFileName = FileService.getInstance().offlineAssignmentName();
        File file = new File(offlineInfosFinalDir, offlineInfosFileName);

        try {
            String offlineInfosStr = null;
            JsonArray offlineInfosJArray = null;
            if(file.exists()){
                offlineInfosJArray = UpdateOfflineData.readJsonList();
                for(JsonElement jsonElement:offlineInfosJArray){
                    JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonElement);
                    if(assignmentId ==  JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"))){
                        jsonObject.addProperty(readKey,timeCanuse);
                        jsonObject.addProperty("endTime",endTime);
                        break;
                    }
                }
                offlineInfosStr = offlineInfosJArray.toString();
                FileUtils.writeStringToFile(file, offlineInfosStr, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
