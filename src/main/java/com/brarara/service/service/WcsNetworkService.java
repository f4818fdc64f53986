/*
 * Wraps an OkHttp3 client to call a JSON backend, offering RxJava observables and blocking calls
 * for GET and POST. Each request turns an API name into a full URL, copies a prebuilt header map
 * with a fresh timeStamp, sends it, and wraps the parsed body in a Response whose Meta carries a
 * code and a status message. A 400 body with certain errorCode values is rewritten into a Response
 * with code 208 or 300, and other failures become RequestFailureException. Successful GET bodies
 * are written to an ACache under an MD5 key built from the URL and sorted params, and are read
 * back when the device reports no connection. The header maps are built at construction and
 * rebuilt only by setUser and setDefaultLanguage, so user or language changes reach requests only
 * through those setters.
 */
package com.brarara.service.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.URLUtil;

import com.akexorcist.localizationactivity.LanguageSetting;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.android.persistent.http.DefaultOkHttp3;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.brarara.service.WcsService;
import com.brarara.service.cache.ACache;
import com.brarara.service.config.SysConfig;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.ReportErrorUtil;
import com.onehilltech.metadata.ManifestMetadata;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class WcsNetworkService {

    /**
     * Status texts become the Meta message: the first marks live and rewritten responses, the
     * second marks responses served from the cache, and the third is the error text when
     * buildObservable is offline and finds nothing cached.
     */
    public static final String STATUS_HTTP_REQUEST_SUCCESS = "请求成功";
    public static final String STATUS_HTTP_NO_NETWORK_LOCAL_DATA = "无网络,本地数据";
    public static final String STATUS_HTTP_NO_NETWORK = "无网络,请求失败";
    public static final int SOURCE_ANDROID = 2;
    private static final String CONTENT_TYPE_VALUE_JSON = "application/json";
    /**
     * Filled from manifest meta-data in the constructor; supplies appBaseUrl, edition, version and
     * default_language.
     */
    protected SysConfig mSysConfig = new SysConfig();
    protected DefaultOkHttp3 mDefaultOkHttp3;
    /**
     * When null, both header maps leave out the Token header, and the plain map also leaves out
     * Signature.
     */
    protected UserV2 mUser;
    private Context defaultContext;
    /**
     * Sent as Accept-Language; stays null if the manifest metadata load in the constructor throws,
     * because getLanguage is then skipped.
     */
    private String defaultLanguage;
    /**
     * Chosen per request by the scheme of the resolved URL: https URLs get mHttpsHeaderMap, all
     * others get this map.
     */
    private Map<String, String> mHttpHeaderMap;
    private Map<String, String> mHttpsHeaderMap;

    /**
     * Holder idiom: the JVM initialises this nested class on first access, so INSTANCE is built on
     * the first getInstance call and not before.
     */
    private static final class NetworkServiceHolder {
        public static final WcsNetworkService INSTANCE = new WcsNetworkService();
    }

    public static synchronized WcsNetworkService getInstance() {
        return WcsNetworkService.NetworkServiceHolder.INSTANCE;
    }


    /**
     * Order matters: the context must exist before the client and metadata use it, metadata must
     * load before getLanguage because its fallback reads default_language from mSysConfig, and
     * getHeader runs last because the headers read mSysConfig, defaultLanguage and mUser.
     */
    public WcsNetworkService() {
        defaultContext = WcsService.getContext();
        mDefaultOkHttp3 = new DefaultOkHttp3(defaultContext);
        mUser = UserCenter.getInstance().getUser();
        try {
            ManifestMetadata.get(defaultContext).initFromMetadata(mSysConfig);
            defaultLanguage = getLanguage();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        getHeader();
    }


    /**
     * Rebuilds both maps from the current user, language and config; the timeStamp captured here
     * is replaced on each request by withTimeStamp.
     */
    private void getHeader() {
        mHttpHeaderMap = getHttpHeaderMap();
        mHttpsHeaderMap = getHttpsHeaderMap();
    }


    /**
     * Passes true as the https flag to getHttpUrl, then runs the shared observable POST path.
     */
    protected Observable<Response> postWithHttps(String method, Map<String, Object> params) {
        return buildObservable(getHttpUrl(true, method), params, HTTPMethod.POST);
    }

    protected Observable<Response> post(String method, Map<String, Object> params) {
        return buildObservable(getHttpUrl(method), params, HTTPMethod.POST);
    }


    /**
     * Blocks the calling thread until the response arrives; may return null when the request fails
     * in a way buildResponse does not turn into an exception.
     */
    protected Response syncPost(String method, Map<String, Object> params) throws RequestFailureException, NetworkConnectionException {
        return buildResponse(getHttpUrl(method), params, HTTPMethod.POST);
    }

    protected Response syncGet(String method, Map<String, Object> params) throws RequestFailureException, NetworkConnectionException {
        return buildResponse(getHttpUrl(method), params, HTTPMethod.GET);
    }


    protected Observable<Response> getWithHttps(String method, Map<String, Object> params, boolean isOnline) {
        return buildObservable(getHttpUrl(true, method), params, HTTPMethod.GET);
    }

    protected Observable<Response> get(String method, Map<String, Object> params, boolean isOnline) {
        return buildObservable(getHttpUrl(method), params, HTTPMethod.GET);
    }

    /**
     * Reads only the local cache and never touches the network, even when a connection is
     * available.
     */
    protected Observable<Response> getCache(String method, Map<String, Object> params) {
        return buildCacheObservable(getHttpUrl(method), params, HTTPMethod.GET);
    }


    protected Observable<Response> get(String method, Map<String, Object> params) {
        return get(method, params, false);
    }


    /**
     * Emits the raw response bytes, not JSON, and nothing is cached for these calls.
     */
    protected Observable<byte[]> getPic(String method, Map<String, Object> params) {
        return getPicCode(method, params, false);
    }

    protected Observable<byte[]> getPicCode(String method, Map<String, Object> params, boolean isOnline) {
        return buildObservablePicCode(getHttpUrl(method), params, HTTPMethod.GET);

    }

    protected Observable<Response> get(String method) {
        return get(method, null, false);
    }


    public String getHttpUrl(String apiName) {
        return getHttpUrl(false, apiName);
    }

    public String getHttpUrl(boolean https, String apiName) {
        if (URLUtil.isHttpsUrl(apiName) || URLUtil.isHttpUrl(apiName)) {
            return apiName;
        }
        return getUrlPrefix(https) + "/" + apiName;

    }

    protected String getUrlPrefix(boolean https) {
        String appBaseUrl = mSysConfig.appBaseUrl;
        if (https) {
            return "https://" + appBaseUrl;
        }
        return "https://" + appBaseUrl;
    }

    private Observable<Response> buildObservable(final String apiName, final Map<String, Object> params, final HTTPMethod httpMethod) {
        // The request runs on the io scheduler and results are delivered on the Android main
        // thread; with no connection the cache is used instead.
        return Observable.<Response>create(emitter -> {
            if (isThereInternetConnection()) {
                try {
                    okhttp3.Response response = null;
                    Response data = null;
                    Map<String, String> headerMap;
                    // withTimeStamp copies the chosen map, so the shared header map is never
                    // mutated by a request.
                    if (URLUtil.isHttpsUrl(apiName)) {
                        headerMap = withTimeStamp(mHttpsHeaderMap);
                    } else {
                        headerMap = withTimeStamp(mHttpHeaderMap);
                    }
                    if (httpMethod == HTTPMethod.GET) {
                        response = mDefaultOkHttp3.get(apiName, params, headerMap);
                    } else if (httpMethod == HTTPMethod.POST) {
                        response = mDefaultOkHttp3.post(apiName, params, headerMap);
                    }
                    int code = response.code();
                    // string() consumes the whole body once; it is read before the status check so
                    // error bodies can be parsed too.
                    String string = response.body().string();
                    // isRedirect is true for 300, 301, 302, 303, 307 and 308, so those statuses go
                    // through the success branch with the body parsed as JSON.
                    if (!response.isSuccessful() && !response.isRedirect()) {
                        // Only a 400 with a non-empty body is parsed for errorCode; any other
                        // failure becomes a RequestFailureException whose text comes from
                        // checkLoginMsg.
                        if (code == 400 && StringUtils.isNotEmpty(string)) {
                            try {
                                JsonObject jsonObject = new JsonParser().parse(string).getAsJsonObject();
                                String error = JsonUtil.jsonElementToString(jsonObject.get("error"));
                                int erroId = JsonUtil.jsonElementToInteger(jsonObject.get("errorCode"));
                                // The added type and message fields give rewritten errors the same
                                // shape consumers read from normal responses.
                                jsonObject.addProperty("type", "LAlertAndRedirection");
                                jsonObject.addProperty("message", error);
                                // errorCode 20101 is emitted as data with Meta code 208, while
                                // 20102, 10003, 10004 and 10005 are emitted as data with Meta code
                                // 300; all other codes become errors.
                                switch (erroId) {
                                    case 20101:
                                        data = buildResponse(jsonObject, 208, STATUS_HTTP_REQUEST_SUCCESS);
                                        emitter.onNext(data);
                                        break;
                                    case 20102:
                                    case 10003:
                                    case 10004:
                                    case 10005:
                                        data = buildResponse(jsonObject, 300, STATUS_HTTP_REQUEST_SUCCESS);
                                        emitter.onNext(data);
                                        break;
                                    default:
                                        // E.g. error "Expired" with errorCode 999 on any endpoint
                                        // outside the customer login family gives "Expired|1".
                                        String errorMsg = checkLoginMsg(apiName, error, erroId);
                                        try {
                                            emitter.onError(new RequestFailureException(errorMsg));
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                // tryOnError delivers only if the subscriber is still attached and
                                // otherwise returns false without routing the error elsewhere.
                                emitter.tryOnError(e);
                            }

                        } else {
                            // The HTTP status serves as both message and id, e.g. a 503 on an
                            // ordinary endpoint gives "503|1".
                            emitter.tryOnError(new RequestFailureException(checkLoginMsg(apiName, String.valueOf(code), code)));
                        }
                    } else {
                        try {
                            // GET results are cached before emitting, so a later offline call with
                            // the same URL and params can replay them; POST results are never
                            // cached.
                            JsonObject jsonObject = JsonUtils.parseToJsonObject(string);
                            if (httpMethod == HTTPMethod.GET) {
                                cache(apiName, params, jsonObject);
                            }
                            // Meta code is the real HTTP status, e.g. 200.
                            data = buildResponse(jsonObject, code, STATUS_HTTP_REQUEST_SUCCESS);
                            emitter.onNext(data);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // A body that fails to parse is reported, and nothing is emitted to
                            // the subscriber.
                            ReportErrorUtil.reportError(defaultContext, e);
                        }
                    }
                } catch (IOException exception) {
                    // Network or body-read failures are reported, then passed on only while the
                    // subscriber is still attached.
                    ReportErrorUtil.reportError(defaultContext, exception);
                    if (!emitter.isDisposed()) {
                        emitter.onError(exception);
                    }
                } catch (Exception e) {
                    ReportErrorUtil.reportError(defaultContext, e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            } else {
                // getCacheData leaves data null when nothing is cached under this URL and params,
                // which selects the error branch.
                Response data = getCacheData(defaultContext, apiName, params);
                if (data.getData() == null) {
                    emitter.onError(new NetworkConnectionException(STATUS_HTTP_NO_NETWORK));
                } else {
                    emitter.onNext(data);
                }

            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {

        });

    }


    /**
     * Shares the header selection and request steps of buildObservable, but skips the 400
     * errorCode parsing and caching, and fails at once with no connection instead of falling back
     * to the cache.
     */
    private Observable<byte[]> buildObservablePicCode(final String apiName, final Map<String, Object> params, final HTTPMethod httpMethod) {
        return Observable.<byte[]>create(emitter -> {
            if (isThereInternetConnection()) {
                try {
                    okhttp3.Response response = null;
                    byte[] bytes;
                    Map<String, String> headerMap;
                    if (URLUtil.isHttpsUrl(apiName)) {
                        headerMap = withTimeStamp(mHttpsHeaderMap);
                    } else {
                        headerMap = withTimeStamp(mHttpHeaderMap);
                    }
                    if (httpMethod == HTTPMethod.GET) {
                        response = mDefaultOkHttp3.get(apiName, params, headerMap);
                    } else if (httpMethod == HTTPMethod.POST) {
                        response = mDefaultOkHttp3.post(apiName, params, headerMap);
                    }
                    response.code();
                    // Bytes are read before the status check, so the body is consumed on failures
                    // as well; the error then carries only the status, e.g. "404".
                    bytes = response.body().bytes();
                    if (response.isSuccessful() || response.isRedirect()) {
                        try {
                            emitter.onNext(bytes);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ReportErrorUtil.reportError(defaultContext, e);
                        }
                    } else {
                        emitter.tryOnError(new RequestFailureException(String.valueOf(response.code())));
                    }
                } catch (IOException exception) {
                    ReportErrorUtil.reportError(defaultContext, exception);
                    if (!emitter.isDisposed()) {
                        emitter.onError(exception);
                    }
                } catch (Exception e) {
                    ReportErrorUtil.reportError(defaultContext, e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            } else {
                emitter.tryOnError(new NetworkConnectionException(STATUS_HTTP_NO_NETWORK));
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {

        });

    }


    /**
     * Cache-only variant: a missing entry fails with the local-data status text rather than the
     * no-network one.
     */
    private Observable<Response> buildCacheObservable(final String apiName, final Map<String, Object> params, final HTTPMethod httpMethod) {
        return Observable.<Response>create(emitter -> {
            Response data = getCacheData(defaultContext, apiName, params);
            if (data.getData() == null) {
                emitter.onError(new NetworkConnectionException(STATUS_HTTP_NO_NETWORK_LOCAL_DATA));
            } else {
                emitter.onNext(data);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {

        });
    }

    /**
     * Blocking counterpart of buildObservable with different outcomes: 20101 is not special-cased,
     * non-400 failures and unparseable bodies return null, and only RequestFailureException
     * escapes from the online branch.
     */
    private Response buildResponse(final String apiName, final Map<String, Object> params, final HTTPMethod httpMethod) throws RequestFailureException, NetworkConnectionException {
        Response data = null;
        if (isThereInternetConnection()) {
            try {
                okhttp3.Response response = null;
                Map<String, String> headerMap;
                if (URLUtil.isHttpsUrl(apiName)) {
                    headerMap = withTimeStamp(mHttpsHeaderMap);
                } else {
                    headerMap = withTimeStamp(mHttpHeaderMap);
                }
                if (httpMethod == HTTPMethod.GET) {
                    response = mDefaultOkHttp3.get(apiName, params, headerMap);
                } else if (httpMethod == HTTPMethod.POST) {
                    response = mDefaultOkHttp3.post(apiName, params, headerMap);
                }
                int code = response.code();
                String string = response.body().string();
                // Here success is checked first, the reverse of buildObservable, but the branches
                // handle the same cases.
                if (response.isSuccessful() || response.isRedirect()) {
                    try {
                        JsonObject jsonObject = JsonUtils.parseToJsonObject(string);
                        if (httpMethod == HTTPMethod.GET) {
                            cache(apiName, params, jsonObject);
                        }
                        data = buildResponse(jsonObject, code, STATUS_HTTP_REQUEST_SUCCESS);
                        return data;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (code == 400 && StringUtils.isNotEmpty(string)) {
                        try {
                            JsonObject jsonObject = new JsonParser().parse(string).getAsJsonObject();
                            String error = JsonUtil.jsonElementToString(jsonObject.get("error"));
                            int erroCode = JsonUtil.jsonElementToInteger(jsonObject.get("errorCode"));
                            jsonObject.addProperty("type", "LAlertAndRedirection");
                            jsonObject.addProperty("message", error);
                            // Same 300 rewrite as the observable path; any other errorCode, 20101
                            // included, throws with the bare server message and no checkLoginMsg
                            // suffix.
                            switch (erroCode) {
                                case 10003:
                                case 20102:
                                case 10004:
                                case 10005:
                                    data = buildResponse(jsonObject, 300, STATUS_HTTP_REQUEST_SUCCESS);
                                    return data;
                                default:
                                    throw new RequestFailureException(error);
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                }

            } catch (RequestFailureException e) {
                throw e;
            } catch (IOException exception) {
                ReportErrorUtil.reportError(defaultContext, exception);
            } catch (Exception e) {
                ReportErrorUtil.reportError(defaultContext, e);
            }
        } else {
            // Offline: returns the cached body, or throws when nothing was stored for this exact
            // URL and params.
            data = getCacheData(defaultContext, apiName, params);
            if (data.getData() == null) {
                throw new NetworkConnectionException(STATUS_HTTP_NO_NETWORK_LOCAL_DATA);
            } else {
                return data;
            }
        }

        // Reached after any failure that was reported or printed rather than thrown.
        return null;
    }


    /**
     * Builds the key the same way cache() does, so a hit needs the same URL and the same parameter
     * values; the Response gets Meta code 200 and the local-data status text.
     */
    private Response getCacheData(final Context context, final String apiName, final Map<String, Object> params) {
        ACache aCache = ACache.get(context);
        JsonObject jsonObject = aCache.getAsJsonObject(Md5CacheKeyGenerator.getInstance().generate(apiName, params));
        Response response = buildResponse(jsonObject, 200, STATUS_HTTP_NO_NETWORK_LOCAL_DATA);
        // null when nothing is cached, so the callers' getData() == null check reports no network
        response.setData(jsonObject);
        return response;
    }

    /**
     * Writing again under the same URL and params replaces the earlier entry.
     */
    private void cache(String apiName, Map<String, Object> params, JsonObject jsonObject) {
        ACache aCache = ACache.get(defaultContext);
        // kept for two years (in seconds)
        aCache.put(Md5CacheKeyGenerator.getInstance().generate(apiName, params), jsonObject, 63072000);
    }

    private Response buildResponse(final JsonObject jsonObject, int code, final String msg) {
        // Null input becomes an empty object, so callers of this helper always see non-null data
        // unless they overwrite it, as getCacheData does.
        JsonObject nullObject = jsonObject != null ? jsonObject : new JsonObject();
        Response.Meta meta = new Response.Meta();
        meta.setMsg(msg);
        meta.setCode(code);
        Response response = new Response();
        response.setData(nullObject);
        response.setMeta(meta);
        return response;
    }

    /**
     * 用户浏览器信息
     */
    private String getUserAgent() {
        // The agent is seven fields joined by ';': versionName, model, OS release, language,
        // network type, operator and channel; a channel value that is missing, empty or not all
        // digits becomes "20".
        String channel = ManifestMetaDataUtils.getString(WcsService.getContext(), "UMENG_CHANNEL");
        if (!StringUtils.isNumeric(channel)) {
            channel = "20";
        }
        return String.format(Locale.getDefault(), "%s;%s;%s;%s;%s;%s;%s", getVersionName(), Build.MODEL, Build.VERSION.RELEASE, getCurrentLauguageUseResources(), getNetworkStatus()[0], getNetworkOperatorName(), channel);
    }

    /**
     * 获得当前系统语言
     */
    private String getCurrentLauguageUseResources() {
        // Reads the language of the current resources configuration, e.g. "en", not the
        // LanguageSetting value used for Accept-Language.
        return defaultContext.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 获取当前电信提供
     */
    private String getNetworkOperatorName() {
        // URL-encoding keeps spaces and non-ASCII characters out of the header, e.g. "Carrier One"
        // becomes "Carrier+One".
        return URLEncoder.encode(((TelephonyManager) WcsService.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        // Returns an empty string when the package lookup fails, so the Version header is then
        // empty.
        final Context context = WcsService.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 获取网络状态
     */
    private String[] getNetworkStatus() {
        // Only the first slot is ever changed: "WiFi", a mobile subtype name, or "Unknown"; the
        // second slot always stays "Unknown".
        String status[] = new String[]{"Unknown", "Unknown"};
        Context context = WcsService.getContext();
        try {
            // checkPermission returns 0 for PERMISSION_GRANTED, so any other value means the state
            // cannot be read.
            int st = context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName());
            if (st != 0) {
                status[0] = "Unknown";
                return status;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                status[0] = "Unknown";
                return status;
            }
            // On a device without a Wi-Fi network type getNetworkInfo can return null; the
            // resulting exception is caught below and leaves "Unknown".
            NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifiState == NetworkInfo.State.CONNECTED) {
                status[0] = "WiFi";
                return status;
            }
            NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (net.getState() == NetworkInfo.State.CONNECTED) {
                status[0] = net.getSubtypeName();
                return status;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 获取HttpHeader
     */
    private Map<String, String> getHttpHeaderMap() {
        // Base headers shared with the https map; the plain map adds a Signature derived from the
        // user's token.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Version", getVersionName());
        headerMap.put("User-Agent", getUserAgent());
        headerMap.put("Source", "2");
        headerMap.put("Accept", CONTENT_TYPE_VALUE_JSON);
        headerMap.put("Accept-Language", defaultLanguage);
        // Checked in order: edition "km" gives Channel 2, "ms" gives 1, otherwise version "lite"
        // gives 3, and any other config sends no Channel header.
        if ("km".equals(mSysConfig.edition)) {
            headerMap.put("Channel", String.valueOf(2));
        } else if ("ms".equals(mSysConfig.edition)) {
            headerMap.put("Channel", String.valueOf(1));
        } else if ("lite".equals(mSysConfig.version)) {
            headerMap.put("Channel", String.valueOf(3));
        }
        headerMap.put("timeStamp", System.currentTimeMillis() + "");
        // Anonymous requests carry no Token or Signature.
        if (mUser == null) {
            return headerMap;
        }
        String token = mUser.getToken();
        long userId = mUser.getUserId();
        String encodeToString;
        try {
            // bytes 8..23 of the decoded token are the signing key
            byte[] decode = Base64.decode(token, Base64.DEFAULT);
            byte[] bytes2 = new byte[16];
            // A decoded token shorter than 24 bytes throws here; the catch below then returns the
            // map with no Token or Signature.
            System.arraycopy(decode, 8, bytes2, 0, 16);
            // trim removes the line break that Base64.DEFAULT appends to the encoded ciphertext.
            encodeToString = encrypt(String.valueOf(userId), bytes2).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return headerMap;
        }
        // Put only after the signature succeeds, so Token and Signature are both present or both
        // absent; e.g. userId 42 encodes "customerId=42" as "Y3VzdG9tZXJJZD00Mg==".
        headerMap.put("Token", android.util.Base64.encodeToString(("customerId=" + userId).getBytes(), android.util.Base64.NO_WRAP));
        headerMap.put("Signature", encodeToString);
        return headerMap;
    }


    /**
     * Same base headers as the plain map, but Token is the user's raw token string and no
     * Signature is added.
     */
    private Map<String, String> getHttpsHeaderMap() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Version", getVersionName());
        headerMap.put("User-Agent", getUserAgent());
        headerMap.put("Source", "2");
        headerMap.put("Accept", CONTENT_TYPE_VALUE_JSON);
        headerMap.put("Accept-Language", defaultLanguage);
        headerMap.put("timeStamp", System.currentTimeMillis() + "");
        if ("km".equals(mSysConfig.edition)) {
            headerMap.put("Channel", String.valueOf(2));
        } else if ("ms".equals(mSysConfig.edition)) {
            headerMap.put("Channel", String.valueOf(1));
        } else if ("lite".equals(mSysConfig.version)) {
            headerMap.put("Channel", String.valueOf(3));
        }
        if (mUser == null) {
            return headerMap;
        }
        String token = mUser.getToken();
        headerMap.put("Token", token);
        return headerMap;
    }


    /**
     * Copy-then-set keeps the shared map untouched while giving each request its own current
     * timestamp in milliseconds.
     */
    private Map<String, String> withTimeStamp(Map<String, String> headerMap) {
        Map<String, String> map = new HashMap<>(headerMap);
        map.put("timeStamp", System.currentTimeMillis() + "");
        return map;
    }

    private String encrypt(String source, byte[] seeds) throws Exception {
        // A 16-byte key gives AES-128; mode and padding are the provider's defaults for the bare
        // "AES" transformation.
        SecretKeySpec skeySpec = new SecretKeySpec(seeds, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(source.getBytes("utf-8"));
        // Base64.DEFAULT inserts line breaks, which getHttpHeaderMap trims from the end.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    protected boolean isThereInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) WcsService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNextworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is only connecting counts as online, so such a request is attempted and
        // may fail with an IOException instead of using the cache.
        return activeNextworkInfo != null && activeNextworkInfo.isConnectedOrConnecting();
    }


    /**
     * 请求方法
     */
    public enum HTTPMethod {
        /**
         * The request builders act only on GET and POST.
         */
        DELETE, GET, HEAD, PATCH, POST, PUT
    }

    /**
     * Produces cache keys by hashing the URL plus its sorted query string, so the same call always
     * maps to the same key.
     */
    private static class Md5CacheKeyGenerator {
        private static final String HASH_ALGORITHM = "MD5";
        /**
         * Base 36 uses the digits 0-9 and letters a-z, the largest radix Character supports.
         */
        private static final int RADIX = 10 + 26;

        private Md5CacheKeyGenerator() {
        }

        private static final class Md5CacheKeyGeneratorHolder {
            public static final Md5CacheKeyGenerator INSTANCE = new Md5CacheKeyGenerator();
        }

        public static synchronized Md5CacheKeyGenerator getInstance() {
            return Md5CacheKeyGeneratorHolder.INSTANCE;
        }

        /**
         * The 16-byte MD5 is read as a signed two's-complement number, made non-negative, then
         * printed in base 36, giving at most 25 characters.
         */
        public String generate(String apiName, Map<String, Object> params) {
            String urlWithQueryString = getUrlWithQueryString(apiName, params);
            byte[] md5 = getMD5(urlWithQueryString.getBytes());
            BigInteger bi = new BigInteger(md5);
            return bi.abs().toString(RADIX);
        }

        /**
         * MD5 is an algorithm every Java platform must support, so the catch is not expected to
         * run.
         */
        private byte[] getMD5(byte[] data) {
            byte[] hash = null;
            try {
                MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
                digest.update(data);
                hash = digest.digest();
            } catch (NoSuchAlgorithmException e) {
            }
            return hash;
        }

        public String getUrlWithQueryString(final String apiName, final Map<String, Object> params) {
            String url = apiName;
            if (params != null) {
                Map<String, Object> paramsMap = new TreeMap<>(params);
                StringBuilder urlBuilder = new StringBuilder();
                for (Map.Entry<String, Object> param : paramsMap.entrySet()) {
                    if (urlBuilder.length() > 0) {
                        urlBuilder.append('&');
                    }
                    urlBuilder.append(param.getKey()).append('=').append(param.getValue());
                }
                // An empty map still appends "?", so empty params and null params produce
                // different keys.
                url += "?" + urlBuilder.toString();
            }
            return url;
        }
    }

    public DefaultOkHttp3 getDefaultOkHttp3() {
        return mDefaultOkHttp3;
    }

    /**
     * Rebuilds both header maps right away; passing null removes the Token headers from later
     * requests.
     */
    public void setUser(UserV2 user) {
        mUser = user;
        getHeader();
    }

    public SysConfig getSysConfig() {
        return mSysConfig;
    }


    /**
     * Also recomputes the user agent, version and user token headers, since getHeader rebuilds
     * both maps entirely.
     */
    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
        getHeader();
    }

    private String getLanguage() {
        String current_language = LanguageSetting.getLanguage(defaultContext);
        // Uses the language saved through LanguageSetting when one is set, otherwise the manifest
        // default_language.
        if (StringUtils.isNotEmpty(current_language)) {
            return current_language;
        }
        return getSysConfig().default_language;
    }

    private String checkLoginMsg(String apiName, String error, int erroId) {
        // Only the first matching branch applies: customer login, register, code check and reset
        // endpoints get "|2", quickLogin gets its errorId, e.g. "Bad code|10010", and every other
        // endpoint gets "|1"; matching uses contains, so the path may appear anywhere in the URL.
        if (apiName.contains("2/customers/login")) {
            return error + "|2";
        } else if (apiName.contains("2/customers/register") || apiName.contains("2/customers/checkCode") || apiName.contains("2/customers/checkRecommendCode")) {
            return error + "|2";
        } else if (apiName.contains("2/customers/resetPassword")) {
            return error + "|2";
        } else if (apiName.contains("2/customers/quickLogin")) {
            return error + "|" + erroId;
        } else {
            return error + "|1";
        }
    }
}
