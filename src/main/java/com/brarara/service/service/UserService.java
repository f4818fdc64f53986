/*
 * Wraps the app's customer HTTP endpoints behind one shared instance, and keeps the logged-in user
 * and a registered push device id on the device. Most methods build or forward a parameter map and
 * hand it to the inherited get, post, postWithHttps or getPic, returning an Observable that makes
 * the call once the caller subscribes. The logged-in user lives in UserCenter and is mirrored into
 * mWcsNetworkService by saveUser and removeUser, and isLogin gates the city, language and device
 * id updates. registerDeviceV2 subscribes on its own and stores the server's deviceId and push
 * flag in shared preferences. getJPushDeviceId reads that id back for updateDeviceIDV2 and
 * updateDevicePushFlagV2, so those send 0 until a registration has stored an id.
 */
package com.brarara.service.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.utils.NotificationsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserService extends BaseService {

    /**
     * Returns the one instance held by UserServiceHolder, which the JVM creates when that holder
     * class is first loaded, so every caller shares the same object and its state.
     */
    public static synchronized UserService getInstance() {
        return UserServiceHolder.INSTANCE;
    }

    public Observable<Response> toggleFavoriteV2(Map<String, Object> params) {
        return get("2/customers/toggleFavorite", params);
    }

    public Observable<Response> getFavoriteProjectsV2(Map<String, Object> params) {
        return get("2/customers/getFavoriteProjects", params);
    }

    public Observable<Response> getFavoriteTasksV2(Map<String, Object> params) {
        return get("2/customers/getFavoriteTasks", params);
    }

    public Observable<Response> bindCustomerV2(Map<String, Object> params) {
        return post("2/customers/bindCustomer", params);
    }

    public Observable<Response> updateCityIdV2(final Long selectedCityId, final Long gpsCityId, final double lat, final double lon) {
        // When no user is logged in, the returned Observable's subscribe body is empty, so it
        // emits no item, no error and no completion, and no request is sent.
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(ObservableEmitter<Response> observableEmitter) throws Exception {

                }
            });
        }
        // Both the user-selected city and the GPS-derived city are sent along with the raw
        // coordinates, so the server receives both city ids.
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", lat);
        params.put("longitude", lon);
        params.put("gpsCityId", gpsCityId);
        params.put("cityId", selectedCityId);
        return post("2/customers/updateCityId", params);
    }

    public Observable<Response> updateLanguage(final int language) {
        // Same login guard as updateCityIdV2: without a user, subscribers get a silent Observable
        // and the language is not posted.
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(ObservableEmitter<Response> observableEmitter) throws Exception {

                }
            });
        }
        Map<String, Object> params = new HashMap<>();
        params.put("language", language);
        return post("2/customers/updateLanguage", params);
    }

    public Observable<Response> logoutV2(Map<String, Object> params) {
        return get("2/customers/logout", params);
    }

    public Observable<Response> updateDevicePushFlagV2() {
        Map<String, Object> params = new HashMap<>();
        // Sends the id stored by registerDeviceV2 and has no login check; if no registration has
        // succeeded yet, getJPushDeviceId's default of 0 is sent.
        params.put("deviceId", getJPushDeviceId());
        return post("2/customers/updateDevicePushFlag", params);
    }

    public Observable<Response> cancelCustomer(Map<String, Object> params) {
        return get("2/customers/cancelCustomer", params);
    }

    public Observable<Response> updateDeviceIDV2() {
        // Unlike updateDevicePushFlagV2, this one is skipped entirely when no user is logged in.
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(new ObservableOnSubscribe<Response>() {
                @Override
                public void subscribe(ObservableEmitter<Response> observableEmitter) throws Exception {

                }
            });
        }
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", getJPushDeviceId());
        return post("2/customers/updateDeviceId", params);
    }

    public boolean saveUser(UserV2 user) {
        // UserCenter must store the user first; only then is the network layer given the same
        // user, so a failed save leaves mWcsNetworkService's current user unchanged and returns
        // false.
        if (UserCenter.getInstance().saveUser(user)) {
            mWcsNetworkService.setUser(user);
            return true;
        } else {
            return false;
        }
    }

    public boolean removeUser() {
        // The network layer's user and AnswerService's per-user cache are cleared only after
        // UserCenter removes the user; if removal fails, both are left as they were.
        if (UserCenter.getInstance().removeUser()) {
            mWcsNetworkService.setUser(null);
            AnswerService.getInstance().clearUserCache();
            return true;
        } else {
            return false;
        }
    }

    public UserV2 getUser() {
        return UserCenter.getInstance().getUser();
    }

    public long getUserId() {
        UserV2 user = getUser();
        if (user != null) {
            return user.getUserId();
        }
        // -1 is returned when no user is logged in, so callers can tell "no user" apart from a
        // real id.
        return -1;
    }

    public boolean isLogin() {
        // Login state is derived purely from UserCenter having a user; no separate flag is kept.
        return getUser() != null;
    }

    public void registerDeviceV2(int type) {

        Map extras = new HashMap();
        // deviceType is always 2 here, and devicePushFlag is 1 when notifications are enabled for
        // the app and 0 otherwise.
        extras.put("deviceType", 2);
        int offOn = NotificationsUtils.isNotificationEnabled(defaultContext) ? 1 : 0;
        extras.put("devicePushFlag", offOn);
        // Here the device token is computed locally by getAndroidDeviceId rather than supplied by
        // the caller as in the other overload.
        extras.put("deviceToken", getAndroidDeviceId());

        // The request is subscribed right here on the io scheduler, so the method returns before
        // the response arrives and any result is only seen through shared preferences.
        post("2/customers/registerDevice", extras)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        long deviceId = JsonUtil.jsonElementToLong(data.get("deviceId"));
                        int devicePushFlag = JsonUtil.jsonElementToInteger(data.get("devicePushFlag"));
                        // A deviceId of 0, which is also what a missing value parses to in this
                        // flow, is treated as "not registered" and nothing is stored.
                        if (deviceId != 0) {
                            setJPushAlias(deviceId, devicePushFlag, 6);
                        }
                    }
                });
    }

    private void setJPushAlias(long deviceId, int pushFlag, int delayTime) {
        if (deviceId != 0) {
            // The push switch is stored as on only when the server's flag is exactly 1; any other
            // value, such as 0 or 2, stores false.
            boolean state = pushFlag == 1;
            SharedPrefsUtils.setBooleanPreference(defaultContext, "isPushOn", state);
            // getJPushDeviceId reads this "deviceId" key, which feeds updateDeviceIDV2 and
            // updateDevicePushFlagV2.
            SharedPrefsUtils.setLongPreference(defaultContext, "deviceId", deviceId);
        }
    }

    public void registerDeviceV2(String token, String alias, long delayTime) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("deviceType", 2);
        // The token is passed straight through from the caller, and the push flag is computed from
        // the current notification permission at call time.
        extras.put("deviceToken", token);
        int offOn = NotificationsUtils.isNotificationEnabled(defaultContext) ? 1 : 0;
        extras.put("devicePushFlag", offOn);

        post("2/customers/registerDevice", extras)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        // deviceId is parsed as an int here, unlike the long parse in the other
                        // overload, and is widened to long when stored below.
                        int deviceId = JsonUtil.jsonElementToInteger(data.get("deviceId"));
                        int devicePushFlag = JsonUtil.jsonElementToInteger(data.get("devicePushFlag"));
                        Log.wtf("Refreshed", "Refreshed tokendeviceId: " + deviceId + "pushFlag:" + devicePushFlag);
                        if (deviceId != 0) {
                            boolean state = devicePushFlag == 1;
                            SharedPrefsUtils.setBooleanPreference(defaultContext, "isPushOn", state);
                            // Writes the same two preference keys as setJPushAlias, so either
                            // registration path updates what getJPushDeviceId returns.
                            SharedPrefsUtils.setLongPreference(defaultContext, "deviceId", deviceId);
                        }
                    }
                });
    }

    public long getJPushDeviceId() {
        // Returns 0L when no registration has stored an id yet.
        return SharedPrefsUtils.getLongPreference(defaultContext, "deviceId", 0L);
    }

    public String getAndroidDeviceId() {
        TelephonyManager tm = (TelephonyManager) defaultContext.getSystemService(Context.TELEPHONY_SERVICE);
        String szAndroidID = "";
        // On Android O and later the id comes from getUUID; on older versions it is derived from
        // the telephony ids and ANDROID_ID below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            szAndroidID = getUUID();
        } else {
            try {
                // Concatenating with "" turns a null result into the text "null", so the hashCode
                // calls below can't throw on a null id.
                String szDevIDShort = "" + tm.getDeviceId();
                String szSIM = "" + tm.getSimSerialNumber();
                String szAndroidId = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    szAndroidId = "" + Settings.Secure.getString(defaultContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                // The most significant 64 bits are the ANDROID_ID hash, and the least significant
                // combine the device id hash shifted into the upper 32 bits with the SIM serial
                // hash.
                UUID deviceUuid = new UUID(szAndroidId.hashCode(),
                        ((long) szDevIDShort.hashCode() << 32) | szSIM.hashCode());
                szAndroidID = deviceUuid.toString();
            } catch (Exception e) {
                // On any exception, such as a SecurityException when phone-state permission is
                // missing, szAndroidID keeps its initial value and that is returned.
                e.printStackTrace();
            }
        }
        return szAndroidID;
    }

    public static String getUUID() {
        // Each Build field contributes one digit, its length mod 10, after a "35" prefix; for
        // example a BOARD of length 7 and a BRAND of length 12 give "3572..." and so on for 13
        // digits.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Build.getSerial can throw SecurityException when the app lacks the needed
                // permission, which sends control to the catch below.
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // The UUID's high bits come from the digit string's hash and its low bits from the
            // serial's hash, so the result stays the same across calls while the Build fields and
            // serial are unchanged.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // Fixed low bits when the serial number can't be read
            return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
        }
    }

    public Observable<Response> sendCodeV2(Map<String, Object> params) {
        return get("2/customers/sendCode", params);
    }

    public Observable<Response> checkCodeV2(Map<String, Object> params) {
        // checkCode, login, quickLogin, quickRegister, loginForThirdParty, resetPassword, register
        // and registerForThirdParty go through postWithHttps; every other call here uses plain
        // get, post or getPic.
        return postWithHttps("2/customers/checkCode", params);
    }

    public Observable<Response> updatePhotoV2(Map<String, Object> params) {
        return post("2/customers/updatePhoto", params);
    }

    public Observable<Response> updatePhoto2_V2(Map<String, Object> params) {
        return post("2/customers/updatePhoto2", params);
    }

    public Observable<Response> uploadPhoto2V2(Map<String, Object> params) {
        return post("2/customers/uploadPhoto2", params);
    }

    public Observable<Response> loginV2(Map<String, Object> params) {
        return postWithHttps("2/customers/login", params);
    }

    public Observable<Response> quickLogin(Map<String, Object> params) {
        return postWithHttps("2/customers/quickLogin", params);
    }

    public Observable<Response> quickRegister(Map<String, Object> params) {
        return postWithHttps("2/customers/quickRegister", params);
    }

    public Observable<Response> loginForThirdPartyV2(Map<String, Object> params) {
        return postWithHttps("2/customers/loginForThirdParty", params);
    }

    public Observable<Response> resetPasswordV2(Map<String, Object> params) {
        return postWithHttps("2/customers/resetPassword", params);
    }

    public Observable<Response> checkPassword(Map<String, Object> params) {
        return get("2/customers/checkPassword", params);
    }

    public Observable<Response> updatePaymentInfoV2(Map<String, Object> params) {
        return post("2/customers/updatePaymentInfo", params);
    }

    public Observable<Response> updatePaymentInfoV2EN(Map<String, Object> params) {
        // The EN variants map to numbered endpoints: updatePaymentInfoV2EN posts to
        // updatePaymentInfo2 and updatePaymentInfoV3EN to updatePaymentInfo3.
        return post("2/customers/updatePaymentInfo2", params);
    }

    public Observable<Response> updatePaymentInfoV3EN(Map<String, Object> params) {
        return post("2/customers/updatePaymentInfo3", params);
    }

    public Observable<Response> checkRecommendCodeV2(String recommendCode) {
        // Builds a single-entry map around the code, so callers pass only the string.
        Map<String, Object> params = new HashMap<>();
        params.put("recommendCode", recommendCode);
        return get("2/customers/checkRecommendCode", params);
    }

    public Observable<Response> registerV2(Map<String, Object> params) {
        return postWithHttps("2/customers/register", params);
    }

    public Observable<Response> registerForThirdPartyV2(Map<String, Object> params) {
        return postWithHttps("2/customers/registerForThirdParty", params);
    }

    public Observable<Response> getCustomerSurveyInfoV2() {
        // These parameterless reads pass null rather than an empty map to get.
        return get("2/customers/getCustomerSurveyInfo", null);
    }

    public Observable<Response> getPaymentInfoV2() {
        return get("2/customers/getPaymentInfo", null);
    }

    public Observable<Response> getBindBankInfoV2() {
        // The method names and paths differ: getBindBankInfoV2 reads getPaymentInfo2 and
        // getBindBankInfoV3 reads getPaymentInfo3.
        return get("2/customers/getPaymentInfo2", null);
    }

    public Observable<Response> getBindBankInfoV3() {
        return get("2/customers/getPaymentInfo3", null);
    }

    public Observable<Response> updateCellphoneV2(Map<String, Object> params) {
        return post("2/customers/updateCellphone", params);
    }

    public Observable<Response> updateCustomerNameV2(String customerName) {
        Map<String, Object> params = new HashMap<>();
        params.put("customerName", customerName);
        return post("2/customers/updateCustomerName", params);
    }

    public Observable<Response> getCustomerPersonalInfoV2() {
        return get("2/customers/getCustomerPersonalInfo", null);
    }

    public Observable<Response> updateMyProfilesV2_2(Map<String, Object> params) {
        // Profile reads and writes, getCoupons and getSystemTags use the 2.2 path prefix, while
        // the other endpoints here use 2.
        return post("2.2/customers/updateMyProfiles", params);
    }

    public Observable<Response> getMyProfilesV2_2() {
        return get("2.2/customers/getMyProfiles", null);
    }

    public Observable<Response> getCouponsV2(Map<String, Object> params) {
        return get("2.2/customers/getCoupons", params);
    }

    public Observable<Response> delFavoritesV2(Map<String, Object> params) {
        return post("2/customers/delFavorites", params);
    }

    public Observable<Response> getSystemTagsV2_2(Map<String, Object> params) {
        // Passes true as get's third argument, the same as getSystemTags2 does.
        return get("2.2/customers/getSystemTags", params, true);
    }

    public Observable<Response> getSystemTags2(String tagIds, int page) {
        Map<String, Object> params = new HashMap<>();
        // Requires LocationService to have a selected city; if getSelectedCity returns null, this
        // line throws NullPointerException before any request is built.
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("tagIds", tagIds);
        params.put("page", page);
        // The page size is fixed at 60, so a page value of n asks for items 60 times (n minus 1)
        // onward under one-based paging.
        params.put("count", 60);
        return get("2/customers/getSystemTags2", params, true);
    }

    public Observable<Response> getCustomerAttributeV2() {
        return get("2/customers/getCustomerAttribute", null);
    }

    public Observable<Response> create3rdCustomerV2(Map<String, Object> params) {
        return get("2/customers/create3rdCustomer", params);
    }

    public Observable<byte[]> getPictureVerifyCode(Map<String, Object> params) {
        // Uses getPic, so subscribers receive the raw response bytes instead of a parsed Response.
        return getPic("2/customers/getPictureVerifyCode", params);
    }

    public Observable<Response> checkPicVerifyCode(Map<String, Object> params) {
        return get("2/customers/checkPicVerifyCode", params);
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static final class UserServiceHolder {
        /**
         * Created once when UserServiceHolder is first accessed through getInstance, with no
         * explicit locking needed for creation.
         */
        public static final UserService INSTANCE = new UserService();
    }
}
