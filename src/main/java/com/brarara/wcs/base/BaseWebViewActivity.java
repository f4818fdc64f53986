/*
 * Hosts a web view inside a shared base layout and manages the overlays drawn over it. Every
 * content view is placed inside a FrameLayout inflated from base_view. Progress, empty-result,
 * message and no-network overlays are then inflated lazily and raised above the content with
 * bringToFront. onCreate fixes portrait orientation, applies the manifest label as the title,
 * reads the annotation's network flag and then hands off to the subclass's
 * onCreateHandledException, which runs inside a catch that reports failures. In the China edition,
 * onResume checks the clipboard for share links, decrypts their payload and offers to open the
 * matching task, project or activity screen. The web view gets client and customer environment
 * JSON, and configActionBar builds a navigation bar from JSON whose buttons fire
 * "NavbarButtonPressed" document events.
 */
package com.brarara.wcs.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.joanzapata.iconify.widget.IconTextView;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.common.Params;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.core.MundoChromeClient;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.MundoWebViewClient;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.asynchttp.HttpUtil;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.AdService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.fragment.AdFragment;
import com.brarara.wcs.ui.widget.CustomActionBarView;
import com.brarara.wcs.upgrade.AppUtils;
import com.brarara.wcs.util.UrlUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.AppManager;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.brarara.wcs.util.view.ViewServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses put their setup in onCreateHandledException rather than onCreate. Every
 * setContentView call is routed through addContentViewToBaseView, so baseView must already exist
 * when a subclass sets its layout; onCreate inflates it before delegating.
 */
public abstract class BaseWebViewActivity extends MundoActivity {

	/**
	 * Changed only through setInit and read only through isInit; nothing else in this class
	 * touches it.
	 */
	private boolean isInit = false;
	protected FrameLayout baseView;
	/**
	 * Computed per instance from the runtime class, so each subclass logs under its own simple
	 * name.
	 */
	protected String TAG = this.getClass().getSimpleName();
	protected BaseApplication mWcsApplication;
	protected String targetUrl;
	/**
	 * The last view passed to addContentViewToBaseView. While it is null, showContentView and
	 * hideContentView return without doing anything.
	 */
	private View mContentView;

	/**
	 * Inflated on first use from the ViewStub msg_layout by getMsgView, then cached.
	 */
	private View msgView; // 消息view

	/**
	 * Reloaded from the Prefs key "localShareUrl" on each resume. The value "default" means no own
	 * share link is recorded, and only then does onResume parse the clipboard and offer a dialog.
	 */
	protected String localShareUrl = "default";
	/**
	 * When false, onResume skips the clipboard check once and sets it back to true, so clearing it
	 * suppresses exactly one check.
	 */
	protected boolean isRemoveShareUrl = true;
    /**
     * Cached overlays. topNoNetView and emptyView come from ViewStubs in baseView, while
     * centerNoNetView and noResultsView are children found inside emptyView. The field emptyView
     * is not the same view as the R.id.empty view that showEmptyView adds.
     */
    private View topNoNetView, emptyView, noResultsView, centerNoNetView;
    private ClipboardManager clipboard;

    /**
     * Read by getNoNetView on every call to choose the top banner or the centered view.
     */
    private boolean isDisplayedNoNetLayoutAtTop = true; // 默认将无网络显示在顶部
	/**
	 * Replaced in onCreate by the value from WcsActivityAnnotation when the subclass carries that
	 * annotation.
	 */
	private boolean needDetectedNetwork = true;   // 是否需要当网络不可用时显示无网络图标

	/**
	 * Created by the first addSubscribe call and disposed in onDestroy.
	 */
	private CompositeDisposable compositeDisposable;

	private Activity mActivity;
	/**
	 * Overwritten by each showProgressDialog call and closed through dismissDialog.
	 */
	ProgressDialog mpDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the view helpers, dialogs and click listeners below all use mActivity
		// rather than this.
		mActivity = this;
		this.mWcsApplication = (BaseApplication) getApplication();
		// 设置屏幕显示方向为 竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registers the window with ViewServer; onDestroy removes it again.
		ViewServer.get(this).addWindow(this);
		// Inflated without a parent. It becomes the real window content only when setContentView
		// wraps a subclass layout into it.
		this.baseView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.base_view, null);

		// Without the annotation, needDetectedNetwork keeps its default of true.
		if (mActivity.getClass().isAnnotationPresent(WcsActivityAnnotation.class)) {
			WcsActivityAnnotation wcsActivityAnnotation = mActivity.getClass().getAnnotation(WcsActivityAnnotation.class);
			needDetectedNetwork = wcsActivityAnnotation.needDetectedNetwork();
		}

		// Reads this activity's own manifest entry. A labelRes of 0 means the entry has no label
		// of its own, so the title is left as it is.
		PackageManager pm = getPackageManager();
		try {
            ActivityInfo info = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            int labelRes = info.labelRes;
            if (labelRes != 0) {
                getSupportActionBar().setTitle(labelRes);
            }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		displayHomeIcon(this.getSupportActionBar());

		// Exceptions thrown by the subclass setup are printed and reported through ReportErrorUtil
		// instead of propagating, so the activity stays open even if its setup stopped partway.
		try {
			onCreateHandledException(savedInstanceState);
		} catch (Exception e) {
            e.printStackTrace();
            ReportErrorUtil.reportError(this, e);
		}
	}

	/**
	 * 已经处理了异常类型
	 * 
	 * @param savedInstanceState
     */
	protected abstract void onCreateHandledException(Bundle savedInstanceState);

	/**
	 * Creates the composite lazily. After unSubscribe has disposed it, the same composite stays in
	 * the field, and RxJava's CompositeDisposable disposes anything added later straight away.
	 */
	public void addSubscribe(Disposable subscription) {
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(subscription);
	}

	/**
	 * Called from onDestroy; it is a no-op when nothing was ever subscribed.
	 */
	public void unSubscribe() {
		if (compositeDisposable != null) {
			compositeDisposable.dispose();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Exceptions thrown while restoring saved state are printed and swallowed, so a state that
		// cannot be restored does not stop the activity.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// save ad status when activity stops
		AdService.getInstance().saveAdStatus(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated and inserted at index 0 of baseView, and baseView, not the layout
		// itself, becomes the window content.
		super.setContentView(addContentViewToBaseView(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(addContentViewToBaseView(view));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown disposes Rx subscriptions, cancels HttpUtil requests for this activity, drops
		// it from AppManager and unregisters it from ViewServer.
		unSubscribe();
        HttpUtil.cancelAllRequest(mActivity);
        AppManager.getAppManager().finishActivity(mActivity);
		ViewServer.get(mActivity).removeWindow(mActivity);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button goes through onBackPressed, which here finishes through
		// ActivityUtility; the result of super is still returned for every item.
		if (item.getItemId() == android.R.id.home) {
			// app icon in action bar clicked
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the ad fragment appears whenever AdService reports that one
		// is due.
		if (AdService.getInstance().needShowAd()) {
			new AdFragment().show(getSupportFragmentManager());
		}
		// 检查剪贴板中的分享链接
		if (SystemService.getInstance().isChinaEdition()) {
			clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Reloaded each time because another screen may have written or reset the key while
			// this one was paused.
			localShareUrl = Prefs.getString("localShareUrl", "default");
			if (isRemoveShareUrl) {
				// Continues only with a primary clip whose first item has text; any other
				// clipboard state returns without changes.
				if (clipboard != null && clipboard.getPrimaryClip() != null) {
					if (clipboard.getPrimaryClip().getItemAt(0) == null) {
						return;
					}
					if (clipboard.getPrimaryClip().getItemAt(0).getText() == null) {
						return;
					}
					// The text must contain one of the three share path markers; otherwise the
					// method returns and the clipboard stays untouched.
					if (clipboard.getPrimaryClip().getItemAt(0).getText().equals("") || clipboard.getPrimaryClip().getItemAt(0).getText() == null
							|| (!clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("task/?e=") && !clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("project/?e=") && !clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("shareactivity/?e="))) {
						return;
					}
					// Only when no own share link is recorded is the clipboard parsed. Otherwise
					// the else branch only reconciles the stored value.
					if ("default".equals(localShareUrl)) {
						String[] btnText = { getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle) };
						String taskdetail = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
						if (taskdetail.contains("task/?e=")) {
							// Scans the text after the marker (8 is the length of "task/?e=") and
							// concatenates every character the class matches, in order. Letters
							// and digits are kept, while characters outside the class, such as a
							// full-width comma or a period, are dropped.
							Pattern pattern = Pattern.compile("[(a-zA-Z0-9-)|  ~ | * ]");
							Matcher matcher = pattern.matcher(taskdetail.substring(taskdetail.indexOf("task/?e=") + 8));
							String reg123 = "";
							while (matcher.find()) {
								reg123 += matcher.group();
							}
							Log.wtf("reg123", "1" + reg123 + "1");
							// Maps the link alphabet back before decrypting and removes every
							// "Stage". For example, "Qk*z-w~~" becomes "Qk+z/w==".
							String parameter = reg123.replace("~", "=").replace("*", "+").replace("-", "/").replace("Stage", "");
							// A decryption failure aborts silently, leaving the clipboard and
							// preference as they were.
							try {
								parameter = Common.decrypt(parameter, "SHARE_LINK_KEY_PLACEHOLDER");
							} catch (Exception e) {
                                e.printStackTrace();
								return;
							}
							// The task id is everything after the first "t" of the decrypted text;
							// for example, "t123" yields "123".
							if (!parameter.contains("t") || parameter.length() <= 1) {
								return;
							}
							String paramTaskId = parameter.substring(parameter.indexOf("t") + 1, parameter.length());
							String paramTaskTitle = null;
							// The title is the clipboard text from index 2 up to the first
							// full-width comma; for example, "xxClean up，link" yields "Clean up".
							if (taskdetail.length() > 2 && taskdetail.contains("，")) {
								paramTaskTitle = taskdetail.substring(2, taskdetail.indexOf("，"));
							}
							final String finalParamTaskTitle = paramTaskTitle;
							// The first button opens TaskActivity with the id, and adds taskTitle
							// only when a title was found.
							DialogInterface.OnClickListener listener0 = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Params params = new Params();
									params.put("id", paramTaskId);
									if (finalParamTaskTitle != null) {
										params.put("taskTitle", finalParamTaskTitle);
									}
									ActivityUtility.switchTo(mActivity, TaskActivity.class, params);
									dialog.dismiss();
								}
							};
							// Clearing the clipboard and resetting the preference before the
							// dialog appears means the same link is not offered again on the next
							// resume, whichever button is chosen.
							clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
							Prefs.putString("localShareUrl", "default");
							DialogInterface.OnClickListener listener1 = (dialogInterface1, i1) -> dialogInterface1.dismiss();
							// The listeners pair with btnText by position, so OK opens the screen
							// and cancel only dismisses.
							AppDialog.show(this, getResources().getString(R.string.msg_apply_hint),
									getResources().getString(R.string.msg_open_app_share), btnText, new DialogInterface.OnClickListener[] { listener0, listener1 });
						} else if (taskdetail.contains("project/?e=")) {
							Pattern pattern = Pattern.compile("[(a-zA-Z0-9-)|  ~ | * ]");
							// 11 is the length of "project/?e="; the same character filtering as
							// in the task branch applies.
							Matcher matcher = pattern.matcher(taskdetail.substring(taskdetail.indexOf("project/?e=") + 11));
							String reg123 = "";
							while (matcher.find()) {
								reg123 += matcher.group();
							}
							String parameter = reg123.replace("~", "=").replace("*", "+").replace("-", "/").replace("Stage", "");
							try {
                                parameter = Common.decrypt(parameter, "SHARE_LINK_KEY_PLACEHOLDER");
							} catch (Exception e) {
                                e.printStackTrace();
								return;
							}
							// The project id is the text between the first "p" and the first "c";
							// for example, "p42c7" yields "42".
							if (!parameter.contains("p") || parameter.length() <= 1 || !parameter.contains("c")) {
								return;
							}
							String paramProjectId = parameter.substring(parameter.indexOf("p") + 1, parameter.indexOf("c"));
							String paramName = null;
							if (taskdetail.length() > 2 && taskdetail.contains("，")) {
								paramName = taskdetail.substring(2, taskdetail.indexOf("，"));
							}
							final String finalParamName = paramName;
							DialogInterface.OnClickListener listener0 = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Params params = new Params();
									params.put("id", paramProjectId);
									// name is put even when it is null, which happens when the
									// text has no full-width comma.
									params.put("name", finalParamName);
									ActivityUtility.switchTo(mActivity, ProjectActivity.class, params);
									dialog.dismiss();
								}
							};
							DialogInterface.OnClickListener listener1 = (dialogInterface1, i1) -> dialogInterface1.dismiss();
							clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
							Prefs.putString("localShareUrl", "default");
							AppDialog.show(this, getResources().getString(R.string.msg_apply_hint),
									getResources().getString(R.string.msg_open_app_share), btnText, new DialogInterface.OnClickListener[] { listener0, listener1 });
						} else if (taskdetail.contains("shareactivity/?e=")) {
							Pattern pattern = Pattern.compile("[(a-zA-Z0-9-)|  ~ | * ]");
							// 17 is the length of "shareactivity/?e=".
							Matcher matcher = pattern.matcher(taskdetail.substring(taskdetail.indexOf("shareactivity/?e=") + 17));
							String reg123 = "";
							while (matcher.find()) {
								reg123 += matcher.group();
							}
							String parameter = reg123.replace("~", "=").replace("*", "+").replace("-", "/").replace("Stage", "");
							try {
                                parameter = Common.decrypt(parameter, "SHARE_LINK_KEY_PLACEHOLDER");
							} catch (Exception e) {
                                e.printStackTrace();
								return;
							}
							if (!parameter.contains("a") || parameter.length() <= 1) {
								return;
							}
							// Everything after the first "a" is the activity id, which
							// Long.parseLong reads below; for example, "a99" yields 99.
							String paramUrl = parameter.substring(parameter.indexOf("a") + 1);
							String name = "";
							if (taskdetail.length() > 2 && taskdetail.contains("，")) {
								name = taskdetail.substring(2, taskdetail.indexOf("，"));
							}

							// The detail is fetched on the io scheduler and handled on the main
							// thread. The clipboard is cleared only in success, so if the fetch
							// fails the link stays and is offered again on the next resume.
							ActivityService.getInstance().getActivityDetailV2(Long.parseLong(paramUrl))
									.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
									.doOnError(throwable -> {})
									.subscribe(new WcsSubscriber(this) {
										@Override
										public void success(JsonObject object) {
											// The dialog's target uses the name and url from the
											// server response, not the title parsed from the
											// clipboard.
											String name = JsonUtil.jsonElementToString(object.get("name"));
											String url = JsonUtil.jsonElementToString(object.get("url"));
											DialogInterface.OnClickListener listener0 = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Params params = new Params();
													params.put("title",name);
													params.put("url",url);
													ActivityUtility.switchTo(mActivity, WebActivity.class, params);
													dialog.dismiss();
												}
											};
											DialogInterface.OnClickListener listener1 = (dialogInterface1, i1) -> dialogInterface1.dismiss();
											clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
											Prefs.putString("localShareUrl", "default");
											AppDialog.show(BaseWebViewActivity.this, BaseWebViewActivity.this.getResources().getString(R.string.msg_apply_hint),
													BaseWebViewActivity.this.getResources().getString(R.string.msg_open_app_share), btnText, new DialogInterface.OnClickListener[] { listener0, listener1 });
										}
									});
						}
					} else {
						// If the stored link equals the clipboard text, the user copied their own
						// link, so both are cleared without a dialog. A stored share link that
						// differs only resets the preference, so the next resume parses the
						// clipboard.
						if (localShareUrl.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString())) {
							clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
							Prefs.putString("localShareUrl", "default");
						} else if (localShareUrl.contains("task/?e=") || localShareUrl.contains("project/?e=") || localShareUrl.contains("shareactivity/?e=")) {
							Prefs.putString("localShareUrl", "default");
						}
					}
				}
			} else {
				// Consumes the one-time skip so that later resumes check the clipboard again.
				isRemoveShareUrl = true;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * URLs that LabaURLUtil recognizes are handed to an intent with that URI instead of loading in
	 * the web view. Error, finish and SSL callbacks also hide the progress overlay of baseView.
	 */
	public class WcsWebViewClient extends MundoWebViewClient {
		public WcsWebViewClient(MundoWebView webView) {
			super(webView);
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				ActivityUtility.switchTo(view.getContext(), intent);
				// Returning true tells the WebView that navigation was handled and the page should
				// not be loaded.
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BaseWebViewActivity.this.hideProgressView();
		}

		@Override
        public void onPageFinished(WebView view, String url) {
			// Hides the overlay before delegating, so the spinner stops even if the parent
			// callback does more work.
			BaseWebViewActivity.this.hideProgressView();
            super.onPageFinished(view, url);
		}

		/*
		 * ssl证书错误提示
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler mHandler, SslError error) {
			// Shows a dialog and leaves the handler pending until the user chooses. "继续" hides
			// progress and proceeds, "取消" cancels, and releasing the back key cancels and
			// dismisses.
			super.onReceivedSslError(view, mHandler, error);
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setMessage("ssl证书验证失败");
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseWebViewActivity.this.hideProgressView();
					mHandler.proceed();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mHandler.cancel();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only ACTION_UP of the back key is handled, so one key press does not cancel
					// twice.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						mHandler.cancel();
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/**
	 * A non-cancelable confirmation dialog that can be closed only with its OK button.
	 */
	private void showMsg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(getResources().getString(R.string.confirmation)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	protected void initWebView() {
		// Environment values are added before webView.init runs, so they are in place when the
		// view is initialized.
		webView = new BaseWebView(this);
		initEnvVar();
		webView.init(this, new MundoChromeClient(webView), new WcsWebViewClient(webView));
	}

	@Override
	protected void initEnvVar() {
		// client and customer are registered before the parent's initEnvVar runs.
		addEnvVar("client", getClientEnv());
		addEnvVar("customer", getCustomerEnv());
		super.initEnvVar();
	}

	private JsonObject getClientEnv() {
		JsonObject jsonObject = new JsonObject();
		// Channel comes from the manifest meta-data "UMENG_CHANNEL"; a missing, empty or non-digit
		// value falls back to "20" before Integer.valueOf.
		String channel = ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL");
		if (!StringUtils.isNumeric(channel)) {
			channel = "20";
		}
		jsonObject.addProperty("language", SystemService.getInstance().getLanguage());
		jsonObject.addProperty("channel", Integer.valueOf(channel));
		jsonObject.addProperty("version", AppUtils.getVersionName(this));
		jsonObject.addProperty("env", 2);
		// appChannel is present only in the Cambodia edition; other editions omit the key rather
		// than sending false.
		if (SystemService.getInstance().isCambodiaEdition()) {
			jsonObject.addProperty("appChannel", true);
		}

		City selectedCity = LocationService.getInstance().getSelectedCity();
		City gpsCity = LocationService.getInstance().getGpsCity();

		// Each city object (id, both names, lat, lng) is added only when that city is known, so
		// "city" and "gpsCity" may each be absent.
		if (selectedCity != null) {
			JsonObject city = new JsonObject();
			city.addProperty("id", selectedCity.getCityId());
			city.addProperty("cName", selectedCity.getName());
			city.addProperty("eName", selectedCity.getEname());
			city.addProperty("lat", selectedCity.getLatitude());
			city.addProperty("lng", selectedCity.getLongitude());
			jsonObject.add("city", city);

		}

		if (gpsCity != null) {
			JsonObject gpsCityJsonObject = new JsonObject();
			gpsCityJsonObject.addProperty("id", gpsCity.getCityId());
			gpsCityJsonObject.addProperty("cName", gpsCity.getName());
			gpsCityJsonObject.addProperty("eName", gpsCity.getEname());
			gpsCityJsonObject.addProperty("lat", gpsCity.getLatitude());
			gpsCityJsonObject.addProperty("lng", gpsCity.getLongitude());
			jsonObject.add("gpsCity", gpsCityJsonObject);
		}

		return jsonObject;
	}

	private JsonObject getCustomerEnv() {
		JsonObject jsonObject = new JsonObject();
		// With no logged-in user this returns an empty object instead of null.
		UserV2 user = UserService.getInstance().getUser();
		if (user != null) {
			jsonObject.addProperty("id", user.getUserId());
			jsonObject.addProperty("name", user.getUserName());
			jsonObject.addProperty("image", user.getUserImagePath());
			jsonObject.addProperty("cellphone", user.getUserNumberPhone());
		}
		return jsonObject;
	}

	@Override
    public void onBackPressed() {
		// Finishes through ActivityUtility and does not call super.onBackPressed.
		ActivityUtility.finish(mActivity);
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isInit() {
		return isInit;
	}

	public String getHttpUrl(String url) {
		// The short overloads pass false for isModified to UrlUtil.
		return getHttpUrl(false, url);
	}

	public String getHttpUrl(int resourceId) {
		return getHttpUrl(false, resourceId);
	}

	private void displayHomeIcon(ActionBar actionBar) {
		if (actionBar == null)
			return;
		// A missing action bar is ignored; otherwise only the home icon is hidden.
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * 显示消息页
	 */
	protected void showMsgView() {
		// Inflates the view on first use, and does nothing when it is already on screen.
		View _msgView = getMsgView();
		if (_msgView.isShown()) {
			return;
		}
		_msgView.bringToFront();
		_msgView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏消息页
	 */
	protected void hideMsgView() {
		View _msgView = getMsgView();
		_msgView.setVisibility(View.GONE);
	}

    // 开启动画
    protected void startLoading(View loadingV, View rootV) {
        // 控制loadingV显示
        loadingV.setVisibility(View.VISIBLE);
        // bringToFront puts the overlay above the content view in the FrameLayout.
        loadingV.bringToFront();

        // 设置动画
        animStart(loadingV, true);
    }

    // 停止动画
    protected void stopLoading(View loadingV, View rootV) {
        // 控制loadingV隐藏
        loadingV.setVisibility(View.GONE);

        // 取消动画
        animStart(loadingV, false);
    }

    /**
     * Work is posted to the image view so the background is read on the UI thread. Backgrounds
     * that are not AnimationDrawable are left alone, and start or stop runs only when the running
     * state differs.
     */
    private void animStart(View loadingV, final boolean isShow) {
        final ImageView _imgV_loading = (ImageView) loadingV
                .findViewById(R.id.imgV_loading);
		_imgV_loading.post(() -> {
			Drawable _background = _imgV_loading.getBackground();
			if(!(_background instanceof AnimationDrawable)){
				//如果背景不是 列表动画，直接返回。
				return;
			}
			AnimationDrawable anim = (AnimationDrawable) _background;
			if (isShow) {
				if (!anim.isRunning()) {
					anim.start();
				}
			} else {
				if (anim.isRunning()) {
					anim.stop();
				}
			}
		});
    }

    /**
	 * 消息页
	 */
	private View getMsgView() {
		// A ViewStub leaves the hierarchy after inflate, so the result must be cached; a second
		// lookup by the stub id would not find it.
		if (msgView == null) {
			ViewStub viewtub = (ViewStub) baseView.findViewById(R.id.msg_layout);
			msgView = viewtub.inflate();
		}

		return msgView;
	}

    /**
     * 隐藏进度对话框
     *
     * @param rootView
     */
    private void hideProgressView(FrameLayout rootView, View progressView) {

        stopLoading(progressView, rootView);

    }

    /**
     * 显示进度对话框
     *
     * @param rootView
     */
    private void showProgressView(FrameLayout rootView, View progressView) {

        startLoading(progressView, rootView);
    }

    /**
     * Each public overload returns early on a null root and funnels into the three-argument
     * version.
     */
    public void showProgressView(FrameLayout rootView) {
        if (rootView == null) {
            return;
        }
        showProgressView(rootView, null, 0);
    }

    public void showProgressView(FrameLayout rootView, String strLoading) {
        if (rootView == null) {
            return;
        }
        showProgressView(rootView, strLoading, 0);
    }

    public void showProgressView(FrameLayout rootView, int resourceId) {
        if (rootView == null) {
            return;
        }

        showProgressView(rootView, null, resourceId);
    }

    public void showProgressView() {
        showProgressView(baseView, null, 0);
    }

	public void showProgressView(String strLoading, int resourceId)
	{
		showProgressView(baseView, strLoading, resourceId);
	}

    public void showProgressView(String strLoading) {
        showProgressView(baseView, strLoading);
    }

    public void showProgressView(int resourceId) {
        showProgressView(baseView, null, resourceId);
    }

    /**
     * An overlay found by id progressView is reused; otherwise a layout is inflated for the
     * current edition. Reuse only works if that layout carries the id progressView, or each call
     * adds another overlay.
     */
    public void showProgressView(FrameLayout rootView, String strLoading,
                                   int resourceId) {
        if (rootView == null) {
            return;
        }

        View progressView = rootView.findViewById(R.id.progressView);
        if (progressView == null) {
            // 初始化
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            if (SystemService.getInstance().isChinaEdition()) {
                progressView = inflater.inflate(R.layout.program_progress, null);
            } else if (SystemService.getInstance().isCambodiaEdition()) {
                progressView = inflater.inflate(R.layout.program_progress_km, null);
            } else {
                progressView = inflater.inflate(R.layout.program_progress_en, null);
            }
            // Inserts just below the topmost child. With 3 children the index is 2; with none it
            // is 0. startLoading then brings the overlay to the front anyway.
            int index = rootView.getChildCount();
            if (index != 0) {
                index = index - 1;
            }
            rootView.addView(progressView, index);
        }
        ImageView imgView_loading = (ImageView) progressView
                .findViewById(R.id.imgV_loading);
        TextView fragVLoading = (TextView) progressView
                .findViewById(R.id.txtV_loading);

        String text = strLoading;
        // Empty text or resourceId 0 keeps what the overlay showed last, so a label set by an
        // earlier call persists.
        if (StringUtils.isNotEmpty(text)) {
            fragVLoading.setText(text);
        }
        if (resourceId != 0) {
            imgView_loading.setImageResource(resourceId);
        }

        showProgressView(rootView, progressView);
    }

    public void hideProgressView(FrameLayout rootView) {
        if (rootView == null) {
            return;
        }

        // Does nothing when no progress overlay was ever added to this root.
        View progressView = rootView.findViewById(R.id.progressView);
        if (progressView != null) {
            hideProgressView(rootView, progressView);
        }
    }

    public void hideProgressView() {
        hideProgressView(baseView);
    }

    /**
     * 显示空页面
     *
     * @param rootView
     */
    private void showEmptyView(FrameLayout rootView, int type, String content) {
        // Inflates no_results as R.id.empty if absent, using the same insertion rule as the
        // progress overlay, then shows txt_noResults_task with the given content.
        View emptyView = rootView.findViewById(R.id.empty);
        int screenHeight = DeviceInfoUtil.getScreenHeight(mWcsApplication);
        int[] location = new int[2];
        TextView txtNo = null;
        if (emptyView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            emptyView = inflater.inflate(R.layout.no_results, null);
            txtNo = (TextView) emptyView.findViewById(R.id.txt_noResults_task);
            int index = rootView.getChildCount();
            if (index != 0) {
                index = index - 1;
            }
            rootView.addView(emptyView, index);
        }
        emptyView.getLocationOnScreen(location);
        // A height of 0 means the view has not been laid out yet. It is then sized from its top
        // edge to the screen bottom; for example, a 1920 screen height with its top at 300 gives
        // 1620.
        if (emptyView.getHeight() == 0) {
            int height = screenHeight - location[1];
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
        // Looked up again because txtNo was only assigned when the view was newly inflated.
        txtNo = (TextView) getView(emptyView, R.id.txt_noResults_task);
        txtNo.setVisibility(View.VISIBLE);
        if (txtNo != null) {
            txtNo.setText(content);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
    }


	/**
	 * 显示空页面
	 * 
	 * @param rootView
	 * @param type
	 *            空页面类型，1~6
	 */
	private void showEmptyView(FrameLayout rootView, int type) {
		// Same creation and sizing as the content overload; the type then chooses which text views
		// are shown.
		View emptyView = rootView.findViewById(R.id.empty);
        int screenHeight = DeviceInfoUtil.getScreenHeight(mWcsApplication);
        int[] location = new int[2];
		if (emptyView == null) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			emptyView = inflater.inflate(R.layout.no_results, null);
			TextView txtNo = (TextView) emptyView.findViewById(R.id.txt_noResults_msg);
			int index = rootView.getChildCount();
			if (index != 0) {
				index = index - 1;
			}
			rootView.addView(emptyView, index);
		}
        emptyView.getLocationOnScreen(location);
        if (emptyView.getHeight() == 0) {
            int height;
            height = screenHeight - location[1];
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
		
		// Types 5 and 6 only show their own text and hide nothing, so texts made visible by
		// earlier calls stay visible. Unmatched types change no text but still show the view.
		switch (type) {
		case 2:
			// 任务列表
			getView(emptyView, R.id.txt_noResults_task).setVisibility(View.VISIBLE);
			getView(emptyView, R.id.txt_noResults_msg).setVisibility(View.GONE);
			break;
		// Type 1 shows the message text in place of the task text.
		case 1:
			getView(emptyView, R.id.txt_noResults_task).setVisibility(View.GONE);
			getView(emptyView, R.id.txt_noResults_msg).setVisibility(View.VISIBLE);
			break;
		case 3:
			// 账单
			getView(emptyView, R.id.txt_noResults_task).setVisibility(View.GONE);
			getView(emptyView, R.id.txt_noResults_bill).setVisibility(View.VISIBLE);
			break;
		case 4:
			// 我的推荐
			getView(emptyView, R.id.txt_noResults_task).setVisibility(View.VISIBLE);
			TextView txtNo = (TextView) getView(emptyView, R.id.txt_noResults_task);
			txtNo.setText(ResourceReader.readString(mActivity, R.string.tv_noRecommend));
			txtNo.setVisibility(View.VISIBLE);

			getView(emptyView, R.id.txt_noResults_bill).setVisibility(View.GONE);
			break;
		case 5:
			// 优惠券
			getView(emptyView, R.id.txt_noResults_coupons).setVisibility(View.VISIBLE);
			break;
		case 6:
			// 任务分组
			getView(emptyView, R.id.txt_noResults_taskGroup).setVisibility(View.VISIBLE);
			break;
            }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
		
	}

	/**
	 * 隐藏空页面
	 * 
	 * @param rootView
	 */
	private void hideEmptyView(FrameLayout rootView) {
		// Hides only the R.id.empty view that showEmptyView adds, not the stub-based emptyView.
		View emptyView = rootView.findViewById(R.id.empty);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示空页面
	 * 
	 * @param rootView
	 * @param array
	 * @param type
	 *            空页面类型
	 * @param content
	 */
	public void setEmptyViewVisible(FrameLayout rootView, ArrayList<JsonObject> array, int type, String content) {
		// array must not be null. A non-empty list hides the view; an empty one shows it with
		// content if given, otherwise with the type-based text.
		int size = array.size();
		if (size > 0) {
			hideEmptyView(rootView);
		} else {
            if (StringUtils.isEmpty(content)) {
                showEmptyView(rootView, type);
            } else {
                showEmptyView(rootView, type, content);
            }
		}
	}

	/**
	 * Same as the four-argument version without custom text.
	 */
	public void setEmptyViewVisible(FrameLayout rootView, ArrayList<JsonObject> array, int type) {
		int size = array.size();
		if (size > 0) {
			hideEmptyView(rootView);
		} else {
			showEmptyView(rootView, type);
		}
	}

    /**
     * The short overloads default to baseView and type 2, the task-list text.
     */
    public void setEmptyViewVisible(ArrayList<JsonObject> array) {
        setEmptyViewVisible(this.baseView, array, 2, "");
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> array, String content) {
        setEmptyViewVisible(this.baseView, array, 2, content);
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> array, int type, String content) {
        setEmptyViewVisible(this.baseView, array, type, content);
    }

    public void setEmptyViewVisible(ArrayList<JsonObject> array, int type) {
        setEmptyViewVisible(this.baseView, array, type, "");
    }

    public void setEmptyViewVisible(FrameLayout rootView, ArrayList<JsonObject> array) {
        setEmptyViewVisible(rootView, array, 2, "");
    }

    public void setEmptyViewVisible(FrameLayout rootView, ArrayList<JsonObject> array, String content) {
        setEmptyViewVisible(rootView, array, 2, content);
    }

    public void hideEmptyView() {
        hideEmptyView(this.baseView);
    }

    /**
     * 获取无网络标识显示界面
     */
    private View getNoNetView() {
        // Reads isDisplayedNoNetLayoutAtTop on every call; both views are created lazily, so
        // either may already exist.
        View noNetView = null;

        // 如果手动设置了标识在顶部显示，则取顶部显示布局;否则取中间布局
        if (isDisplayedNoNetLayoutAtTop) {
            noNetView = getTopNoNetView();
        } else {
            noNetView = getCenterNoNetView();
        }

        return noNetView;
    }

    /**
     * 获取顶部无网络标识视图
     */
    private View getTopNoNetView() {
        // Inflated once from the top_no_net_layout stub; tapping it opens system settings.
        if (this.topNoNetView == null) {
            ViewStub viewtub = (ViewStub) baseView
                    .findViewById(R.id.top_no_net_layout);
            topNoNetView = viewtub.inflate();
            topNoNetView.setOnClickListener(go2WirelessSettingsViewClickListener);
        }
        return topNoNetView;
    }

    /**
     * 获取中间无网络标识视图
     */
    private View getCenterNoNetView() {
        // The centered view lives inside the empty layout stub; only its local_watch child opens
        // settings.
        if (this.centerNoNetView == null) {
            View emptyView = getEmptyView();
            centerNoNetView = emptyView.findViewById(R.id.no_net);
            getView(centerNoNetView, R.id.local_watch).setOnClickListener(go2WirelessSettingsViewClickListener);
        }
        return centerNoNetView;
    }

	/**
	 * 隐藏无网络标识
	 */
	protected void hideNoNetView() {
        // getNoNetView runs first, so the chosen view is inflated even when needDetectedNetwork is
        // false.
        View noNetView = getNoNetView();
        if (needDetectedNetwork) {
            noNetView.setVisibility(View.GONE);
        }
	}

	/**
	 * 显示无网络标识
	 */
	protected void showNoNetView() {
        // When network detection is turned off, showing actually hides the view.
        View noNetView = getNoNetView();
        if (!needDetectedNetwork) {
            noNetView.setVisibility(View.GONE);
        } else {
            noNetView.bringToFront();
            noNetView.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Found inside the stub-based emptyView, which getEmptyView inflates on demand.
	 */
	private View getNoResultsView() {
		if (this.noResultsView == null) {
			View emptyView = getEmptyView();
			noResultsView = emptyView.findViewById(R.id.no_results);
		}
		return noResultsView;
	}

	/**
	 * 销毁“空数据”标识
	 */
	protected void hideResultsView() {
		View noResultsView = getNoResultsView();
		// isShown is also false when an ancestor is hidden, so in that case this returns without
		// changing visibility.
		if (!noResultsView.isShown()) {
			return;
		}
		noResultsView.setVisibility(View.GONE);
	}

	/**
	 * 创建“空数据”标识
	 */
	protected void showResultsView() {
		View noResultsView = getNoResultsView();
		// If an ancestor is hidden, isShown is false and the view is set visible, but it appears
		// only once the ancestor does.
		if (noResultsView.isShown()) {
			return;
		}
		noResultsView.bringToFront();
		noResultsView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示整个mContentView
	 */
	protected void showContentView() {
		// No-op when no content view was added or it is already on screen.
		if (mContentView == null || mContentView.isShown()) {
			return;
		}
		mContentView.setVisibility(View.VISIBLE);
		mContentView.bringToFront();
	}

	/**
	 * 隐藏整个mContentView
	 */
	protected void hideContentView() {
		if (mContentView == null || !mContentView.isShown()) {
			return;
		}
		mContentView.setVisibility(View.GONE);
	}

	/**
	 * Inflated once from the empty_layout stub and cached; this is separate from the no_results
	 * view added by showEmptyView.
	 */
	private View getEmptyView() {
		if (emptyView == null) {
			ViewStub viewtub = (ViewStub) baseView.findViewById(R.id.empty_layout);
            emptyView = viewtub.inflate();
		}
		return emptyView;
	}

    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        try {
            return (E) mActivity.findViewById(id);
        } catch (ClassCastException ex) {
            ReportErrorUtil.reportError(mActivity, ex);
            throw ex;
        }
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(View parentView, int id) {
        try {
            return (E) parentView.findViewById(id);
        } catch (ClassCastException ex) {
            ReportErrorUtil.reportError(mActivity, ex);
            throw ex;
        }
    }


    /**
     * Opens general settings on API levels above HONEYCOMB_MR2 and wireless settings otherwise.
     */
    private View.OnClickListener go2WirelessSettingsViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } else {
                mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }
    };

    // 重试
    private View.OnClickListener retryLoadViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
	 * 将非基布局内的view 添加到基布局内
	 */
	public View addContentViewToBaseView(View contentView) {
		// The content is inserted at index 0, so overlays already in baseView stay above it. A
		// second call adds another view, and mContentView then points to the newest one.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		baseView.addView(contentView, 0, params);
		mContentView = contentView;
		return baseView;
	}

	public View addContentViewToBaseView(int layoutResID) {
		// Inflated without a parent; addContentViewToBaseView supplies MATCH_PARENT layout params.
		View contentView = LayoutInflater.from(mActivity).inflate(layoutResID, null);
		return addContentViewToBaseView(contentView);
	}

	public String getHttpUrl(boolean isModified, int resourceId) {
		return UrlUtil.getHttpUrl(isModified, resourceId);
	}

	public String getHttpUrl(boolean isModified, String url) {
		return UrlUtil.getHttpUrl(isModified, url);
	}

	public BaseApplication getWcsApplication() {
		return mWcsApplication;
	}

	@Override
	public boolean getBooleanExtra(String key, boolean defaultValue) {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			return defaultValue;
		} else {
			Boolean value;
			try {
				value = (Boolean) mBundle.get(key);
			} catch (java.lang.ClassCastException ex) {
				if ("true".equals(mBundle.get(key).toString())) {
					value = true;
				} else {
					value = false;
				}
			}
			if (value == null) {
				return defaultValue;
			} else {
				return value;
			}
		}
	}

	@Override
	public int getIntegerExtra(String key, int defaultValue) {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			return defaultValue;
		} else {
			Integer value;
			try {
				value = (Integer) mBundle.get(key);
			} catch (java.lang.ClassCastException ex) {
				value = Integer.parseInt(mBundle.get(key).toString());
			}
			if (value == null) {
				return defaultValue;
			} else {
				return value;
			}
		}
	}

	@Override
	public long getLongExtra(String key, long defaultValue) {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			return defaultValue;
		} else {
			Long value;
			try {
				value = (Long) mBundle.get(key);
			} catch (java.lang.ClassCastException ex) {
				value = Long.parseLong(mBundle.get(key).toString());
			}
			if (value == null) {
				return defaultValue;
			} else {
				return value;
			}
		}
	}

	@Override
	public String getStringExtra(String key, String defaultValue) {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			return defaultValue;
		} else {
			String value;
			value = mBundle.getString(key);
			if (value == null) {
				return defaultValue;
			} else {
				return value;
			}
		}
	}

	@Override
	public double getDoubleExtra(String key, double defaultValue) {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			return defaultValue;
		} else {
			Double value;
			try {
				value = (Double) mBundle.get(key);
			} catch (java.lang.ClassCastException ex) {
				value = Double.parseDouble(mBundle.get(key).toString());
			}
			if (value == null) {
				return defaultValue;
			} else {
				return value;
			}
		}
	}

	@Override
	public float getFloatExtra(String key, float defaultValue) {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			return defaultValue;
		} else {
			Float value;
			try {
				value = (Float) mBundle.get(key);
			} catch (java.lang.ClassCastException ex) {
				value = Float.parseFloat(mBundle.get(key).toString());
			}
			if (value == null) {
				return defaultValue;
			} else {
				return value;
			}
		}
	}

	/**
	 * 设置是否在顶部无网络显示默认的无网络图标和提示
	 * 
	 * @param isDisplayedNoNetLayoutAtTop
	 */
	public void setDisplayedNoNetLayoutAtTop(boolean isDisplayedNoNetLayoutAtTop) {
		this.isDisplayedNoNetLayoutAtTop = isDisplayedNoNetLayoutAtTop;
	}

	private String getPageName() {
		String pageName = "";
		if (mActivity != null) {
			// Removes every "Activity" and lowercases the first letter; for example,
			// "TaskActivity" gives "task" and "ProjectActivity" gives "project".
			pageName = StringUtils.uncapitalize(mActivity.getClass().getSimpleName().replace("Activity", ""));
		}
		return pageName;
	}

    /**
     * 包装drawable并设置着色
     *
     * @param drawable
     * @param tint
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        // Callers must use the returned wrapper, because the tint is applied to it rather than to
        // the drawable passed in.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, tint);
        return wrappedDrawable;
    }

    /**
     * 根据配置设置自定义导航栏（标题、左侧按钮、右侧按钮）
     */
    public void configActionBar(JsonObject object) {
        // The bar view is created on the calling thread; attaching, titling and adding buttons run
        // on the UI thread. Any left button turns off the home-as-up arrow.
        CustomActionBarView actionBarView = new CustomActionBarView(this);
        ActionBar actionBar = getSupportActionBar();
        runOnUiThread(() -> {
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            String title = JsonUtils.jsonElementToString(object.get("title"));
            if (StringUtils.isNotEmpty(title)) {
                actionBarView.setTitle(title);
            }
            JsonArray leftButtons = JsonUtils.jsonElementToArray(object.get("leftButtons"));
            int size = leftButtons.size();
            if (size > 0) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            for (int i = 0; i < size; i++) {
                JsonObject button = JsonUtils.jsonElementToJsonObject(leftButtons.get(i));
                actionBarView.addLeftAction(new MenuAction(button));
            }
            JsonArray rightButtons = JsonUtils.jsonElementToArray(object.get("rightButtons"));
            // Right buttons are added from last to first; for example, [A, B, C] is added as C, B,
            // A.
            for (int i = rightButtons.size() - 1; i >= 0; i--) {
                JsonObject button = JsonUtils.jsonElementToJsonObject(rightButtons.get(i));
                actionBarView.addRightAction(new MenuAction(button));
            }
        });
    }

    private class MenuAction implements CustomActionBarView.Action {
        private String mTitle;
        private String mImage;
        private int mTag;
        private JsonArray mDropdown;

        /**
         * Fields come from one button's JSON: title, image, integer tag and an optional dropdown
         * array.
         */
        public MenuAction(JsonObject object) {
            this.mTitle = JsonUtils.jsonElementToString(object.get("title"));
            this.mImage = JsonUtils.jsonElementToString(object.get("image"));
            this.mTag = JsonUtils.jsonElementToInteger(object.get("tag"));
            this.mDropdown = JsonUtils.jsonElementToArray(object.get("dropdown"));
        }

        @Override
        public String getDrawable() {
            return mImage;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        /**
         * With a non-empty dropdown, a popup lists its entries and a click fires that entry's tag.
         * Otherwise the button's own tag is fired directly.
         */
        @Override
        public void performAction(View view) {
            if (mDropdown != null && mDropdown.size() > 0) {
                DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(view.getContext(), view);

                int size = mDropdown.size();
                for (int i = 0; i < size; i++) {
                    JsonObject object = JsonUtils.jsonElementToJsonObject(mDropdown.get(i));
                    WcsDroppyMenuCustomItem item = new WcsDroppyMenuCustomItem(object);
                    droppyBuilder.addMenuItem(item);
                }

                // i indexes mDropdown in the same order the items were added, so it picks the
                // matching entry's tag.
                droppyBuilder.setOnClick((clickedView, i) -> {
                    JsonObject object = JsonUtils.jsonElementToJsonObject(mDropdown.get(i));
                    int tag = JsonUtils.jsonElementToInteger(object.get("tag"));
                    fireDocumentEvent("NavbarButtonPressed", tag);
                });
                DroppyMenuPopup droppyMenu = droppyBuilder.build();
                droppyMenu.show();
            } else {
                fireDocumentEvent("NavbarButtonPressed", mTag);
            }
        }
    }

    private class WcsDroppyMenuCustomItem extends DroppyMenuCustomItem {
        private String mTitle;
        private String mImage;
        private int mTag;
        private JsonArray mDropdown;

        public WcsDroppyMenuCustomItem(JsonObject object) {
            super(R.layout.droppy_mune_item);
            this.isClickable = true;
            this.mTitle = JsonUtils.jsonElementToString(object.get("title"));
            this.mImage = JsonUtils.jsonElementToString(object.get("image"));
            this.mTag = JsonUtils.jsonElementToInteger(object.get("tag"));
            this.mDropdown = JsonUtils.jsonElementToArray(object.get("dropdown"));
        }

        @Override
        public View render(Context context) {
            // The inflated view is reused on later renders; only its contents are refreshed.
            if (this.renderedView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                this.renderedView = inflater.inflate(this.customViewResourceId, null);
            }

            final TextView titleTextView = (TextView) this.renderedView.findViewById(R.id.title);
            final ImageView iconImageView = (ImageView) this.renderedView.findViewById(R.id.icon_imageview);
            IconTextView iconTextView = (IconTextView) this.renderedView.findViewById(R.id.icon_textview);
            titleTextView.setText(mTitle);
            // http and https images load asynchronously and are tinted with droppy_mune_icon_color
            // when they arrive.
            if (URLUtil.isHttpsUrl(this.mImage) || URLUtil.isHttpUrl(this.mImage)) {
                iconImageView.setVisibility(View.VISIBLE);
                iconTextView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(this.mImage, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        BitmapDrawable drawable = new BitmapDrawable(BaseWebViewActivity.this.getResources(), loadedImage);
                        iconImageView.setImageDrawable(tintDrawable(drawable, ColorStateList.valueOf(BaseWebViewActivity.this.getResources().getColor(R.color.droppy_mune_icon_color))));
                    }
                });
            } else if (this.mImage.startsWith("wcs")) {
                iconImageView.setVisibility(View.VISIBLE);
                iconTextView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                try {
                    Resources resources = BaseWebViewActivity.this.getResources();
                    int iconResID = ResourceUtil.getDrawableId(BaseWebViewActivity.this, "ic_" + this.mImage.replace("-", "_"));
                    Drawable drawable = ResourcesCompat.getDrawable(resources, iconResID, null);
                    iconImageView.setImageDrawable(tintDrawable(drawable, ColorStateList.valueOf(BaseWebViewActivity.this.getResources().getColor(R.color.droppy_mune_icon_color))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other name is shown as an icon-font token in braces; for example, "fa-star"
                // becomes "{fa-star}".
                iconImageView.setVisibility(View.GONE);
                iconTextView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                iconTextView.setText("{" + this.mImage + "}");
            }
            return this.renderedView;
        }
    }

    protected void showProgressDialog() {
        // Each call builds and shows a new spinner dialog and stores it in mpDialog. It closes
        // with back but not with a touch outside.
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(getResources().getString(R.string.load_city));
        mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.show();
    }

    protected void dismissDialog() {
        try {
            // Dismisses only while the activity is not finishing, and any exception from dismiss
            // is printed.
            if (mActivity != null && !mActivity.isFinishing()) {
                if (mpDialog != null) {
                    mpDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
