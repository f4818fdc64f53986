/*
 * Builds the app's headers and user-agent string and hands each request to HttpUtil. When
 * Connectivity.isConnected is false, no request is sent and a null handle is returned. getHeaders
 * always adds version, source, accept and language headers. When UserService returns a user, it
 * also adds a Token header: the raw token over HTTPS, or a customer-id token plus an AES signature
 * over plain HTTP. The user agent is built from package, device, locale, network and operator data
 * read through WcsService's context. syncPost caches that agent, while the other methods rebuild
 * it on each call.
 */
package com.brarara.service.http.asynchttp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.URLUtil;

import com.brarara.common.Connectivity;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.brarara.service.WcsService;
import com.brarara.service.cache.memory.MemoryCache;
import com.brarara.service.cache.memory.impl.WeakMemoryCache;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 这个工具类主要做一些请求参数的处理，请求Header的处理，请求工具类的进一步封装
 */
public class WcsHttpUtil {

    /* 设备类型：Android */
    public static final int SOURCE_ANDROID = 2;

    /* 内容的类型 */
    private static final String CONTENT_TYPE_VALUE_JSON = "application/json";

    private static final String USER_AGENT = "userAgent";

    /**
     * Holds the user agent for syncPost only; a missing or empty entry is rebuilt and stored
     * again.
     */
    private static MemoryCache mMemoryCache = new WeakMemoryCache();

    public static RequestHandle get(String url, RequestParams params, Context mContext, AsyncHttpResponseHandler responseHandler) {
        return get(url, params, mContext, null, responseHandler);
    }

    /**
     * API 请求重构
     * 如果网络断开，则什么也不做
     * @param url
     * @param params
     * @param mContext
     * @param headers
     * @param responseHandler
     * @return
     */
    public static RequestHandle get(
            String url,
            RequestParams params,
            Context mContext,
            Map<String, Object> headers,
            AsyncHttpResponseHandler responseHandler) {

        // When there is no connection the handler is never called, so the null return is the only
        // sign the request was skipped.
        if(!Connectivity.isConnected(mContext)){
            return null;
        }

        Map<String, Object> header = null;
        try {
            // If building the default headers throws, header stays null and the request is still
            // sent with no headers. Caller headers are added last, so on a key clash they replace
            // the defaults; for example, a caller Accept of text/plain wins over application/json.
            header = getHeaders(url);
            if (headers != null) {
                header.putAll(headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpUtil.get(url, params, header, getUserAgent(), mContext, responseHandler);
    }

    public static RequestHandle post(String url, RequestParams params, Context mContext, AsyncHttpResponseHandler responseHandler) {

        return post(url, params, mContext, null, responseHandler);
    }


    /**
     * 重构post
     * 如果网络出现问题，则什么也不做
     * @param url
     * @param params
     * @param mContext
     * @param headers
     * @param responseHandler
     * @return
     */
    public static RequestHandle post(
            String url,
            RequestParams params,
            Context mContext,
            Map<String, Object> headers,
            AsyncHttpResponseHandler responseHandler) {
        if(!Connectivity.isConnected(mContext)){
            return null;
        }

        // Unlike get, a failure while building headers stops the request and returns null.
        try {
            Map<String, Object> headerMap = getHeaders(url);
            if (headers != null) {
                headerMap.putAll(headers);
            }
            return HttpUtil.post(url, params, headerMap, getUserAgent(), mContext, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RequestHandle syncGet(String url, RequestParams params, Context mContext, AsyncHttpResponseHandler responseHandler) {

        if(!Connectivity.isConnected(mContext)){
            return null;
        }

        try {
            return HttpUtil.syncGet(url, params, getHeaders(url), getUserAgent(), mContext, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RequestHandle syncPost(String url, RequestParams params, Context mContext, AsyncHttpResponseHandler responseHandler) {
        if(!Connectivity.isConnected(mContext)){
            return null;
        }

        try {
            Map<String, Object> headers = getHeaders(url);
            // Reusing the cached agent lets repeated synchronous posts skip the package, network
            // and operator lookups.
            String user_agent = mMemoryCache.get("");
            if(StringUtils.isEmpty(user_agent)){
                user_agent = getUserAgent();
                mMemoryCache.put("", user_agent);
            }
            return HttpUtil.syncPost(url, params, headers, user_agent, mContext, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取User_Agent
     * @return
     */
    private static String getUserAgent() {
        Context context = WcsService.getContext();
        Locale locale = context.getResources().getConfiguration().locale;

        String channel = ManifestMetaDataUtils.getString(context, "UMENG_CHANNEL");
        // StringUtils.isNumeric is false for null, empty and any non-digit text, so a missing
        // channel or one like "abc" becomes "20", while "12" is kept.
        if(!StringUtils.isNumeric(channel)){//获取不为数字
            channel = "20";
        }

        String[] networkStatus = getNetworkStatus();//网络类型, wifi, 4g, unknown
        // Produces seven semicolon-separated fields: version name, device model, OS release,
        // locale, network type, operator name and channel.
        String userAgent = String.format(Locale.getDefault(), "%s;%s;%s;%s;%s;%s;%s", getVersionName(), Build.MODEL, Build.VERSION.RELEASE, locale.toString(),networkStatus[0], getNetworkOperatorName(), channel);
        return userAgent;
    }

    /**
     * 检查网络状态，返回流量信息
     *
     * @return 网络类型，无法获取时为Unknown
     */
    public static String[] getNetworkStatus() {
        Context context = WcsService.getContext();
        // Only index 0 is ever changed, so index 1 always stays "Unknown". Any exception, such as
        // a null NetworkInfo on a device without that network type, is caught and leaves
        // "Unknown".
        String[] networkStatus = {"Unknown", "Unknown"};
        try {
            PackageManager pm = context.getPackageManager();
            // getNetworkInfo needs ACCESS_NETWORK_STATE, so without that permission the method
            // returns before calling the manager.
            int hasPerm = pm.checkPermission(
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    context.getPackageName());
            if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                networkStatus[0] = "Unknown";
                return networkStatus;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                networkStatus[0] = "Unknown";
                return networkStatus;
            }

            // Wi-Fi is checked before mobile, so with both connected the result is "WiFi". A
            // connected mobile network reports its subtype name, such as "LTE".
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                networkStatus[0] = "WiFi";
                return networkStatus;
            }
            NetworkInfo info2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info2.getState() == NetworkInfo.State.CONNECTED) {
                networkStatus[0] = info2.getSubtypeName();
                return networkStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkStatus;
    }

    /**
     * 获取运营商名称
     * @return
     */
    public static String getNetworkOperatorName(){
        Context mContext = WcsService.getContext();
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // URL-encoding turns semicolons into %3B and spaces into +, so the operator name cannot
        // break the user agent's field layout. The one-argument encode uses the platform default
        // encoding.
        return URLEncoder.encode(telephonyManager.getNetworkOperatorName());
    }

    /**
     * 获取版本号
     */
    public static String getVersionName() {
        Context context = WcsService.getContext();
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

    }

    public static Map<String, Object> getHeaders(String url) throws Exception {
        String language = SystemService.getInstance().getLanguage();
        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("Version", getVersionName());
        headerMap.put("Source", "" + SOURCE_ANDROID);// 2
        headerMap.put("Accept", CONTENT_TYPE_VALUE_JSON);//application/json
        headerMap.put("Accept-Language", language);

        // With no user, only the four base headers are returned and no Token header is sent.
        UserV2 user = UserService.getInstance().getUser();

        if(null == user){
            return headerMap;
        }

        String token = user.getToken();

        // HTTPS sends the stored token as it is, plain HTTP sends a derived token and a signature
        // instead, and any other scheme gets neither.
        if (URLUtil.isHttpsUrl(url)) {
            headerMap.put("Token", token);
        } else if (URLUtil.isHttpUrl(url)) {
            long customerId = UserService.getInstance().getUserId();

            //Base64解码，取第8位起的16字节作为签名密钥
            byte[] decode = Base64.decode(token, Base64.DEFAULT);
            byte[] byte1 = new byte[16];
            // The decoded token must be at least 24 bytes, because bytes 8 to 23 become the
            // 16-byte key. A shorter token throws, and the exception reaches the calling request
            // method.
            System.arraycopy(decode, 8, byte1, 0, 16);
            // trim removes the line break that Base64.DEFAULT appends, which would otherwise end
            // up in the header value.
            String signature = encrypt(String.valueOf(customerId), byte1).trim();
            // For customerId 42, the Token header is the NO_WRAP Base64 of "customerId=42", so it
            // has no line breaks.
            headerMap.put("Token", Base64.encodeToString(("customerId=" + customerId).getBytes(), Base64.NO_WRAP));
            headerMap.put("Signature", signature);
        }

        return headerMap;
    }

    public static String encrypt(String content, byte[] key) throws Exception {
        // A 16-byte key gives AES-128. The bare "AES" transformation leaves mode and padding to
        // the provider's default. The result uses Base64 DEFAULT flags, so it can contain line
        // breaks.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return Base64.encodeToString(cipher.doFinal(content.getBytes("utf-8")), Base64.DEFAULT);
    }
}
