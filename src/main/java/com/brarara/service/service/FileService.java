/*
 * Uploads local answer files to a file service and keeps the helpers the rest of the service layer
 * uses for offline-task folders and file copying. A file at or below a size limit set in
 * preferences goes up in one signed POST. A larger file goes up as 1 MiB parts, and each finished
 * part is saved to a small JSON record file, so a restarted upload skips the parts already sent.
 * getRequestBuilder, sign and hmacSHA1Encrypt sign every file-service request with the user's
 * token. The running OkHttp call is kept in mCall so a once-per-second poller can cancel it. A
 * successful upload stores the local path and the returned yiid in both directions in an ACache
 * folder next to the file.
 */
package com.brarara.service.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.android.persistent.http.HttpLoggingInterceptor;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.brarara.service.R;
import com.brarara.service.cache.ACache;
import com.brarara.service.http.okhttp.CountingByteArrayRequestBody;
import com.brarara.service.http.okhttp.CountingFileRequestBody;
import com.brarara.service.http.okhttp.ProgressListener;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.service.utils.ResourcesUtils;
import com.brarara.service.utils.media.MediaFile;
import com.loopj.android.http.Base64;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class FileService extends BaseService {
    /**
     * File-name suffix for the offline assignment package; offlineAssignmentName puts the user id
     * and an underscore in front of it.
     */
    public final static String OFFLINE_ASSIGNMENTID = "assignmentId.json";
    public final static String ISSAVEBLURPHTOT_FOLDER = "isSaveBlurPhoto.json";

    /**
     * Name of the offline folder. getOfflineFilesDir uses it, and so do the internal-storage
     * fallback branches of the dataSource, store and final dataSource folder getters.
     */
    private final static String OFFLINE_FOLDER = "wcsofflineTask";
    /**
     * Charset used to turn both the signing key and the text to sign into bytes in
     * hmacSHA1Encrypt.
     */
    private static final String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";

    private static final String CACHE_DIR = "yiid";
    /**
     * Byte limit for every ACache this class opens: 576 * 1024 * 1024 = 603,979,776 bytes, which
     * still fits in an int. MAX_COUNT caps the number of entries at 10,000.
     */
    private final static int MAX_SIZE = 576 * 1024 * 1024;
    private final static int MAX_COUNT = 10 * 1000;

    private static final int CONNECT_TIME_OUT = 5;
    /**
     * The constructor replaces this default client with one that has longer timeouts, so every
     * upload and download here uses the tuned client.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private ACache mCache;
    /**
     * Last request started by one of the upload steps. The cancel poller in
     * uploadFileWithFileService reads it from an io thread, and each new part or request
     * overwrites it.
     */
    private Call mCall;

    /**
     * Private, so the holder class can create only the one instance. The cache lives under the
     * app's internal files directory. The client waits up to 1 minute to connect and 2 minutes for
     * each read or write, which leaves room for 1 MiB parts on slow networks.
     */
    private FileService() {
        mCache = ACache.get(new File(getFilesDir(), "yiid"), MAX_SIZE, MAX_COUNT);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT, defaultContext);
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

    }

    /**
     * Holder-class singleton: the JVM creates INSTANCE the first time getInstance touches this
     * class, and creates it only once.
     */
    private static final class FileServiceHolder {
        public final static FileService INSTANCE = new FileService();
    }

    public synchronized static FileService getInstance() {
        return FileServiceHolder.INSTANCE;
    }

    /**
     * 上传共有数据
     */
    public Object[] uploadFileWithOss(String bucketName, String objectKey, String uploadFilePath) {
        // Result array: [0] is a Boolean success flag and [1] is a message. The SDK callback fills
        // it on its own thread, and waitUntilFinished below keeps this method from returning
        // before the callback has run.
        final Object[] objects = new Object[2];
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        // Only logs the byte counts; nothing reports this progress to the caller.
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                objects[0] = true;
                objects[1] = "上传成功";
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                objects[0] = false;

                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                // A server-side error message wins over the client-side one, so a rejected upload
                // reports the server's raw text.
                if (serviceException != null) {
                    objects[1] = serviceException.getRawMessage();
                } else {
                    objects[1] = clientExcepion.getMessage();
                }


            }
        };

        // task 就可用执行cancel等操作
        OSSAsyncTask task = getOSS().asyncPutObject(putObjectRequest, callback);
        // Blocks the calling thread until the asynchronous put has finished, which turns the SDK
        // call into a synchronous one that returns the filled array.
        task.waitUntilFinished();
        return objects;
    }

    /**
     * 可在其中初始化token,多个OSSClient可以共享一个Credential provider.
     */
    private OSS getOSS() {
        // Picks one of two regional endpoints depending on whether this is the China edition.
        String endPoint = SystemService.getInstance().isChinaEdition() ? "https://oss-cn-hangzhou.aliyuncs.com/" : "https://oss-ap-southeast-1.aliyuncs.com/";

        // Custom signer: every time the SDK needs a request signed, the content to sign is POSTed
        // to the app server's token endpoint, and the "token" field of the JSON reply is used as
        // the signature.
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {

            @Override
            public String signContent(String content) {
                // A new client with OkHttp's default timeouts, separate from mOkHttpClient.
                OkHttpClient okHttpClient = new OkHttpClient();
                String url = mWcsNetworkService.getHttpUrl(false, "/2.1/tasks/getOSSUploadToken.json");

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("content", content);
                RequestBody requestBody = builder.build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    String json = response.body().string();
                    JsonObject jsonObject = JsonUtils.parseToJsonObject(json);
                    return JsonUtils.jsonElementToString(jsonObject.get("token"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the token request throws an IOException, an empty signature goes back to the
                // SDK.
                return "";
            }
        };
        // A new OSSClient, with its own credential provider, is built on every call.
        return new OSSClient(defaultContext, endPoint, credentialProvider);
    }

    /**
     * Lists the objects in the bucket whose keys start with "file" and logs key, ETag and
     * last-modified time for each one. Like the upload, it blocks until the task finishes.
     */
    private void listObjects() {
        // 构造请求
        ListObjectsRequest listObjects = new ListObjectsRequest("<bucketName>");
        // 可选参数
        listObjects.setPrefix("file");

        // 异步请求
        OSSAsyncTask task = getOSS().asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                //实现成功后逻辑

                Log.d("AyncListObjects", "Success!");
                // Reads getObjectSummaries afresh on each pass and uses index i to log the three
                // fields of the same summary.
                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    Log.d("AyncListObjects", "object: " + result.getObjectSummaries().get(i).getKey() + " "
                            + result.getObjectSummaries().get(i).getETag() + " "
                            + result.getObjectSummaries().get(i).getLastModified());
                }

            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 实现失败的逻辑

                //请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
            }
        });

        task.waitUntilFinished();
    }

    /**
     * Main upload entry. Returns [0] a Boolean success flag, [1] either the file's yiid or a
     * user-facing error message, and [2] TaskService.SUBMIT_TYPE_CANCEL when the failure came from
     * the user cancelling. Local problems are turned into result values rather than thrown.
     */
    public Object[] uploadFileWithFileService(long attachYiid, String fileName, String filePath, ProgressListener listener, TaskService.SubmitCancelable cancelable) {
        Object[] objects = new Object[3];
        // A path that starts with "YIID" or "yiid" is taken as an already-uploaded cloud id and
        // passed back unchanged as the result.
        boolean isCloudFilePath = StringUtils.isNotEmpty(filePath) && (filePath.startsWith("YIID") || filePath.startsWith("yiid"));
        if (isCloudFilePath) {
            //已经是云地址了
            objects[0] = true;
            objects[1] = filePath;
        } else {
            // May swap in a non-empty .webp file with the same base name; everything after this
            // line works on that file.
            File file = getUploadFile(filePath);
            if (file.exists()) {
                //文件大小为零的需要清除掉
                if (file.length() == 0) {
                    objects[0] = false;
                    objects[1] = ResourcesUtils.getResourceString(R.string.msg_miss_file) + ",code:001";
                    // Puts the readable answer number from formatAnswerNo into the {answer_no}
                    // placeholder of the message.
                    objects[1] = ((String) objects[1]).replace("{answer_no}", formatAnswerNo(fileName));
                    try {
                        String thumbnailPath = FilenameUtils.removeExtension(file.getAbsolutePath()) + ".thumbnail.jpg";
                        File thumbnailFile = new File(thumbnailPath);
                        thumbnailFile.delete();
                        file.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return objects;
                }

                Disposable disposable = null;
                try {
                    // Cleared before the poller starts, so a call left over from an earlier upload
                    // can't be cancelled in place of this one.
                    mCall = null;
                    //每一秒钟检测一次是否取消
                    disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .doOnError(throwable -> {
                            })
                            .subscribe(aLong -> {
                                // Runs every second, starting at once, on an io thread. When the
                                // caller asks to cancel and a call is in flight, the call is
                                // cancelled. execute then fails with an IOException or
                                // SocketException, which the catches below turn into a cancel
                                // result.
                                try {
                                    if (cancelable.cancel() && mCall != null && !mCall.isCanceled()) {
                                        //call到拿到结果了，就不用再cancel了
                                        mCall.cancel();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            });
                    //大图分片uploadfile/new
                    int limitImageSize = Prefs.getInt("uploadLimitSize", 2048);
                    // Size in whole KiB, compared with the "uploadLimitSize" preference (default
                    // 2048 KiB). For example, 2,100,000 bytes / 1024 = 2050 > 2048, so the file
                    // goes as parts. A file of exactly 2,097,152 bytes gives 2048, which is not
                    // greater, so it goes as one POST.
                    long k = file.length() / 1024;
                    if (k > limitImageSize) {
                        //超过限制大小的分片上传
                        objects = resumableUploadWithFileService(file.getPath(), attachYiid, fileName, filePath, listener, cancelable);
                    } else {
                        objects = uploadFileWithFileService(attachYiid, fileName, file, filePath, listener, cancelable);
                    }
                } catch (UnknownHostException e) {
                    objects[0] = false;
                    objects[1] = "UH " + ResourcesUtils.getResourceString(R.string.msg_network_exception);
                    ReportErrorUtil.reportError(defaultContext, e);
                } catch (SocketException e) {
                    objects[0] = false;
                    objects[1] = ResourcesUtils.getResourceString(R.string.msg_cancel_submit_assignment);
                    objects[2] = TaskService.SUBMIT_TYPE_CANCEL;
                    ReportErrorUtil.reportError(defaultContext, e);
                } catch (IOException e) {
                    objects[0] = false;
                    objects[1] = "IO " + ResourcesUtils.getResourceString(R.string.msg_network_exception);
                    // OkHttp reports a cancelled call with an IOException whose message is
                    // "Canceled"; that case becomes a cancel result.
                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                        objects[1] = ResourcesUtils.getResourceString(R.string.msg_cancel_submit_assignment);
                        objects[2] = TaskService.SUBMIT_TYPE_CANCEL;
                    }
                    ReportErrorUtil.reportError(defaultContext, e);
                } catch (JsonSyntaxException e) {
                    objects[0] = false;
                    objects[1] = ResourcesUtils.getResourceString(R.string.msg_json_syntax_exception);
                    ReportErrorUtil.reportError(defaultContext, e);
                } catch (OutOfMemoryError e) {
                    // Parts are read into memory as byte arrays, so running out of memory becomes
                    // a normal failure result and does not end the thread.
                    objects[0] = false;
                    objects[1] = ResourcesUtils.getResourceString(R.string.msg_out_of_memory);
                    ReportErrorUtil.reportError(defaultContext, e);
                } catch (Exception e) {
                    objects[0] = false;
                    objects[1] = ResourcesUtils.getResourceString(R.string.msg_network_exception);
                    ReportErrorUtil.reportError(defaultContext, e);
                } finally {
                    // Runs on every way out, so the poller stops once this upload is over and
                    // can't cancel the next upload's call.
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }
            } else {
                // Neither the original nor a .webp file exists, so the answer is reported as
                // missing, without the ",code:001" suffix used for empty files.
                objects[0] = false;
                objects[1] = ResourcesUtils.getResourceString(R.string.msg_miss_file);
                objects[1] = ((String) objects[1]).replace("{answer_no}", formatAnswerNo(fileName));
            }
        }
        return objects;
    }

    /**
     * 优化图片
     */
    public File getUploadFile(String filePath) {
        // Returns a non-empty ".webp" file with the same base name in the same folder when there
        // is one; otherwise it returns the original path, whether or not that exists. For example,
        // /a/b/p.jpg becomes /a/b/p.webp if that file exists and is not empty.
        File file = new File(filePath);
        String filePath1 = FilenameUtils.getBaseName(filePath);
        File webpFile = new File(file.getParent(), filePath1 + ".webp");
        // Worked out before the swap, so it is true if either file exists.
        boolean originalAndWebpExist = file.exists() || webpFile.exists();
        if (webpFile.exists() && webpFile.length() > 0) {
            file = webpFile;
        }
        //清除缓存文件，防止图片还存在
        if (!originalAndWebpExist) {
            // When neither file exists, the thumbnail ("<path without extension>.thumbnail.jpg")
            // is deleted so a stale preview isn't shown.
            String thumbnailPath = FilenameUtils.removeExtension(filePath) + ".thumbnail.jpg";
            File thumbnailFile = new File(thumbnailPath);
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
        }
        return file;
    }

    /**
     * One-request upload. The uploaded name is fileName plus a suffix taken from the file's type,
     * and the path-and-query string signed in the header is the same one sent in the URL.
     */
    public Object[] uploadFileWithFileService(long attachYiid, String fileName, File file, String filePath, ProgressListener listener, TaskService.SubmitCancelable cancelable) throws IOException {
        Object[] objects = new Object[3];
        String suffix = getFileSuffix(file.getAbsolutePath());
        String url = mSysConfig.fileServiceUrl + "/files?attachYiid=" + attachYiid + "&name=" + fileName + suffix;
        String mimeType = getFileMediaType(file.getAbsolutePath());
        CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(file, mimeType, listener);
        // Content-MD5 is the Base64 of the whole file's MD5. It is both sent as a header and
        // placed in the signed string.
        Request request = getRequestBuilder("POST", "/files" + "?attachYiid=" + attachYiid + "&name=" + fileName + suffix, mimeType, Base64.encodeToString(getFileMD5(file), Base64.NO_WRAP)).url(url).post(countingFileRequestBody).build();

        // Stored before execute, so the cancel poller can reach this request while it is blocking.
        mCall = mOkHttpClient.newCall(request);
        Response response = mCall.execute();
        if (response.isSuccessful()) {
            String json = response.body().string();
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            String yiid = JsonUtil.jsonElementToString(jsonObject.get("yiid"));
            // Both directions of the path–yiid pair are cached, so either value can later be
            // looked up from the other.
            cacheYiid(filePath, yiid);
            cacheLocalPath(yiid, filePath);
            objects[0] = true;
            objects[1] = yiid;
        } else {
            objects[0] = false;
            // Uses the "error" field of a JSON error body, or the HTTP reason phrase if the body
            // isn't JSON.
            try {
                String character = response.body().string();
                JsonObject jsonObject = new JsonParser().parse(character).getAsJsonObject();
                objects[1] = JsonUtils.jsonElementToString(jsonObject.get("error"));
            } catch (JsonSyntaxException e) {
                objects[1] = response.message();
            }

        }
        return objects;
    }


    /**
     * Resumable upload: gets an upload id (reusing the recorded one if there is one), sends each
     * part that is still missing, saves each part's content hash, and then asks the server to join
     * the parts. Returns the same three-slot layout as the caller.
     */
    public Object[] resumableUploadWithFileService(String localPath, long attachYiid, String fileName, String filePath, ProgressListener listener, TaskService.SubmitCancelable cancelable) throws Exception {
        Object[] objects;
        objects = new Object[3];
        Boolean aBoolean = false;
        objects = getUploadId(localPath);
        aBoolean = (Boolean) objects[0];
        String uploadId = (String) objects[1];
        if (aBoolean && !StringUtils.isEmpty(uploadId)) {
            // Despite its name, this is the part size in bytes: 1 MiB.
            int partNumber = 1024 * 1024;
            // 1-based number of the next part to send, taken from how many parts the record
            // already holds; 1 when there is no record.
            int currentIndex = getCurrentUploadIndex(localPath);

            File file = new File(localPath);

            long fileLength = file.length();
            // Number of parts, rounded up. For example, 2,621,440 bytes (2.5 MiB) gives 2 full
            // parts plus 1 for the remainder, so 3.
            int uploadTimes = (int) (fileLength / partNumber) + ((fileLength % partNumber != 0) ? 1 : 0);


            // Bytes already uploaded. With currentIndex 3 and 1 MiB parts that is 2,097,152. If
            // the record holds more parts than the file needs, the whole file is skipped and the
            // loop below does not run.
            long needSkip = currentIndex <= uploadTimes ? (long) partNumber * (currentIndex - 1) : fileLength;
            InputStream inputStream = new FileInputStream(file);
            try {
            long skipSize = 0;
            // InputStream.skip may skip fewer bytes than asked, so it repeats until needSkip is
            // reached.
            while (skipSize < needSkip) {
                long skip = inputStream.skip(needSkip - skipSize);
                if (skip == -1) {
                    throw new IOException("Skip failed! [fileLength]: " + fileLength
                            + " [needSkip]: " + needSkip);
                }
                skipSize += skip;
            }
            for (; currentIndex <= uploadTimes; currentIndex++) {
                // Every part is a full 1 MiB except the last one. In the 2.5 MiB example, part 3
                // reads 2,621,440 − 2,097,152 = 524,288 bytes.
                int reads = (int) Math.min((long) partNumber, (fileLength - needSkip));
                byte[] partBytes = IOUtils.readStreamAsBytesArray(inputStream, reads);

                // needSkip is passed as the byte offset, so progress is reported against the whole
                // file and not against this part.
                objects = resumableUploadPart(localPath, partBytes, uploadId, currentIndex, fileLength, needSkip, listener, cancelable);
                if ((boolean) objects[0]) {
                    // The part counts as done only once its hash is in the record. If saving
                    // fails, the upload stops here, so no later part can be recorded out of order.
                    if (!saveUploadInfo(localPath, currentIndex, (String) objects[1])) {
                        objects[0] = false;
                        objects[1] = ResourcesUtils.getResourceString(R.string.msg_save_local_data_failure);
                        return objects;
                    }
                } else {
                    return objects;
                }
                needSkip += reads;
            }
            // True only when every part has been sent, whether in this call or before it; progress
            // is forced to 100% before the join request.
            if (currentIndex == uploadTimes + 1) {
                if (listener != null) {
                    listener.transferred(fileLength, fileLength);
                }
                objects = uploadComplete(localPath, uploadId, attachYiid, fileName, filePath, cancelable);
            }
            } finally {
                // Closes the stream on every way out of the loop, including the early returns.
                inputStream.close();
            }
        }
        return objects;
    }

    /**
     * @param localPath
     * @param bytes
     * @return contentHash of the uploaded part
     * @throws IOException
     */
    public Object[] resumableUploadPart(String localPath, final byte[] bytes, String uploadId, int index, final long totalSize, final long currentSize, final ProgressListener progressListener, final TaskService.SubmitCancelable cancelable) throws IOException {
        // Sends one part with PUT /uploads/{uploadId}/parts/{index}. On success [1] holds the
        // "contentHash" from the server, which the caller saves into the record for the final
        // join.
        Object[] objects = new Object[3];
        String uri = "/uploads/" + uploadId + "/parts/" + index;
        String url = mSysConfig.fileServiceUrl + uri;
        // Wraps the caller's listener: totalSize (the file length) is reported as the first value,
        // and currentSize plus the second count from the part body as the second.
        CountingByteArrayRequestBody countingFileRequestBody = new CountingByteArrayRequestBody(bytes, "application/octet-stream", new ProgressListener() {
            @Override
            public void transferred(long l, long l1) {
                if (progressListener != null) {
                    progressListener.transferred(totalSize, currentSize + l1);
                }
            }
        });

        // Content-MD5 here is the Base64 MD5 of only this part's bytes.
        Request request = getRequestBuilder("PUT", uri, "application/octet-stream", BinaryUtil.calculateBase64Md5(bytes)).url(url).put(countingFileRequestBody).build();

        mCall = mOkHttpClient.newCall(request);
        Response response = mCall.execute();
        if (response.isSuccessful()) {
            String content = response.body().string();
            JsonObject dataJsonObject = new JsonParser().parse(content).getAsJsonObject();
            String contentHash = JsonUtil.jsonElementToString(dataJsonObject.get("contentHash"));
            objects[0] = true;
            objects[1] = contentHash;
        } else {
            String str = response.body().string();
            try {
                JsonObject dataJsonObject = new JsonParser().parse(str).getAsJsonObject();
                objects[1] = JsonUtils.jsonElementToString(dataJsonObject.get("error"));
            } catch (JsonSyntaxException exception) {
                objects[1] = response.message();
            }
            objects[0] = false;
        }

        return objects;
    }

    /**
     * @param localFilePath
     * @return uploadId
     */
    public Object[] getUploadId(String localFilePath) {
        // Starts out as a failure result, which is returned if reading the record fails or the
        // server request doesn't succeed.
        Object[] objects = new Object[3];
        objects[0] = false;
        objects[1] = "uploadId is null";
        objects[2] = null;

        String localUploadId = null;
        try {
            localUploadId = getLocalUploadId(localFilePath);
        } catch (IOException e) {
            return objects;
        }
        // An upload id already in the record is reused, so an interrupted upload continues under
        // the same id.
        if (StringUtils.isNotEmpty(localUploadId)) {
            objects[0] = true;
            objects[1] = localUploadId;
            return objects;
        }
        String url = mSysConfig.fileServiceUrl + "/uploads";
        // POST with an empty body, signed with an empty content type and MD5, so no Content-MD5
        // header is sent.
        Request request = getRequestBuilder("POST", "/uploads", "", "").url(url).post(RequestBody.create(null, new byte[0])).build();

        Response response;
        try {
            response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String content = response.body().string();
                JsonObject dataJsonObject = new JsonParser().parse(content).getAsJsonObject();
                // The server sends the new upload id in its "yiid" field.
                String uploadId = JsonUtil.jsonElementToString(dataJsonObject.get("yiid"));
                objects[0] = true;
                objects[1] = uploadId;
                // Saves the new id (and a speed of 1024) into the record right away, so a retry
                // after a crash finds it. The boolean this call returns is not used here.
                saveUploadInfo(localFilePath, uploadId, 1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * @param localFilePath
     * @param uploadId
     * @return
     * @throws IOException
     */
    public Object[] uploadComplete(String localFilePath, String uploadId, long attachYiid, String fileName, String cachePath, TaskService.SubmitCancelable cancelable) throws IOException {
        // Asks the server to join the parts into one file. The request body is the whole record
        // JSON (parts with numbers and content hashes, uploadId, speed) plus a mimeType field.
        Object[] objects = new Object[3];
        objects[0] = false;
        objects[1] = "uploadId is null";
        objects[2] = null;

        JsonObject uploadInfo;
        try {
            // Record file name comes from the path, size and modification time, so the file must
            // not have changed since the parts were sent.
            uploadInfo = getUploadInfo(localFilePath);

        } catch (IOException e) {
            e.printStackTrace();
            return objects;
        }

        //加mimeType的参数
        String mimeType = getFileMediaType(localFilePath);
        // mimeType goes only into the request body; it is never written back to the record.
        uploadInfo.addProperty("mimeType", mimeType);
        String suffix = getFileSuffix(localFilePath);
        //uploaded/uploadId/files?name=
        String uri = "/uploads/" + uploadId + "/files?name=" + fileName + suffix + "&attachYiid=" + attachYiid;
        String url = mSysConfig.fileServiceUrl + uri;
        Request request = getRequestBuilder("POST", uri, "application/json", "").url(url).post(RequestBody.create(MediaType.parse("application/json"), uploadInfo.toString().getBytes())).build();

        mCall = mOkHttpClient.newCall(request);
        Response response = mCall.execute();
        if (response.isSuccessful()) {
            String content = response.body().string();
            // Every whitespace character is stripped from the reply before parsing, including any
            // inside JSON string values.
            JsonObject dataJsonObject = new JsonParser().parse(replaceBlank(content)).getAsJsonObject();
            String yiid = JsonUtil.jsonElementToString(dataJsonObject.get("yiid"));
            // A success reply without a yiid is thrown as a JsonSyntaxException, which the
            // top-level catch reports with the JSON-syntax message.
            if (StringUtils.isNotEmpty(yiid)) {
                cacheYiid(cachePath, yiid);
                cacheLocalPath(yiid, cachePath);
                //清除本地计数
                objects[0] = true;
                objects[1] = yiid;
                // The record is removed only after success, so a failed join keeps the parts for
                // another try.
                deleteUploadInfo(localFilePath);
            } else {
                throw new JsonSyntaxException("");
            }
        } else {
            String str = response.body().string();
            JsonObject dataJsonObject = new JsonParser().parse(str).getAsJsonObject();
            objects[1] = JsonUtils.jsonElementToString(dataJsonObject.get("error"));
            int code = JsonUtil.jsonElementToInteger(dataJsonObject.get("errorCode"));
            // Only this error code clears the record, so the next attempt asks for a new upload id
            // and sends every part again. Any other error keeps the record.
            if (code == 20205) {
                deleteUploadInfo(localFilePath);
            }
            objects[0] = false;
        }
        return objects;
    }

    /**
     * Builds the common headers. Authorization is "YI <userId>:<Base64 HMAC-SHA1>", where the key
     * is the user's token and str is both signed and, if not empty, sent as Content-MD5.
     */
    private Request.Builder getRequestBuilder(String method, String uri, String mediaType, String str) {
        String token = UserService.getInstance().getUser().getToken();
        String auth = null;
        try {
            auth = "YI " + UserService.getInstance().getUserId() + ":" + Base64.encodeToString(sign(method, token, mediaType, uri, str), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // The source value 2 must match the "x-yi-source:2" line that sign builds, or the
        // server-side signature check would differ.
        String source = String.valueOf(2);
        Request.Builder builder = new Request.Builder().addHeader("Authorization", auth)
                .addHeader("User-Agent", getUserAgent(defaultContext))
                .addHeader("Content-Type", mediaType)
                .addHeader("X-YI-Source", source);
        // At most one Channel header: edition "km" gives 2, edition "ms" gives 1, and otherwise
        // version "lite" gives 3. edition is checked before version.
        if ("km".equals(mSysConfig.edition)) {
            builder.addHeader("Channel", String.valueOf(2));
        } else if ("ms".equals(mSysConfig.edition)) {
            builder.addHeader("Channel", String.valueOf(1));
        } else if ("lite".equals(mSysConfig.version)) {
            builder.addHeader("Channel", String.valueOf(3));
        }


        if (StringUtils.isNotEmpty(str)) {
            builder.addHeader("Content-MD5", str);
        }
        return builder;
    }

    /**
     * Adds one part entry; -1 marks the speed as absent so it isn't written.
     */
    private boolean saveUploadInfo(String localFilePath, int currentIndex, String contentHash) throws IOException {
        return saveUploadInfo(localFilePath, null, currentIndex, contentHash, -1);
    }

    /**
     * Stores the upload id and speed; -1 as the index means no part entry is added.
     */
    private boolean saveUploadInfo(String localFilePath, String uploadId, long speed) throws IOException {
        return saveUploadInfo(localFilePath, uploadId, -1, null, speed);
    }

    /**
     * Read-modify-write of the record. Reads the JSON (or starts a new object with an empty
     * "parts" array), appends a part if currentIndex isn't -1, sets uploadId and speed when given,
     * and writes the whole text back.
     */
    private boolean saveUploadInfo(String localFilePath, String uploadId, int currentIndex, String contentHash, long speed) throws IOException {
        String recordName = getRecordFileName(localFilePath);
        File file = new File(getRecordDirectory(), recordName);
        // Creates an empty file, so the read below sees an empty string and takes the new-object
        // branch.
        if (!file.exists()) {
            file.createNewFile();
        }
        JsonObject uploadInfo = null;
        String json = FileUtils.readFileToString(file);
        JsonArray parts;
        if (StringUtils.isEmpty(json)) {
            uploadInfo = new JsonObject();
            parts = new JsonArray();
            uploadInfo.add("parts", parts);
            if (currentIndex != -1) {
                JsonObject part = new JsonObject();
                part.addProperty("number", currentIndex);
                part.addProperty("contentHash", contentHash);
                parts.add(part);
            }
        } else {
            uploadInfo = JsonUtils.parseToJsonObject(json);
            if (currentIndex != -1) {
                // Rebuilds "parts" if it is missing or not an array, so a record written first by
                // the upload-id overload can still take part entries.
                if (uploadInfo.has("parts") && uploadInfo.get("parts").isJsonArray()) {
                    parts = JsonUtils.jsonElementToArray(uploadInfo.get("parts"));
                } else {
                    parts = new JsonArray();
                    uploadInfo.add("parts", parts);
                }
                JsonObject part = new JsonObject();
                part.addProperty("number", currentIndex);
                part.addProperty("contentHash", contentHash);
                parts.add(part);
            }
        }

        if (StringUtils.isNotEmpty(uploadId)) {
            uploadInfo.addProperty("uploadId", uploadId);
        }
        if (speed != -1) {
            uploadInfo.addProperty("speed", speed);
        }
        FileUtils.writeStringToFile(file, uploadInfo.toString());
        // Re-reads the record to confirm the write: true when parts.size() + 1 equals currentIndex
        // + 1. For example, 2 saved parts plus part 3 gives size 3, so index 4 == 3 + 1. With
        // currentIndex -1 this compares against 0, which never matches.
        return getCurrentUploadIndex(localFilePath) == (currentIndex + 1) ? true : false;
    }

    private void deleteUploadInfo(String localFilePath) throws IOException {
        String recordName = getRecordFileName(localFilePath);
        File file = new File(getRecordDirectory(), recordName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when there is no record file or it is empty; otherwise the parsed object.
     */
    private JsonObject getUploadInfo(String localFilePath) throws IOException {
        String recordName = getRecordFileName(localFilePath);
        File file = new File(getRecordDirectory(), recordName);
        if (!file.exists()) {
            return null;
        }
        String json = FileUtils.readFileToString(file);
        if (StringUtils.isNotEmpty(json)) {
            return JsonUtils.parseToJsonObject(json);
        } else {
            return null;
        }
    }

    private String getLocalUploadId(String localFilePath) throws IOException {
        JsonObject uploadInfo = getUploadInfo(localFilePath);
        if (uploadInfo == null) {
            return null;
        }
        return JsonUtils.jsonElementToString(uploadInfo.get("uploadId"));
    }

    /**
     * Falls back to 256 when there is no record; otherwise reads the stored "speed".
     */
    private long getLocalSpeed(String localFilePath) throws IOException {
        JsonObject uploadInfo = getUploadInfo(localFilePath);
        if (uploadInfo == null) {
            return 256;
        }
        return JsonUtils.jsonElementToLong(uploadInfo.get("speed"));
    }

    /**
     * Counts the part entries rather than reading their numbers, so parts must be appended in
     * order for this to give the next index.
     */
    private int getCurrentUploadIndex(String localFilePath) throws IOException {
        JsonObject uploadInfo = getUploadInfo(localFilePath);
        if (uploadInfo == null) {
            return 1;
        }

        JsonArray parts = JsonUtils.jsonElementToArray(uploadInfo.get("parts"));

        return parts.size() + 1;
    }

    /**
     * All record files share one folder under internal storage, which is created on demand.
     */
    private File getRecordDirectory() {
        File folder = new File(getFilesDir(), "recordDirectory");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * The MD5 of "path-length-lastModified", in hexadecimal. Changing a file's size or time gives
     * it a new record and so a fresh upload. BigInteger drops leading zeros, so the name can be
     * shorter than 32 characters.
     */
    private String getRecordFileName(String localFilePath) {
        File file = new File(localFilePath);
        String name = localFilePath + "-" + file.length() + "-" + file.lastModified();
        MessageDigest md5 = null;
        String md5Name = null;
        try {
            md5 = MessageDigest.getInstance("MD5");

            md5.update(name.getBytes(), 0, name.length());
            md5Name = new BigInteger(1, md5.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Name;
    }

    /**
     * Falls back to the generic binary type when MediaFile doesn't recognise the path.
     */
    private String getFileMediaType(String filePath) {

        MediaFile.MediaFileType fileType = MediaFile.getFileType(filePath);
        if (fileType == null) {
            return "application/octet-stream";
        } else {
            return fileType.getMimeType();
        }
    }

    /**
     * 如果是中国版（lite和km），提交答案中部分图片不存在，格式map3_2_1
     *
     * @param fileName
     * @return
     */
    private String formatAnswerNo(String fileName) {
        // Only in the China edition. The text after the last underscore, if it is all digits,
        // becomes a 1-based file position. For example, "map3_2_1" becomes "第map3_2题,第2个文件". Names
        // with no digit suffix come back unchanged.
        String answerNo = fileName;
        if (SystemService.getInstance().isChinaEdition()) {
            //格式
            /**
             * 第{number}题有两个文件
             *
             * 第{answer_no}题,第{position}个文件
             */
            String[] parts = StringUtils.split(fileName, "_");
//                map3_2_1  <=> 题号：map3，第二题第一个图片"第2_1.jpg" <=> 题号：map3_2，文件序号：1
            if (parts.length > 1 && NumberUtils.isDigits(parts[parts.length - 1])) {
                int num = NumberUtils.toInt(parts[parts.length - 1]);
                answerNo = "第" + fileName.substring(0, fileName.lastIndexOf("_")) + "题," + "第" + (num + 1) + "个文件";
            }
        }
        return answerNo;
    }

    /**
     * 去除回车跟换行符
     *
     * @param str
     * @return
     */
    private String replaceBlank(String str) {
        // Returns "" for null. The pattern removes every whitespace character, including spaces
        // inside JSON strings.
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Returns the raw 16-byte MD5 of the file, read 1024 bytes at a time, or null for a
     * non-regular file or a read error. Callers Base64-encode it for Content-MD5.
     */
    private byte[] getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return digest.digest();

    }

    /**
     * Unsigned GET with the shared client. On an HTTP error it still returns the error body's
     * stream; it returns null only when execute throws. The caller must close the stream.
     */
    public InputStream getImageFromUrl(URL url) {
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().byteStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response != null ? response.body().byteStream() : null;
    }

    /**
     * Behaves the same as getImageFromUrl: the body stream for any reply, or null if the request
     * threw.
     */
    public InputStream getInputStreamFromUrl(URL url) {
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().byteStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response != null ? response.body().byteStream() : null;
    }

    /**
     * Uses the MIME subtype as the extension ("image/jpeg" gives ".jpeg"). If the type is unknown
     * it sniffs the file header, and it returns "" when neither gives a result.
     */
    private String getFileSuffix(String filePath) {
        String fileSuffix;
        MediaFile.MediaFileType fileType = MediaFile.getFileType(filePath);
        if (fileType != null) {
            fileSuffix = "." + fileType.getMimeType().split("/")[1];
        } else {
            fileSuffix = MediaFile.getFileTypeByFileHeader(filePath);
            if (StringUtils.isNotEmpty(fileSuffix)) {
                fileSuffix = "." + fileSuffix;
            } else {
                fileSuffix = "";
            }
        }
        return fileSuffix;
    }

    /**
     * String to sign, with lines split by "\n": method, Content-MD5, content type,
     * "x-yi-source:2", path with query. For a part:
     * "PUT\n<md5>\napplication/octet-stream\nx-yi-source:2\n/uploads/<id>/parts/3".
     */
    private byte[] sign(String requestMethod, String password, String Content_Type, String requestPath, String fileMD5) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

        StringBuilder builder = new StringBuilder();
        builder.append(requestMethod).append("\n");
        builder.append(fileMD5).append("\n");
        builder.append(Content_Type).append("\n");
        builder.append("x-yi-source" + ":" + 2).append("\n");
        builder.append(requestPath);
        return hmacSHA1Encrypt(builder.toString(), password);
    }

    /**
     * Both key and text are UTF-8 bytes; returns the raw 20-byte HMAC-SHA1, which
     * getRequestBuilder Base64-encodes.
     */
    public byte[] hmacSHA1Encrypt(String encryptText, String encryptKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        byte[] data = encryptKey.getBytes(ENCODING);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);

        byte[] text = encryptText.getBytes(ENCODING);
        // 完成 Mac 操作
        return (mac.doFinal(text));

    }

    /**
     * Seven fields joined by ";": app version, model, OS release, locale, network type,
     * URL-encoded operator name, and the manifest's UMENG_CHANNEL value. Returns null for a null
     * context.
     */
    private static String getUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        String[] networkStatus = getNetworkStatus(context);
        String umegprefix = ManifestMetaDataUtils.getString(context, "UMENG_CHANNEL");
        return String.format(Locale.getDefault(), "%s;%s;%s;%s;%s;%s;%s", getVersionName(context), Build.MODEL, Build.VERSION.RELEASE, Locale.getDefault(), networkStatus[0], URLEncoder
                .encode(getNetworkOperatorName(context)), umegprefix);
    }

    /**
     * [0] is "WiFi" when the Wi-Fi network (type 1) is connected; otherwise it is the subtype name
     * of a connected mobile network (type 0), or "Unknown". [1] is never changed. Any exception,
     * such as a missing network info, keeps the values already set.
     */
    public static String[] getNetworkStatus(Context paramContext) {
        String[] arrayOfString = new String[]{"Unknown", "Unknown"};
        try {
            int i = paramContext.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", paramContext.getPackageName());
            if (i != PackageManager.PERMISSION_GRANTED) {
                arrayOfString[0] = "Unknown";
            } else {
                ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (localConnectivityManager == null) {
                    arrayOfString[0] = "Unknown";
                } else if ((localConnectivityManager.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED)) {
                    arrayOfString[0] = "WiFi";
                } else {
                    NetworkInfo localNetworkInfo = localConnectivityManager.getNetworkInfo(0);
                    if ((localNetworkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                            String str = localNetworkInfo.getSubtypeName();
                            arrayOfString[0] = str;
                        }
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return arrayOfString;
    }

    /**
     * Operator name from the telephony service, or "Unknown" if that lookup throws.
     */
    public static String getNetworkOperatorName(Context paramContext) {
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
            return localTelephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return "Unknown";
    }

    /**
     * Returns "" when the package can't be found.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            //第一个参数是包名，第二个参数是获取信息，返回一个包含版本信息的类
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            //获取版本名
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    // *************** 文件本地地址和yiid匹配 Start ***************
    private void cacheYiid(String filePath, String yiid) {
        // Key is the local path and value is the yiid, in a "yiid" cache folder beside the file.
        ACache aCache = getYiidACache(filePath);
        aCache.put(filePath, yiid);
    }

    /**
     * The reverse entry. The cache is still found through filePath's folder, so lookups must pass
     * the same local path.
     */
    private void cacheLocalPath(String yiid, String filePath) {
        ACache aCache = getYiidACache(filePath);
        aCache.put(yiid, filePath);
    }

    /**
     * filePath only picks the cache folder; the lookup key is the yiid.
     */
    public String findCacheLocalPath(String filePath, String yiid) {
        ACache aCache = getYiidACache(filePath);
        return aCache.getAsString(yiid);
    }

    public String findCacheYiid(String filePath) {
        ACache aCache = getYiidACache(filePath);
        return aCache.getAsString(filePath);
    }

    /**
     * Uses the file's folder, so each media folder has its own cache, separate from the one opened
     * in the constructor.
     */
    private ACache getYiidACache(String filePath) {
        String parent = FilenameUtils.getFullPathNoEndSeparator(filePath);
        File parentFile = new File(parent);
        return ACache.get(new File(parentFile, "yiid"), MAX_SIZE, MAX_COUNT);
    }

    // *************** 文件本地地址和yiid匹配 End ***************

    /**
     * 内部存储目录
     *
     * @return
     */
    public File getFilesDir() {
        return defaultContext.getFilesDir();
    }


    /**
     * 任务离线包的名字
     *
     * @return
     */
    public String offlineAssignmentName() {
        // For example, user 42 gives "42_assignmentId.json".
        return UserService.getInstance().getUserId() + "_" + OFFLINE_ASSIGNMENTID;
    }

    /**
     * True only when the user's offline file exists and holds a non-empty JSON array. An empty
     * array deletes the file and returns false. A missing file makes readFileToString throw, which
     * also ends in false.
     */
    public boolean isOfflineExist() {
        File offlineFile = null;
        File offlineFilesDir = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                offlineFilesDir = FileService.getInstance().getOfflineFilesDir();
            }
            offlineFile = new File(offlineFilesDir, FileService.getInstance().offlineAssignmentName());
            String jsonStr = FileUtils.readFileToString(offlineFile);
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(jsonStr).getAsJsonArray();
            if (offlineFile.exists()) {
                if (jsonArray.size() == 0) {
                    offlineFile.delete();
                    return false;
                } else {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }


    /**
     * Uses the app-specific external folder when storage is mounted, otherwise a folder under
     * internal files, and creates it if needed. Returns null only if an exception interrupts it.
     */
    public File getOfflineFilesDir() {
        File offlineFilesDir = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                offlineFilesDir = defaultContext.getExternalFilesDir(OFFLINE_FOLDER);
            } else {
                offlineFilesDir = new File(defaultContext.getFilesDir(), OFFLINE_FOLDER);
            }
            if (!offlineFilesDir.exists()) {
                offlineFilesDir.mkdirs();
            }
        } catch (Exception e) {

        }
        return offlineFilesDir;
    }

    /**
     * 获取离线下载任务的素材文件夹,公用部分dataSource文件夹
     *
     * @return
     */
    public File getOfflineFilesDataSourceDir() {
        // On mounted storage this is a "dataSource" subfolder. Otherwise it is the internal
        // offline folder itself, with no subfolder.
        File offlineFilesDir = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                offlineFilesDir = new File(getOfflineFilesDir(), "dataSource");
            }
        } else {
            offlineFilesDir = new File(defaultContext.getFilesDir(), OFFLINE_FOLDER);
        }
        if (!offlineFilesDir.exists()) {
            offlineFilesDir.mkdirs();
        }
        return offlineFilesDir;
    }

    /**
     * Same layout as the dataSource folder, but with an "offlineStore" subfolder.
     */
    public File getOfflineStoreSourceDir() {
        File offlineFilesDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                offlineFilesDir = new File(getOfflineFilesDir(), "offlineStore");
            }
        } else {
            offlineFilesDir = new File(defaultContext.getFilesDir(), OFFLINE_FOLDER);
        }
        if (!offlineFilesDir.exists()) {
            offlineFilesDir.mkdirs();
        }
        return offlineFilesDir;
    }


    /**
     * 获取离线下载任务的素材文件夹
     *
     * @param dir dataSource的名称
     * @return
     */
    public File getOfflineFilesFinalDataSourceDir(String dir) {
        // Joins dir onto the dataSource folder when storage is mounted; otherwise it returns the
        // internal offline folder and dir is not used.
        File offlineFilesDir = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            offlineFilesDir = new File(getOfflineFilesDataSourceDir(), dir);
        } else {
            offlineFilesDir = new File(defaultContext.getFilesDir(), OFFLINE_FOLDER);
        }
        if (!offlineFilesDir.exists()) {
            offlineFilesDir.mkdirs();
        }
        return offlineFilesDir;
    }


    public File getCacheDir() {
        return defaultContext.getCacheDir();
    }

    public File getExternalCacheDir() {
        return defaultContext.getExternalCacheDir();
    }


    public File getExternalFilesPicturesDir() {
        return defaultContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public File getExternalFilesAudioDir() {
        return defaultContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    public File getExternalFilesMoviesDir() {
        return defaultContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }


    /**
     * Moves with File.renameTo, so oldPath ends up at newPath/<last name of oldPath>; the folder's
     * contents are not copied.
     */
    public void moveFolderFile(String oldPath, String newPath) {
        try {
            File dirFile = new File(oldPath);
            File moveDir = new File(newPath);
            File fulldir = new File(moveDir.getAbsoluteFile(), dirFile.getName());
            dirFile.renameTo(fulldir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除空文件夹
     */
    public void delFolder(String folderPath) {
        // Empties the folder first, because File.delete removes only empty folders.
        try {
            delAllFile(folderPath); //删除完里面所有内容
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     * @return
     */
    public boolean delAllFile(String path) {
        // Returns false for a path that is missing or not a folder. Otherwise it returns true only
        // if at least one subfolder was found and removed; deleting plain files alone leaves it
        // false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The subfolder is emptied depth-first and then removed.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);//再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 复制单个文件
     *
     * @param oldPath$Name String 原文件路径+文件名 如：data/user/0/com.test/files/abc.txt
     * @param newPath$Name String 复制后路径+文件名 如：data/user/0/com.test/cache/abc.txt
     * @return <code>true</code> if and only if the file was copied;
     * <code>false</code> otherwise
     */
    public boolean copyFile(String oldPath$Name, String newPath$Name) {
        // Overwrites the target. Returns false when the source is missing or any I/O step throws,
        // and both streams are closed on every way out.
        try {
            File oldFile = new File(oldPath$Name);
            if (!oldFile.exists()) {
                return false;
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath$Name);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(newPath$Name);
                try {
                    byte[] buffer = new byte[1444];
                    int byteRead;
                    while ((byteRead = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteRead);
                    }
                } finally {
                    fileOutputStream.close();
                }
            } finally {
                fileInputStream.close();
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径  如：/sdcard/data
     * @param newPath String 复制后路径  如：/sdcard/files
     */

    public void copyFolder(String oldPath, String newPath) {

        // Copies recursively, creating target folders as it goes. The first exception ends the
        // whole copy and may leave it partly done.
        try {
            new File(newPath).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldFolder = new File(oldPath);
            String[] file = oldFolder.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                    byte[] buffer = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 移动单个文件
     *
     * @param oldPath$Name String 原文件路径+文件名 如：data/user/0/com.test/files/abc.txt
     * @param newPath$Name String 复制后路径+文件名 如：data/user/0/com.test/cache/abc.txt
     */
    public void moveFile(String oldPath$Name, String newPath$Name) {
        // The source is deleted only when copyFile reports success, so a failed copy never loses
        // it.
        if (copyFile(oldPath$Name, newPath$Name)) {
            delFile(oldPath$Name);
        }
    }


    /**
     * 移动整个文件夹内容
     *
     * @param oldPath String 原文件路径  如：/sdcard/data
     * @param newPath String 移动后路径  如：/sdcard/files
     */
    public void moveFolder(String oldPath, String newPath) {
        // The source folder is deleted even if copyFolder stopped early on an exception.
        copyFolder(oldPath, newPath);
        delFolder(oldPath);
    }


    /**
     * 删除单个文件
     */
    public void delFile(String file) {
        try {
            String filePath = file.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); //删除文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取json
     *
     * @param filePath
     * @return
     */
    public String readJson(String filePath) {
        // Lines are joined with no separator, so line breaks inside the file are lost. Returns ""
        // for a missing file or a read error.
        String json = "";
        File file = null;
        BufferedReader reader = null;
        try {

            file = new File(filePath);
            if (file.exists()) {
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    json += line;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }


}
