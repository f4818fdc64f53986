/*
 * Runs the app's four-tab main screen and the startup work done when it opens.
 * onCreateHandledException picks a layout by edition (China, Cambodia or other). initAd then
 * builds the action-bar city button and search box and reads a deep-link host to choose the first
 * tab, and initTabMenu and switchTab add, show and hide tab fragments by tag, keeping
 * mStateCurrentTabIndex and mFragmentTagList in step and saving both across recreation. In the
 * China edition a "free" toggle drives server calls that set freeTag, initialSetup and
 * allowGpsTrack, and a Handler reposts a location upload at a server-given interval. EventBus
 * events update tip icons, the free state and link navigation; registration happens in onCreate
 * and ends in onDestroy.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.AdService;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.AvailableService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.ConnectionChangeReceiver;
import com.brarara.wcs.receiver.eventbus.CtrEvent;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.receiver.eventbus.UpDateMytips;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.city.CityActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.ui.fragment.HomeFragment;
import com.brarara.wcs.ui.fragment.MineFragment;
import com.brarara.wcs.ui.fragment.MoreFragment;
import com.brarara.wcs.ui.fragment.NewTasksFragment;
import com.brarara.wcs.ui.fragment.TasksFragment;
import com.brarara.wcs.ui.widget.Dialog.PrivacyPolicyDialog;
import com.brarara.wcs.util.WcsDateFormat;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@WcsActivityAnnotation(needDetectedNetwork = true)
public class MainActivity extends BaseFilterFragmentActivity implements OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Position in this array is the tab index used by switchTab, getPosition, onNewIntent and
     * handleJump: 0 shows HomeFragment, 1 the tasks fragment, 2 MineFragment and 3 MoreFragment.
     */
    private static final int[] mMenuItemIds = new int[]{
            R.id.task, R.id.taskSearch, R.id.mine, R.id.more};
    /**
     * Title per tab index, parallel to mMenuItemIds; switchTab shows it as the action bar title on
     * tabs that have no custom view.
     */
    private static final int[] mMenuItemStrings = new int[]{
            R.string.home, R.string.task, R.string.mine, R.string.more};
    @BindView(R.id.mine_lock)
    ImageView imgVLock;
    /**
     * Text view inside mCityButton that shows the selected city's display name, set by setCity.
     */
    private TextView mBtnCity;
    private ConnectionChangeReceiver mNetworkStateReceiver;
    /**
     * Index of the tab on screen, -1 until initTabMenu picks one; onClick compares against it to
     * ignore taps on the current tab, and switchTab deselects the menu item at this index.
     */
    private int mStateCurrentTabIndex = -1;
    /**
     * Fragment of the current tab, found by tag or created in switchTab; the tag id, sort type,
     * title and inner-tab getters below all read from it.
     */
    private Fragment mNextFragment;
    /**
     * Search box view placed in the action bar on tab 1; built once in initAd and reused on every
     * switch.
     */
    private View editView;
    /**
     * City button view placed in the action bar on tab 0; onClick opens the city picker when it is
     * tapped.
     */
    private View mCityButton;
    private EditText edtInput;
    /**
     * Fragment part of a "home" deep link; handed to HomeFragment so it can scroll to that
     * section.
     */
    private String anchor;
    @BindView(R.id.settings_tip)
    ImageView settingsTip;
    @BindView(R.id.mine_tip)
    ImageView mineTip;
    /**
     * Found only in the China edition layout, so it stays null elsewhere; code that touches it
     * runs from China-edition paths.
     */
    TextView taskFree;
    /**
     * Tags of every fragment added by switchTab; each switch hides all of them except the one
     * being shown, and the list is saved so restored fragments are still hidden.
     */
    private ArrayList<String> mFragmentTagList;
    LocationManager locationManager;
    /**
     * Free state from the server "flag": -1 not yet known, 0 off, 1 on. With 1 the toggle opens
     * the popup menu; otherwise it asks the server to switch free on.
     */
    int freeTag = -1;
    /**
     * Server "initialSetup"; 0 makes the first switch-on open MessageSettingActivity instead of
     * the popup.
     */
    int initialSetup = 0;
    /**
     * Whether location may be tracked (1 yes, 0 no), set from the server in initFlag and from the
     * "isGpsOn" preference on UpDate "2"; getGps only starts uploads when it is 1.
     */
    int allowGpsTrack = 0;
    /**
     * Root view of the China layout, kept as the anchor for showing the popup at the bottom of the
     * screen.
     */
    private View parentView;
    /**
     * Upload interval from the server, counted in units of delayTime (one minute); for example 5
     * gives a delay of 5 × 60000 = 300000 ms before the next upload.
     */
    private int internalPeriod;
    private int currentProgress = 0;
    private int lastProgress = 0;
    /**
     * Main-thread handler that runs the location task; onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler();
    /**
     * One minute in milliseconds, multiplied by internalPeriod to get the delay between uploads.
     */
    private int delayTime = 1000 * 60;
    /**
     * Popup menu shown while free is on; created only by initPopup, which runs in the China
     * edition.
     */
    private PopupWindow pop = null;

    /**
     * Starts the location upload loop when tracking is allowed. Removing task before posting it
     * keeps a single pending copy, so repeated calls do not start parallel loops.
     */
    public void getGps() {
        if (allowGpsTrack == 1) {
            handler.removeCallbacks(task);
            handler.post(task);
        }
    }

    /**
     * One upload cycle. It runs only when logged in and connected, and initGps reposts it after
     * the server interval on success; a skipped cycle (logged out, offline or failed request) ends
     * the loop until getGps is called again.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (UserService.getInstance().isLogin() && Connectivity.isConnected(MainActivity.this)) {
                initGps();
            }
        }
    };


    /**
     * setContentView must come before ButterKnife.bind and initAd, since both look up views in the
     * layout chosen here by edition; the requests started afterwards update those bound views in
     * their callbacks.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        settingActionBar();
        // Inflate the content view.//
        if (SystemService.getInstance().isChinaEdition()) {
            // Inflated by hand rather than by id so that parentView can anchor the free popup.
            parentView = getLayoutInflater().inflate(R.layout.activity_main, null);
            setContentView(parentView);
            taskFree = (TextView) findViewById(R.id.taskFree);
            initPopup();
            // A logged-in user gets the free flags loaded; when offline with an offline package on
            // the device, a dialog offers the locally stored working tasks instead.
            if (UserService.getInstance().isLogin()) {//判断登录
                initFlag();
                if (!Connectivity.isConnected(this)) {//判断网络
                    if (FileService.getInstance().isOfflineExist())//判断是否有离线包
                        getLocalWorkingTask();
                }
            } else {
                // Logged-out users always see the toggle as off.
                taskFree.setSelected(false);
            }

            // The click checks in order: logged in, GPS provider on, push not turned off; only
            // then does freeTag choose between reopening the popup (already free) and asking the
            // server to switch free on.
            taskFree.setOnClickListener(v -> {
                if (UserService.getInstance().isLogin()) {
                    // locationManager is assigned further down this method; the listener only runs
                    // on a later tap, after this method has returned.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showSettingDialog();
                    } else {
                        // "isPushOn" defaults to true, so a device that has never stored it passes
                        // this check.
                        if(!SharedPrefsUtils.getBooleanPreference(MainActivity.this, "isPushOn", true)) {
                            showPushDialog();
                        } else {
                            if (freeTag == 1) {
                                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                            } else {
                                updateFreeFlag();
                            }
                        }
                    }
                } else {
                    // Logged-out users are sent to log in instead of changing any state.
                    ActivityUtility.switchTo(MainActivity.this, LoginActivity.class);
                }
            });
            // When WcsDateFormat says a reminder is due, a dialog suggests enabling push;
            // cancelling it stores today's date under "pushDate".
            if (WcsDateFormat.isShouldShowPush(this)) {
                isShowPushDialog();
            }
        } else if (SystemService.getInstance().isCambodiaEdition()) {
            // Cambodia edition: handles deferred Facebook app links first, then warns only when
            // Google Play services need an update; other failure statuses are ignored.
            fbDeepLink();
            int status = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
                if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    Toast.makeText(this, "Please udpate your google play service", Toast.LENGTH_SHORT).show();
                }
            }
            setContentView(R.layout.activity_main_km);
        } else {
            // Remaining editions run the same Play services check without the Facebook link
            // handling, then use the English layout.
            int status = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
                if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    Toast.makeText(this, "Please udpate your google play service", Toast.LENGTH_SHORT).show();
                }
            }
            setContentView(R.layout.activity_main_en);

        }
        // Binds the @BindView fields; must follow setContentView, and the callbacks of
        // checkKayleIsNewVersionValid and initStatus below change these views.
        ButterKnife.bind(this);

        // Builds the action-bar views and the tabs, choosing the first tab from a deep link if
        // present.
        initAd(savedInstanceState);

        checkKayleIsNewVersionValid();
        // Asks for location and network permissions when missing; results come back through
        // onRequestPermissionsResult.
        requirePermissions();
        initStatus();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Enables the onEventMainThread handlers below; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Initialises MundoService here; checkKayleIsNewVersionValid, called just above, also uses
        // it.
        MundoService.getInstance().init();

        if (SystemService.getInstance().isChinaEdition()) {
            AdService.getInstance().getThirdPardAd(this);
            // With a positive push device id, updateDeviceIDV2 is called and the reply's
            // devicePushFlag is stored as "isPushOn" (1 on, anything else off), which the free
            // toggle checks before it acts. Errors go to the empty doOnError.
            if (UserService.getInstance().getJPushDeviceId() > 0) {
                UserService.getInstance().updateDeviceIDV2()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .doOnError((throwable) -> {
                        }).subscribe(new WcsSubscriber(MainActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        int devicePushFlag = JsonUtil.jsonElementToInteger(data.get("devicePushFlag"));
                        if (devicePushFlag == 1) {//启动推送
                            SharedPrefsUtils.setBooleanPreference(MainActivity.this, "isPushOn", true);
                        }else {
                            SharedPrefsUtils.setBooleanPreference(MainActivity.this, "isPushOn", false);
                        }
                    }
                });
            }
        } else {
            // Requests the FCM registration token and logs a warning when that fails.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                        }
                    });
            // Enable FCM auto-initialization.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }

        // 检查服务器时间是否同步
        if (Connectivity.isConnected(this)) {
            // Compares device time with the server. A status of 0 shows a dialog whose only button
            // exits the application; any other status does nothing.
            AdminService.getInstance().checkSysTime()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnError(throwable -> {
                    }).subscribe(new WcsSubscriber(this) {
                @Override
                public void success(JsonObject data) {
                    int sysTimeStatus = JsonUtil.jsonElementToInteger(data.get("status"));
                    if (sysTimeStatus == 0) {//系统时间和服务器时间差别很大,关闭应用
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.msg_apply_hint);
                        builder.setMessage(R.string.confirm_sys_time);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mWcsApplication.exitApp(true);
                            }
                        });
                        builder.show();
                    }
                }
            });
        }

        // China edition only: the privacy dialog appears when the stored "privatePolicyVersion" (0
        // when absent) is lower than the server's releaseVersion. Agreeing stores that version so
        // the dialog stops appearing; disagreeing exits the app.
        if (SystemService.getInstance().isChinaEdition() && Connectivity.isConnected(this)) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(MainActivity.this);
            // The editor is created before the request so the agree button can write
            // releaseVersion into it later.
            SharedPreferences.Editor editor = prefs.edit();
            AdminService.getInstance().getPrivacyPolicyVersion()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnError((throwable) -> {
                    }).subscribe(new WcsSubscriber(this) {
                @Override
                public void success(JsonObject data) {
                    int releaseVersion = JsonUtil.jsonElementToInteger(data.get("releaseVersion"));
                    String url = JsonUtil.jsonElementToString(data.get("url"));
                    if (prefs.getInt("privatePolicyVersion", 0) < releaseVersion) {
                        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(MainActivity.this);
                        builder.setTitle(getResources().getString(R.string.privacy_policy_title));
                        // The message is appended in order: hint1, the clickable agreement link,
                        // the "and" text, the clickable privacy policy link, then hint2; both
                        // links are drawn red.
                        SpannableStringBuilder privacy = new SpannableStringBuilder();
                        String msg1 = getResources().getString(R.string.privacy_policy_hint1);
                        String msg2 = getResources().getString(R.string.privacy_policy_hint2);
                        int textColorBlack = getResources().getColor(R.color.text_color_default);
                        privacy.append(msg1);
                        privacy.setSpan(new ForegroundColorSpan(textColorBlack), 0, msg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//颜色
                        String agreement = getResources().getString(R.string.privacy_user_agreement);
                        SpannableString agreementSpan = new SpannableString(agreement);
                        agreementSpan.setSpan(new Clickable(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                forwardLegalNoticesActivity("https://app.example/legalNotices.html");
                            }
                        }), 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//点击事件
                        agreementSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.red)), 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        privacy.append(agreementSpan);
                        privacy.append(getResources().getString(R.string.privacy_policy_and));
                        // Colours the "and" text by starting after hint1 and the agreement; e.g.
                        // with a 10-char hint1, a 4-char agreement and a 3-char "and", the span
                        // covers 14 to 17.
                        privacy.setSpan(new ForegroundColorSpan(textColorBlack), msg1.length() + agreementSpan.length(), privacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        String privacyPolicy = getResources().getString(R.string.privacy_policy_name);
                        SpannableString privacyPolicySpan = new SpannableString(privacyPolicy);
                        privacyPolicySpan.setSpan(new Clickable(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the policy page at the url sent with this reply, not a
                                // fixed address.
                                forwardLegalNoticesActivity(url);
                            }
                        }), 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//点击事件
                        privacyPolicySpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.red)), 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        privacy.append(privacyPolicySpan);
                        privacy.append(msg2);
                        privacy.setSpan(new ForegroundColorSpan(textColorBlack), msg1.length() + agreementSpan.length() + privacyPolicySpan.length(), privacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setMessage(privacy);
                        // Only this button records the version, so dismissing the dialog by other
                        // means leaves it due again on the next start.
                        builder.setPositiveButton(getResources().getString(R.string.privacy_policy_agree), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putInt("privatePolicyVersion", releaseVersion);
                                editor.apply();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.privacy_policy_disagree), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mWcsApplication.exitApp(true);
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        }

        // A separate Handler from the field one, so onDestroy's removeCallbacks does not cancel
        // this delayed call; it runs three seconds after startup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemService.getInstance().mainActivityInit();
            }
        }, 3000);

    }

    /**
     * Enables and fully initialises the Facebook SDK before fetching any deferred app link. A null
     * result or a link without a target URI does nothing; otherwise the URI is opened as an Intent
     * through ActivityUtility.
     */
    private void fbDeepLink() {
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        AppLinkData.fetchDeferredAppLinkData(this,
                "YOUR_FACEBOOK_APP_ID",
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData == null) {
                            return;
                        }
                        Uri uri = appLinkData.getTargetUri();
                        if (uri != null) {
                            Intent intent = new Intent();
                            intent.setData(uri);
                            ActivityUtility.switchTo(MainActivity.this, intent);
                        }
                    }
                });
    }

    /**
     * Builds the full-screen popup menu used while free is on. Tapping the backdrop only dismisses
     * it; close first asks the server to switch free off; settings opens MessageSettingActivity
     * with initialSetup 1; message opens FreeActivity.
     */
    public void initPopup() {
        pop = new PopupWindow(MainActivity.this);
        View view = getLayoutInflater().inflate(R.layout.layout_arcmenu,
                null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());//为了防止弹出的窗口收不回去
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // Outer layout of the popup; a tap anywhere outside the buttons lands here and closes the
        // menu.
        final RelativeLayout elativeLayout = (RelativeLayout) view.findViewById(R.id.parent);
        ImageView close = (ImageView) view.findViewById(R.id.arc_close);
        ImageView setting = (ImageView) view.findViewById(R.id.arc_setting);
        ImageView message = (ImageView) view.findViewById(R.id.arc_message);
        elativeLayout.setOnClickListener(v -> {
            pop.dismiss();
        });
        close.setOnClickListener(v -> {
            closeFree();
            pop.dismiss();
        });
        // Passes initialSetup 1, unlike the 0 passed on the first switch-on in updateFreeFlag,
        // together with the current allowGpsTrack.
        setting.setOnClickListener(v -> {
            Params p = new Params();
            p.put("initialSetup", 1);
            p.put("allowGpsTrack", allowGpsTrack);
            ActivityUtility.switchTo(MainActivity.this, MessageSettingActivity.class, p);
            pop.dismiss();
        });
        message.setOnClickListener(v -> {
            ActivityUtility.switchTo(MainActivity.this, FreeActivity.class);
            pop.dismiss();
        });
    }

    /**
     * Loads the free flag, initialSetup and allowGpsTrack from the server. The toggle is selected
     * only for flag 1 and cleared only for 0, so any other value leaves it unchanged;
     * allowGpsTrack 1 starts the upload loop.
     */
    public void initFlag() {
        AvailableService.getInstance().getAvailableFlagV2_4()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        freeTag = JsonUtil.jsonElementToInteger(data.get("flag"));
                        initialSetup = JsonUtil.jsonElementToInteger(data.get("initialSetup"));
                        allowGpsTrack = JsonUtil.jsonElementToInteger(data.get("allowGpsTrack"));
                        if (freeTag == 1) {
                            taskFree.setSelected(true);
                        } else if (freeTag == 0) {
                            taskFree.setSelected(false);
                        }
                        if (allowGpsTrack == 1) {//用户是否愿意被追踪位置 。1 yes，0 no
                            getGps();
                        }
                    }
                });
    }

    /**
     * Switches free on. While freeTag is still -1 the flags are fetched first and the switch goes
     * ahead only if the server flag is not -1; both paths then send flag 1, post UpDate("1"), and
     * open MessageSettingActivity when initialSetup is 0, otherwise mark free on and show the
     * popup.
     */
    private void updateFreeFlag() {
        if (freeTag == -1) {
            AvailableService.getInstance().getAvailableFlagV2_4()
                    .subscribe(new WcsSubscriber(MainActivity.this) {
                        @Override
                        public void success(JsonObject data) {
                            // Refreshes freeTag and allowGpsTrack only; initialSetup keeps the
                            // value loaded by initFlag.
                            freeTag = JsonUtil.jsonElementToInteger(data.get("flag"));
                            allowGpsTrack = JsonUtil.jsonElementToInteger(data.get("allowGpsTrack"));
                            if (freeTag != -1) {
                                Map<String, Object> parameters = new HashMap<>();
                                parameters.put("flag", 1);
                                AvailableService.getInstance().updateAvailableFlagV2_4(parameters)
                                        .subscribe(new WcsSubscriber(MainActivity.this) {
                                            @Override
                                            public void success(JsonObject data) {
                                                // Tells other listeners that free is now on; this
                                                // activity also receives the event in
                                                // onEventMainThread.
                                                EventBus.getDefault().post(new UpDate("1"));
                                                if (initialSetup == 0) {//第一次点击个用户弹出框
                                                    Params params = new Params();
                                                    params.put("initialSetup", 0);
                                                    params.put("allowGpsTrack", allowGpsTrack);
                                                    ActivityUtility.switchTo(MainActivity.this, MessageSettingActivity.class, params);
                                                } else {//弹出空闲菜单
                                                    // freeTag is set to 1 before the popup appears, so
                                                    // the next toggle tap reopens the popup rather than
                                                    // calling the server again.
                                                    freeTag = 1;
                                                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                                                    taskFree.setSelected(true);
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } else {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("flag", 1);
            AvailableService.getInstance().updateAvailableFlagV2_4(parameters)
                    .subscribe(new WcsSubscriber(MainActivity.this) {
                        @Override
                        public void success(JsonObject data) {
                            EventBus.getDefault().post(new UpDate("1"));
                            if (initialSetup == 0) {
                                Params p = new Params();
                                p.put("initialSetup", 0);
                                p.put("allowGpsTrack", allowGpsTrack);
                                ActivityUtility.switchTo(MainActivity.this, MessageSettingActivity.class, p);
                            } else {
                                freeTag = 1;
                                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                                taskFree.setSelected(true);
                            }
                        }
                    });
        }
    }

    /**
     * Switches free off at the server. freeTag becomes 0 only after success, and UpDate("0") makes
     * onEventMainThread clear the toggle.
     */
    private void closeFree() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("flag", 0);
        AvailableService.getInstance().updateAvailableFlagV2_4(parameters)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        freeTag = 0;
                        EventBus.getDefault().post(new UpDate("0"));
                    }
                });
    }

    /**
     * Sends one location update and, on success, schedules the next run of task after
     * internalPeriod minutes; an interval of 0 reposts it at once.
     */
    private void initGps() {
        AvailableService.getInstance().updateLocV2_4()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        internalPeriod = JsonUtil.jsonElementToInteger(data.get("internalPeriod"));
                        handler.postDelayed(task, delayTime * internalPeriod);
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shown when the GPS provider is off. Settings opens the system location screen with request
     * code 0, which onActivityResult does not handle, so the user taps the toggle again after
     * returning.
     */
    private void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_apply_hint);
        builder.setMessage(R.string.msg_locate);
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }

        });
        builder.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.show();
    }

    /**
     * Shown when push is stored as off; settings clicks the More tab's menu item, the same path as
     * a user tap.
     */
    private void showPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_apply_hint);
        builder.setMessage(R.string.msg_push);
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchToMoreFragment();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Positive opens the app's detail settings through MoreFragment's helper; cancel stores
     * today's date under "pushDate" in yyyy-MM-dd form.
     */
    private void isShowPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.push_msg);
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MoreFragment.getAppDetailSettingIntent(MainActivity.this);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Prefs.putString("pushDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Handles UpDate: getUpdate shows or hides the settings tip. In the China edition, isFree "0"
     * clears free; any other value reloads flags and marks free on if logged in, or clears the
     * toggle if not.
     */
    public void onEventMainThread(UpDate update) {
        if (update.getUpdate()) {
            settingsTip.setVisibility(View.VISIBLE);
        } else {
            settingsTip.setVisibility(View.GONE);
        }
        if (SystemService.getInstance().isChinaEdition()) {
            if (update.getIsFree().equals("0")) {
                freeTag = 0;
                taskFree.setSelected(false);
            } else {
                if (UserService.getInstance().isLogin()) {//判断登录
                    initFlag();
                    freeTag = 1;
                    taskFree.setSelected(true);
                } else {
                    taskFree.setSelected(false);
                }
            }
        }
        // Value "2" re-reads the "isGpsOn" preference (default true): true allows tracking, false
        // blocks it and resets freeTag to -1; getGps then starts the loop only when tracking is
        // allowed.
        if (update.getIsFree().equals("2")) {
            if (SharedPrefsUtils.getBooleanPreference(this, "isGpsOn", true)) {
                allowGpsTrack = 1;
            } else {
                allowGpsTrack = 0;
                freeTag = -1;
            }
            getGps();
        }
    }

    /**
     * The mine tip works the opposite way to the settings tip: getUpdate true hides it, false
     * shows it.
     */
    public void onEventMainThread(UpDateMytips date) {
        if (date.getUpdate()) {
            mineTip.setVisibility(View.GONE);
        } else {
            mineTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes pending location runs so task is not run after the activity is gone, and stops event
     * delivery.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(task);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the offline package JSON from the Kayle V2 url; the settings tip is shown when
     * MundoService.checkKayleVersion reports a newer package and hidden otherwise.
     */
    public void checkKayleIsNewVersionValid() {
        MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url())
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        if (MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), data, MainActivity.this)) {//检测有新包
                            settingsTip.setVisibility(View.VISIBLE);
                        } else {
                            settingsTip.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Asks for page 1 with a count of 1 only to read totalNum; any nonzero total shows the mine
     * tip, zero hides it.
     */
    private void initStatus() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("count", 1);
        map.put("searchType", 1);
        TaskService.getInstance().getMyAssignTasksV2_2(map)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        int status = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                        if (status != 0) {
                            mineTip.setVisibility(View.VISIBLE);
                        } else {
                            mineTip.setVisibility(View.GONE);
                        }

                    }
                });

    }

    /**
     * The search box and city button are built before initTabMenu because switchTab puts one of
     * them into the action bar on the first display.
     */
    private void initAd(Bundle savedInstanceState) {
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);
        edtInput.setCursorVisible(false);
        edtInput.setHint(R.string.search_hint);
        // Every touch is consumed and the cursor is hidden, so the box never takes typing. A
        // finger lift on a tasks tab opens SearchActivity with that tab's tag id, sort type and
        // globalSearch "all"; on other tabs nothing opens.
        edtInput.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mNextFragment instanceof NewTasksFragment) {
                    Params params = new Params();
                    long tagId = ((NewTasksFragment) mNextFragment).getTagId();
                    int sorting = ((NewTasksFragment) mNextFragment).getSortType();
                    params.put("tagId", tagId);
                    params.put("sorting", sorting);
                    params.put("globalSearch", "all");
                    ActivityUtility.switchTo(MainActivity.this, SearchActivity.class, params);
                } else if (mNextFragment instanceof TasksFragment) {
                    Params params = new Params();
                    long tagId = ((TasksFragment) mNextFragment).getTagId();
                    int sorting = ((TasksFragment) mNextFragment).getSortType();
                    params.put("tagId", tagId);
                    params.put("sorting", sorting);
                    params.put("globalSearch", "all");
                    ActivityUtility.switchTo(MainActivity.this, SearchActivity.class, params);
                }
            }
            return true;
        });

        mCityButton = getLayoutInflater().inflate(R.layout.actionbar_city_button, null);
        // click listener //
        mBtnCity = (TextView) getView(mCityButton, R.id.city_button);
        mCityButton.setOnClickListener(this);
        // Shows the current city on the button before any tab is displayed.
        setCity();
        int index = 0;
        //get anchor from url//
        Uri uri = getIntent().getData();
        // The link host picks the first tab: main or home gives 0 (home also keeps the URI
        // fragment as anchor), tasks 1, mine 2, more 3; e.g. host "mine" starts on tab 2. Any
        // other host is treated as a web link and sent to check3rdAccount.
        if (uri != null && uri.getHost() != null) {
            String target = uri.getHost();
            boolean isWebLink = false;
            switch (target) {
                case "main":
                case "home":
                    index = 0;
                    if ("home".equals(target)) {
                        anchor = uri.getFragment();
                    }
                    break;
                case "tasks":
                    index = 1;
                    break;
                case "mine":
                    index = 2;
                    break;
                case "more":
                    index = 3;
                    break;
                default:
                    isWebLink = true;
                    break;
            }
            if (isWebLink) {
                check3rdAccount();
            }
        }
        initTabMenu(savedInstanceState, index);
    }

    /**
     * setIntent comes first because check3rdAccount and handleJump read getIntent(). A non-empty
     * "target" extra clicks the matching menu item, with unknown values going to home; without
     * one, the new intent's URI is checked instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String target = getStringExtra("target", "");
        if (StringUtils.isNotEmpty(target)) {
            int index = 0;
            switch (target) {
                case "tasks":
                    index = 1;
                    break;
                case "mine":
                    index = 2;
                    break;
                case "more":
                    index = 3;
                    break;
                case "home":
                default:
                    index = 0;
                    break;
            }
            findViewById(mMenuItemIds[index]).performClick();
        } else {
            check3rdAccount();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports only the home item as handled, and takes no action for it.
        return ((item.getItemId() == android.R.id.home));
    }

    /**
     * Uses the light device-default dialog theme on API 11 and above, the plain builder below
     * that.
     */
    private AlertDialog.Builder createDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            return new AlertDialog.Builder(activity);
        }
    }

    /**
     * A null URI does nothing. With channel "ishanggang", a logged-in user jumps straight away;
     * otherwise the URI query plus type 1 goes to create3rdCustomerV2 and the returned customer is
     * saved as the current user before jumping. Other channels jump directly.
     */
    private void check3rdAccount() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        final String channel = uri.getQueryParameter("channel");
        if (StringUtils.isNotEmpty(channel) && channel.equals("ishanggang")) {
            if (UserService.getInstance().isLogin()) {
                handleJump();
            } else {
                Map<String, Object> map = getQueryMap(uri.toString());
                map.put("type", 1);
                UserService.getInstance().create3rdCustomerV2(map)
                        .subscribe(new WcsSubscriber(this) {
                            @Override
                            public void success(JsonObject data) {
                                loginSuccess(data);
                            }

                            // Copies the reply fields into a UserV2 and saves it; in the China
                            // edition UpDate("1") then makes onEventMainThread load the free flags
                            // for the user now logged in.
                            private void loginSuccess(JsonObject data) {
                                long customerId = JsonUtil.jsonElementToLong(data.get("customerId"));
                                String customerName = JsonUtil.jsonElementToString(data.get("customerName"));
                                String customerImage = JsonUtil.jsonElementToString(data.get("customerImage"));
                                String token = JsonUtil.jsonElementToString(data.get("token"));
                                String cellphone = JsonUtil.jsonElementToString(data.get("cellphone"));
                                int countryCode = JsonUtil.jsonElementToInteger(data.get("countryCode"));

                                UserV2 mUser = new UserV2();
                                mUser.setUserId(customerId);
                                mUser.setUserName(customerName);
                                mUser.setUserImagePath(customerImage);
                                mUser.setUserNumberPhone(cellphone);
                                mUser.setCountryCode(countryCode);
                                mUser.setToken(token);
                                UserService.getInstance().saveUser(mUser);
                                if (SystemService.getInstance().isChinaEdition()) {
                                    EventBus.getDefault().post(new UpDate("1"));
                                }
                                handleJump();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
            }
        } else {
            handleJump();
        }
    }

    /**
     * Splits the whole URI string at '?' and then at '&', mapping each key to the text after its
     * first '='; values are not URL-decoded. For example "p?a=1&b=c=d&e" gives a to "1", b to
     * "c=d" and e to "".
     */
    private Map<String, Object> getQueryMap(String qs) {
        String[] arra = qs.split("\\?");
        Log.e("getQueryMap", qs);
        Map<String, Object> map = new HashMap<>();
        if (arra == null || arra.length == 0) {
            return map;
        }
        arra = arra[1].split("&");
        for (String string : arra) {
            String[] pair = string.split("=", 2);
            String key = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            Log.e("getQueryMap", key + "," + value);

            map.put(key, value);
        }
        Log.e("getQueryMap", map.toString());
        return map;
    }

    /**
     * Hosts main, home, tasks, mine and more switch tabs by clicking the menu item; a main host
     * changes nothing here. Any other host sends the whole intent to ActivityUtility.switchTo.
     */
    private void handleJump() {
        Uri uri = getIntent().getData();
        if (uri == null || uri.getHost() == null)
            return;
        String target = uri.getHost();
        boolean isNewDeepLink = false;
        if ("main".equals(target) || "home".equals(target) || "tasks".equals(target) || "mine".equals(target) || "more".equals(target))
            isNewDeepLink = true;

        if (isNewDeepLink) {
            if ("home".equals(target)) {
                anchor = uri.getFragment();
                // An already-shown HomeFragment takes the anchor and scrolls at once; otherwise
                // the click shows home and the anchor is passed to the fragment afterwards.
                if (mNextFragment instanceof HomeFragment) {
                    ((HomeFragment) mNextFragment).setAnchor(anchor);
                    ((HomeFragment) mNextFragment).scrollToAnchor();
                } else {
                    findViewById(mMenuItemIds[0]).performClick();
                    if (mNextFragment instanceof HomeFragment)
                        ((HomeFragment) mNextFragment).setAnchor(anchor);
                }
            } else if ("tasks".equals(target)) {
                findViewById(mMenuItemIds[1]).performClick();
            } else if ("mine".equals(target)) {
                findViewById(mMenuItemIds[2]).performClick();
            } else if ("more".equals(target)) {
                findViewById(mMenuItemIds[3]).performClick();
            }
        } else {
            //check from old url//
            ActivityUtility.switchTo(this, getIntent());
        }
    }

    /**
     * Without saved state the requested tab is shown; after recreation the saved index and tag
     * list are restored and that tab is shown again. switchTab is called with no previous index,
     * so it only selects.
     */
    private void initTabMenu(Bundle savedInstanceState, int index) {
        mFragmentTagList = new ArrayList<>();
        // Init click listener for menu //
        for (int id : mMenuItemIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Switch to default tab //
        if (savedInstanceState == null) {
            switchTab(index);
            mStateCurrentTabIndex = index;
        } else {
            mStateCurrentTabIndex = savedInstanceState.getInt("stateCurrentTabIndex", -1);
            // Replaces the fresh list, so tags of fragments restored by the FragmentManager are
            // hidden on the next switch.
            mFragmentTagList = savedInstanceState.getStringArrayList("fragmentTagList");
            switchTab(mStateCurrentTabIndex);
        }
    }

    @Override
    protected void settingActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Show home icon //
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Saves the two values initTabMenu reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("stateCurrentTabIndex", mStateCurrentTabIndex);
            outState.putStringArrayList("fragmentTagList", mFragmentTagList);
        }
    }

    /**
     * No network only shows a toast; the click still goes ahead. The city button opens the city
     * picker with request code 1000 (city list by edition), sliding in from the top. A menu item
     * switches tabs only when it is not the current tab, then the no-network view is updated.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (!LabaNetWorkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
        }
        if (viewId == R.id.city_button) {
            if (SystemService.getInstance().isChinaEdition()) {
                ActivityUtility.switchTo(this, CityActivity.class, 1000);
            } else {
                ActivityUtility.switchTo(this, NationalCityActivity.class, 1000);
            }
            overridePendingTransition(R.anim.anim_show_from_top, R.anim.anim_nothing);
        } else {
            // Set menu selected //
            final int position = getPosition(viewId);
            if (position != -1 && position != mStateCurrentTabIndex) {
                if (position < mMenuItemIds.length && viewId == mMenuItemIds[position]) {
                    switchTab(position, mStateCurrentTabIndex);
                    mStateCurrentTabIndex = position;
                    checkNetwork();
                }
            }
        }
    }

    /**
     * The no-network view applies only to tab 0; any other tab, or a working network, hides it.
     */
    private void checkNetwork() {
        if (mStateCurrentTabIndex == 0 && !LabaNetWorkUtil.isNetworkAvailable(this)) {
            showNoNetView();
        } else {
            hideNoNetView();
        }
    }

    /**
     * Linear lookup; returns -1 for views that are not menu items, such as the city button.
     */
    private int getPosition(int viewId) {
        for (int i = 0; i < MainActivity.mMenuItemIds.length; i++) {
            if (viewId == MainActivity.mMenuItemIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used for the first display and for restores; -1 as the previous index means there is no item
     * to deselect.
     */
    private void switchTab(int index) {
        switchTab(index, -1);
    }

    /**
     * Selects the menu item, sets up the action bar for the tab and edition, then shows the tab
     * fragment: found by its "MainActivityFragment_" tag or created and added to R.id.main, with
     * every other tracked fragment hidden. commitAllowingStateLoss lets this run after state has
     * been saved. Afterwards home loads new messages and the task tabs set their display mode.
     */
    private void switchTab(int index, int previousIndex) {

        if (index >= 0) {
            if (previousIndex == -1) {
                // First time set menu item state //
                findViewById(mMenuItemIds[index]).setSelected(true);
            } else {
                findViewById(mMenuItemIds[previousIndex]).setSelected(false);
                findViewById(mMenuItemIds[index]).setSelected(true);
            }
        }

        // Fragment transaction //
        mNextFragment = null;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tag = getFragmentTag(index);
        // Find fragment for current index //
        mNextFragment = getSupportFragmentManager().findFragmentByTag(tag);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        // Cambodia edition: tab 0 shows the city button and home icon, tab 1 a full-width search
        // box, and tabs 2 and 3 a plain title; other editions behave the same, with default
        // covering tabs 2 and 3.
        if (SystemService.getInstance().isCambodiaEdition()) {
            switch (index) {
                case 0:
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setCustomView(mCityButton, new ActionBar.LayoutParams(
                            Gravity.CENTER_VERTICAL | Gravity.LEFT));
                    actionBar.setDisplayShowTitleEnabled(false);
                    if (SystemService.getInstance().isChinaEdition()) {
                        actionBar.setIcon(R.drawable.home_icon);
                    } else {
                        actionBar.setIcon(R.drawable.home_icon_en);
                    }
                    Color.parseColor("#ff8038");
                    break;
                case 1:
                    actionBar.setHomeButtonEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setCustomView(editView, new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
                    break;
                case 2:
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setCustomView(null);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(mMenuItemStrings[index]);
                    break;
                case 3:
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setCustomView(null);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(mMenuItemStrings[index]);
                    break;
                default:
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setCustomView(null);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(mMenuItemStrings[index]);
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setCustomView(mCityButton, new ActionBar.LayoutParams(
                            Gravity.CENTER_VERTICAL | Gravity.LEFT));
                    actionBar.setDisplayShowTitleEnabled(false);
                    if (SystemService.getInstance().isChinaEdition()) {
                        actionBar.setIcon(R.drawable.home_icon);
                    } else {
                        actionBar.setIcon(R.drawable.home_icon_en);
                    }
                    break;
                case 1:
                    actionBar.setHomeButtonEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setCustomView(editView, new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
                    break;
                default:
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setCustomView(null);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(mMenuItemStrings[index]);
                    break;
            }
        }
        // Tab 1 creates NewTasksFragment in the China edition and TasksFragment otherwise; a new
        // HomeFragment receives the current anchor before it is added.
        if (mNextFragment == null) {
            // Create new fragment and add to FragmentManager //
            switch (index) {
                case 0:
                    mNextFragment = new HomeFragment();
                    ((HomeFragment) mNextFragment).setAnchor(anchor);
                    break;
                case 1:
                    if (SystemService.getInstance().isChinaEdition()) {
                        mNextFragment = new NewTasksFragment();
                    } else {
                        mNextFragment = new TasksFragment();
                    }
                    break;
                case 2:
                    mNextFragment = new MineFragment();
                    break;
                case 3:
                    mNextFragment = new MoreFragment();
                    break;
            }
            // Add fragment //
            ft.add(R.id.main, mNextFragment, tag);
            // Records the tag so later switches can hide this fragment.
            mFragmentTagList.add(mNextFragment.getTag());
        } else {
            ft.show(mNextFragment);
        }

        // Hides each other tracked fragment, so exactly one tab fragment stays visible.
        for (String tagFragment : mFragmentTagList) {
            if (!tagFragment.equals(mNextFragment.getTag())) {
                ft.hide(getSupportFragmentManager().findFragmentByTag(tagFragment));
            }
        }

        ft.commitAllowingStateLoss();
        // Runs right after the commit on every switch, so the shown fragment refreshes each time
        // its tab is opened.
        if (mNextFragment instanceof HomeFragment) {
            ((HomeFragment) mNextFragment).getNewMessage();
        } else if (mNextFragment instanceof NewTasksFragment) {
            ((NewTasksFragment) mNextFragment).setDisplayMode();
        } else if (mNextFragment instanceof TasksFragment) {
            ((TasksFragment) mNextFragment).setDisplayMode();
        }
    }

    /**
     * For example tab 2 gives "MainActivityFragment_2", the same tag used for lookup and add.
     */
    private String getFragmentTag(int value) {
        return "MainActivityFragment_" + value;
    }

    /**
     * Back asks the application to exit instead of finishing just this activity.
     */
    @Override
    public void onBackPressed() {
        mWcsApplication.exitApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is parsed as an integer; above 5, only the first back event (repeat
        // count 0) is routed to onBackPressed and consumed, and held-key repeats go to super.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Request 1000 with OK refreshes the city and the home list; the label request with changed
     * data reloads the home top tags; 7 with OK dispatches the "scanQrCodeResult" text with the
     * current tab's tag id, but only when the text is not empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    selectCityOK();
                }
                break;
            case AggregationActivity.LABELACTIVITY_REQUESTCODE:
                if (resultCode == AggregationActivity.LABELDATA_CHAGED) {
                    if (mNextFragment instanceof HomeFragment) {
                        ((HomeFragment) mNextFragment).getTopTags();
                    }
                }
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    String scanQrCodeResult = intent.getExtras().getString("scanQrCodeResult");
                    Params params = new Params();
                    params.put("keyword", scanQrCodeResult);
                    params.put("tagId", getTagId());
                    if (StringUtils.isNotEmpty(scanQrCodeResult)) {
                        ActivityUtility.dispatcherAfterScanCode(MainActivity.this, scanQrCodeResult, params);
                    }
                }
                break;
        }
    }

    /**
     * Shows the selected city's name, falling back to the default city when none has been
     * selected.
     */
    private void setCity() {
        LocationService locationService = LocationService.getInstance();
        City mCity = locationService.getSelectedCity();
        if (mCity == null) {
            City defaultCity = LocationService.getInstance().getDefaultCity();
            mBtnCity.setText(locationService.getDisplayCityName(defaultCity));
        } else {
            mBtnCity.setText(locationService.getDisplayCityName(mCity));
        }
    }

    /**
     * Refreshes the home list only when home is the tab on screen; other tabs keep their data.
     */
    private void selectCityOK() {
        setCity();
        if (mNextFragment instanceof HomeFragment) {
            ((HomeFragment) mNextFragment).pullDownToRefresh();
        }
    }

    /**
     * Goes through performClick so onClick's checks and action-bar changes run as for a user tap;
     * if that tab is already current nothing happens.
     */
    public void switchToTaskFragment() {
        findViewById(mMenuItemIds[1]).performClick();
    }

    public void switchToMoreFragment() {
        findViewById(mMenuItemIds[3]).performClick();
    }

    /**
     * Inner tab index of the task fragments; -1 while another tab is on screen.
     */
    @Override
    public int getCurrentTab() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getCurrentTab();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getCurrentTab();
        }
        return -1;
    }

    /**
     * Tag id of the current task fragment, or -1 when no task tab is on screen.
     */
    public long getTagId() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getTagId();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getTagId();
        }
        return -1;
    }

    /**
     * Falls back to the "all tasks" string when no task tab is on screen.
     */
    public String getTagTitle() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getTagTitle();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getTagTitle();
        }
        return ResourceReader.readString(this, R.string.all_tasks);
    }

    /**
     * Sort type of the current task fragment, or -1 when no task tab is on screen.
     */
    public int getSortType() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getSortType();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getSortType();
        }
        return -1;
    }

    public void setLockIconVisible(boolean visible) {
        if (visible) {
            imgVLock.setVisibility(View.VISIBLE);
        } else {
            imgVLock.setVisibility(View.GONE);
        }
    }

    /**
     * Offered at startup to a logged-in user who is offline with an offline package on the device.
     */
    private void getLocalWorkingTask() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirmation));
        builder.setMessage(getResources().getString(R.string.msg_local_task));
        builder.setNegativeButton(getResources().getString(R.string.menu_cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Reaches the private mShowing field declared on the dialog's
                            // superclass and sets it true, so the dismiss that follows closes the
                            // dialog; a failed lookup is only printed and dismiss still runs.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Clears mShowing so the dismiss the framework issues after a button
                            // click returns without closing, leaving the dialog open behind
                            // LocalWorkingActivity.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ActivityUtility.switchTo(MainActivity.this, LocalWorkingActivity.class);
                    }
                });
        builder.create().show();
    }

    /**
     * A CtrEvent carrying a URL opens it as an Intent through ActivityUtility; a null URL is
     * ignored.
     */
    public void onEventMainThread(CtrEvent cEvent) {
        if (cEvent.getUrl() != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(cEvent.getUrl()));
            ActivityUtility.switchTo(this,intent);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * If any permission is permanently denied, EasyPermissions' AppSettingsDialog points the user
     * to the app settings; otherwise a non-cancelable dialog lets them dismiss, or ask again
     * through requirePermissions.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setRationale(R.string.msg_grant_permission)
                    .build()
                    .show();
        } else {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.msg_grant_permission)
                    .setNegativeButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton(R.string.setting, (dialog, which) -> {
                        dialog.dismiss();
                        requirePermissions();
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @AfterPermissionGranted(123)
    private void requirePermissions() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
        }
    }

    /**
     * Passes results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * and the annotated method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Consumes every key release, so none reaches the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Opens WebActivity with the agreement title and the given url, using a scale-in transition.
     */
    private void forwardLegalNoticesActivity(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.reg_tip_agreement1));
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
    }

    /**
     * ClickableSpan that forwards clicks to a View.OnClickListener; the privacy dialog uses it for
     * its two links.
     */
    class Clickable extends ClickableSpan implements OnClickListener {
        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Draws the span in the paint's link colour with no underline; the red colour span set
            // on the same text is applied separately.
            paint.setColor(paint.linkColor);
            paint.setUnderlineText(false);
        }
    }
}
