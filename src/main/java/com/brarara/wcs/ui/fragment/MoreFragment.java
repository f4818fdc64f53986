/*
 * Runs a settings screen that shows the installed version and the size of the external cache,
 * keeps several switches in shared preferences, and starts server checks for a newer app build and
 * for newer offline Kayle data. onActivityCreated wires the views, then the two async checks fill
 * a view tag, the jsonObject field and the isShow flag, which later clicks read. onClick sends
 * each row to a preference write, a web page, another activity, cache clearing or the data action
 * sheet. The action sheet's upload and redownload paths stream "done/total" strings into the
 * progress bar. The fragment registers on EventBus in onActivityCreated and unregisters in
 * onDestroy.
 */
package com.brarara.wcs.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.NotificationsUtils;
import com.brarara.service.utils.WcsToast;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.LanguageSettingActivity;
import com.brarara.wcs.ui.ToolActivity;
import com.brarara.wcs.ui.UploadActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.ui.widget.UpdateProgress;
import com.brarara.wcs.util.ThreadPoolUtil;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Besides showing the version name, this view's tag holds the upgradeFlag from the version
	 * check; onClick reads that tag, and a null tag means no answer has arrived yet.
	 */
	@BindView(R.id.txtV_tip_version)
	TextView txtVTipVersion;//最新版本号
	@BindView(R.id.txtV_newVersion)
	TextView txtVNewVersion;//new 标记

	@BindView(R.id.txtV_newData)
	TextView txtVNewData;


	@BindView(R.id.txtV_setting_gps)
	TextView txtVGps;
	@BindView(R.id.btn_goset)
	TextView btnGoSet;
	@BindView(R.id.txtV_setting_aboutus)
	TextView txtVHelp;
	@BindView(R.id.txtV_setting_tool)
	TextView txtVTool;
	@BindView(R.id.txtV_setting_about)
	TextView txtVAbout;
	@BindView(R.id.txtV_setting_authorize)
	TextView txtVAuth;

	@BindView(R.id.txtV_setting_invite)
	TextView txtVInvite;
	@BindView(R.id.txtV_setting_language)
	TextView txtVSettingLanguage;
	@BindView(R.id.txtV_cacheSize)
	TextView txtVCacheSize;
	@BindView(R.id.txtV_tip_current_version)
	TextView txtVCurrentTipVersion;

	@BindView(R.id.txtV_setting_clear_cache)
	TextView txtVClearCache;

	@BindView(R.id.txtV_upload_answer_data)
	TextView tvUploadAnswerData;

	@BindView(R.id.textview_shownotice)
	TextView textViewShowNotice;

	@BindView(R.id.togglebtn_message)
	ToggleButton toggBtnMessage;

	@BindView(R.id.togglebtn_gps)
	ToggleButton toggBtnGps;
	@BindView(R.id.togglebtn_wifi)
	ToggleButton toggBtnWifi;

	@BindView(R.id.layout_setting_language)
	RelativeLayout layoutSettingLanguage;
	@BindView(R.id.layout_setting_check_data)
	RelativeLayout layoutCheckData;
	@BindView(R.id.layout_upload)
	RelativeLayout layoutUpload;
	@BindView(R.id.layout_setting_authorize)
	RelativeLayout layoutSettingAuthorize;
	@BindView(R.id.layout_setting_invite)
	RelativeLayout layoutSettingInvite;//邀请功能
	@BindView(R.id.layout_setting_check_new_version)
	RelativeLayout layoutCheckVersion;
	@BindView(R.id.layout_setting_current_version)
	RelativeLayout layoutCurrentVersion;

	@BindView(R.id.layout_notice_msg)
	RelativeLayout layoutNoticeMsg;
	@BindView(R.id.layout_setting_tool)
	RelativeLayout layout_setting_tool;

	@BindView(R.id.tv_newUserGuide)
	TextView tv_newUserGuide;


	@BindView(R.id.pgsBar)
	UpdateProgress pgsBar;
	@BindView(R.id.txtV_version_progress)
	TextView txtVersionProgress;

	/**
	 * These values match the upgradeFlag field returned by getLatestVersionV2 and are stored as
	 * txtVTipVersion's tag.
	 */
	public static final int VERSION_NO_NEED_UPDATE = 0;   //版本不需要更新
	public static final int VERSION_NEED_UPDATE = 1;  //版本需要更新
	public static final int VERSION_FORCE_UPDATE = 2;  //版本强制更新
	public static final int VERSION_CHECK_ERROR = 404;//检测版本是否是最新版本出错
	public static final int CLEAR_CACHE = 400;
	/**
	 * True when newer Kayle data can be uploaded. The offline check and UpDate events set it, and
	 * any progress or result clears it. showActionSheetDialog reads it to decide whether to offer
	 * the upload entry, so both entries show until the first check answers.
	 */
	boolean isShow = true;
	/**
	 * Offline Kayle JSON saved by checkKayleIsNewVersionValid and passed to downloadKayle and
	 * redownloadKayleFile; it stays null until that check succeeds.
	 */
	private JsonObject jsonObject;

	private PackageInfo packageInfo = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setListener uses the views bound in onCreateView and also sets the rows that depend on
		// the edition.
		setListener();
		try {
			// Flags 0 asks only for basic package data. If the name is not found, both version
			// labels keep their layout text.
			packageInfo = mBaseActivity.getPackageManager().getPackageInfo(
					mBaseActivity.getPackageName(), 0);
			if (packageInfo != null) {
				txtVTipVersion.setText(packageInfo.versionName);
				txtVCurrentTipVersion.setText(packageInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// getExternalCacheDir returns null when external storage is not available, and then the
		// label shows a formatted zero. If the directory exists is false, the label is left as it
		// is.
		if (getActivity().getExternalCacheDir() == null) {
			txtVCacheSize.setText(Formatter.formatFileSize(getActivity(), 0));
		} else {
			if (getActivity().getExternalCacheDir().exists()) {
				try {
					// sizeOfDirectory walks the whole tree, and any failure it throws is only
					// printed, so the label keeps its layout text.
					txtVCacheSize.setText(Formatter.formatFileSize(getActivity(), FileUtils.sizeOfDirectory(getActivity().getExternalCacheDir())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Both preferences default to true, so on first launch both toggles start checked.
		toggBtnWifi.setChecked(SharedPrefsUtils.getBooleanPreference(getActivity(), "isAutoSubmit", true));
		toggBtnMessage.setChecked(SharedPrefsUtils.getBooleanPreference(getActivity(), "isPushOn", true));
		// The progress bar and its label stay hidden until an upload or redownload begins.
		pgsBar.setVisibility(View.INVISIBLE);
		txtVersionProgress.setVisibility(View.INVISIBLE);

		//		0：不需要更新版本 1:需要更新版本 2：需要强制更新 404：检测出错
		AdminService.getInstance()
				.getLatestVersionV2(2)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(e -> {
				})
				.subscribe(new WcsSubscriber(mBaseActivity) {
					@Override
					public void success(JsonObject jsonObject) {
						// The result is kept only as the tag on txtVTipVersion. An upgradeFlag
						// outside the four known values leaves the tag as it was, null on first
						// load, so a later check-version click returns early.
						int upgradeFlag;
						int version = JsonUtil.jsonElementToInteger(jsonObject.get("version"));
						upgradeFlag = JsonUtil.jsonElementToInteger(jsonObject.get("upgradeFlag"));
						String downloadUrl = JsonUtil.jsonElementToString(jsonObject.get("downLoadUrl"));
						String upgradeDesc = JsonUtil.jsonElementToString(jsonObject.get("upgradeDesc"));
						switch (upgradeFlag) {
							case VERSION_NO_NEED_UPDATE:

								// Flag 0 hides the "new" marker.
								txtVTipVersion.setTag(VERSION_NO_NEED_UPDATE);
								txtVNewVersion.setVisibility(View.GONE);

								break;
							case VERSION_NEED_UPDATE://版本需要更新

								// Flags 1 and 2 both show the "new" marker and differ only in the
								// tag value.
								txtVTipVersion.setTag(VERSION_NEED_UPDATE);
								txtVNewVersion.setVisibility(View.VISIBLE);

								break;
							case VERSION_FORCE_UPDATE://版本强制更新

								txtVTipVersion.setTag(VERSION_FORCE_UPDATE);
								txtVNewVersion.setVisibility(View.VISIBLE);

								break;
							case VERSION_CHECK_ERROR:

								// An error flag only sets the tag; the marker keeps whatever
								// visibility it had.
								txtVTipVersion.setTag(VERSION_CHECK_ERROR);

								break;
						}

					}
				});
		// Starts the offline data check, which later fills jsonObject and isShow.
		this.checkKayleIsNewVersionValid();

		// Registration lets onEventMainThread receive UpDate posts. It is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);

		// Outside the China edition, the authorize and invite rows are hidden.
		if (!SystemService.getInstance().isChinaEdition()) {
			layoutSettingAuthorize.setVisibility(View.GONE);
			layoutSettingInvite.setVisibility(View.GONE);
		}

		// The tool row is hidden in every edition, whatever the edition checks above decided.
		layout_setting_tool.setVisibility(View.GONE);
	}

	/**
	 * greenrobot EventBus calls this method on the main thread because of its name. A true UpDate
	 * shows the new-data marker and allows the upload entry. showActionSheetDialog posts
	 * UpDate(false) itself, and that also lands here, hiding the marker and clearing isShow.
	 */
	public void onEventMainThread(UpDate event) {
		if (event.getUpdate()) {
			txtVNewData.setVisibility(View.VISIBLE);
			isShow = true;
		} else {
			txtVNewData.setVisibility(View.GONE);
			isShow = false;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops EventBus from holding this fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and ButterKnife then fills every @BindView
		// field from this view tree.
		View view = inflater.inflate(R.layout.fragment_more, null);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is checked on every resume, so coming back from the system settings page opened by
		// btn_goset updates the label. The notice row shows only while notifications are off.
		if (NotificationsUtils.isNotificationEnabled(getActivity())) {

			textViewShowNotice.setText(getActivity().getResources().getString(R.string.setting_open));//打开
			layoutNoticeMsg.setVisibility(View.GONE);
		} else {
			textViewShowNotice.setText(getActivity().getResources().getString(R.string.setting_close));//关闭
			layoutNoticeMsg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void setListener() {
		txtVGps.setOnClickListener(this);
		txtVAbout.setOnClickListener(this);
		layoutCheckVersion.setOnClickListener(this);
		layoutCheckData.setOnClickListener(this);
		txtVHelp.setOnClickListener(this);
		txtVTool.setOnClickListener(this);
		txtVClearCache.setOnClickListener(this);
		toggBtnWifi.setOnClickListener(this);
		toggBtnMessage.setOnClickListener(this);

		txtVAuth.setOnClickListener(this);
		txtVInvite.setOnClickListener(this);
		tv_newUserGuide.setOnClickListener(this);

		tvUploadAnswerData.setOnClickListener(this);
		// The China edition hides the language row. Other editions hide the check-version row and
		// show the current-version row in its place.
		if (SystemService.getInstance().isChinaEdition()) {
			layoutSettingLanguage.setVisibility(View.GONE);
		} else {
			layoutCheckVersion.setVisibility(View.GONE);
			layoutCurrentVersion.setVisibility(View.VISIBLE);
		}

		txtVSettingLanguage.setOnClickListener(this);
		btnGoSet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.layout_setting_check_new_version:

				// While the isDownloadApk preference is true, the click only shows a toast.
				if (SharedPrefsUtils.getBooleanPreference(getActivity(), "isDownloadApk", false)) {
					Toast.makeText(mBaseActivity, getResources().getString(R.string.setting_download_new_versin), Toast.LENGTH_SHORT).show();
					return;
				}


				// A null tag means the version check has not answered yet, so the click does
				// nothing.
				if (txtVTipVersion.getTag() == null) {
					return;
				}
				int versionFlag = (Integer) txtVTipVersion.getTag();
				// 0 is VERSION_NO_NEED_UPDATE; that case and the error case each show a toast and
				// return.
				if (versionFlag == 0) {
					Toast.makeText(mBaseActivity, getResources().getString(R.string.setting_new_versin), Toast.LENGTH_SHORT).show();
					return;
				}
				if (versionFlag == VERSION_CHECK_ERROR) {
					Toast.makeText(mBaseActivity, getResources().getString(R.string.setting_check_new_versin), Toast.LENGTH_SHORT).show();
					return;
				}


				break;
			case R.id.layout_setting_check_data:

				// On a mobile connection, as Connectivity reports it, the user confirms first;
				// otherwise the action sheet opens directly.
				if (Connectivity.isConnectedMobile(mBaseActivity)) {
					showSubmitConfirmDialog();
				} else {
					showActionSheetDialog();
				}

				break;
			case R.id.togglebtn_gps:
				SharedPrefsUtils.setBooleanPreference(getActivity(), "isAutoGps", true);

				SharedPrefsUtils.setBooleanPreference(getActivity(), "isAutoGps", false);

				break;
			case R.id.togglebtn_wifi:
				// ToggleButton flips its checked state before the click listener runs, so
				// isChecked already holds the new value stored here.
				if (toggBtnWifi.isChecked()) {
					SharedPrefsUtils.setBooleanPreference(getActivity(), "isAutoSubmit", true);

				} else {
					SharedPrefsUtils.setBooleanPreference(getActivity(), "isAutoSubmit", false);
				}

				break;
			case R.id.togglebtn_message:

				// The stored isPushOn value comes from the server's answer in updatePushFlag, not
				// from the toggle's state.
				updatePushFlag();

				break;

			case R.id.txtV_setting_about://关于公司
				Params aboutCompanyParams = new Params();
				String aboutCompanyBaseUrl;
				aboutCompanyParams.put("title", getResources().getString(R.string.setting_contact_company));
				aboutCompanyBaseUrl = "https://m.service-cn.example/support/";
				aboutCompanyParams.put("url", aboutCompanyBaseUrl);
				ActivityUtility.switchTo(activity, WebActivity.class, aboutCompanyParams);
				break;
			case R.id.txtV_setting_aboutus:
				Params aboutParams = new Params();
				String aboutBaseUrl;
				aboutParams.put("title", getResources().getString(R.string.setting_about));
				// The about page depends on the edition. Outside China, the language from
				// SystemService goes into the path; for example, "en" gives the segment
				// aboutus_en.
				if (SystemService.getInstance().isChinaEdition()) {
					aboutBaseUrl = "https://m.service-cn.example/aboutus/index.html";
				} else if (SystemService.getInstance().isCambodiaEdition()) {
					aboutBaseUrl = "https://m.service-intl.example/smart_aboutus_language/aboutus_"
							+ SystemService.getInstance().getLanguage()
							+ "/index.html";
				} else {
					aboutBaseUrl = "https://m.service-intl.example/aboutus_language/aboutus_"
							+ SystemService.getInstance().getLanguage()
							+ "/index.html";
				}
				aboutParams.put("url", aboutBaseUrl);
				ActivityUtility.switchTo(activity, WebActivity.class, aboutParams);
				break;
			case R.id.tv_newUserGuide:
				Params newUserGuideParams = new Params();
				String newUserGuideBaseUrl;
				newUserGuideParams.put("title", getResources().getString(R.string.setting_newUserGuide));
				newUserGuideBaseUrl = "https://m.service-cn.example/guide/";
				newUserGuideParams.put("url", newUserGuideBaseUrl);
				ActivityUtility.switchTo(activity, WebActivity.class, newUserGuideParams);
				break;
			case R.id.txtV_setting_language:
				ActivityUtility.switchTo(activity, LanguageSettingActivity.class);
				break;
			case R.id.txtV_upload_answer_data:
				ActivityUtility.switchTo(activity, UploadActivity.class);
				break;
			case R.id.txtV_setting_tool:
				ActivityUtility.switchTo(activity, ToolActivity.class);
				break;
			case R.id.txtV_setting_invite:
				Params inviteParams = new Params();
				String inviteBaseUrl;
				inviteParams.put("title", getResources().getString(R.string.setting_invite));
				inviteBaseUrl = "https://m.service-cn.example/share/";
				inviteParams.put("url", inviteBaseUrl);
				ActivityUtility.switchTo(activity, WebActivity.class, inviteParams);
				break;
			case R.id.txtV_setting_clear_cache:
				clearCache();

				break;
			case R.id.btn_goset:
				// Uses this fragment's activity as the context for the system app-details page.
				getAppDetailSettingIntent(activity);
				break;

		}

	}

	public void showSubmitConfirmDialog() {
		// The positive button carries the cancel label and only cancels; the negative button
		// carries the ok label and opens the action sheet.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mBaseActivity);
		dialogBuilder.setTitle(getResources().getString(R.string.msg_apply_hint));
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> {
			dialog.cancel();
		});
		dialogBuilder.setNegativeButton(getResources().getString(R.string.ok), (dialog, which) -> {
			showActionSheetDialog();
		});
		dialogBuilder.setMessage(getResources().getString(R.string.setting_check_kayle));
		dialogBuilder.show();
	}

	public void showActionSheetDialog() {
		IosDialog mdialog = new IosDialog(mBaseActivity);
		// Item ids drive the switch below: 1 is upload and 2 is redownload. Only redownload is
		// offered when isShow is false.
		ArrayList<SheetItem> items = new ArrayList<SheetItem>();
		items.clear();
		//判断是否最新数据（需要是数据的最新onreceive）
		if (isShow) {
			items.add(new SheetItem(getResources().getString(R.string.setting_upload), 1));//上传
			items.add(new SheetItem(getResources().getString(R.string.setting_redownload), 2));//重新下载
		} else {
			items.add(new SheetItem(getResources().getString(R.string.setting_redownload), 2));//重新下载
		}
		mdialog.setSheetItems(items, which -> {
			switch (which) {
				//上传
				case 1:
					// The UpDate(false) post reaches every subscriber, this fragment included, so
					// the marker and isShow are cleared right away.
					EventBus.getDefault().post(new UpDate(false));
					txtVNewData.setVisibility(View.GONE);
					pgsBar.setVisibility(View.VISIBLE);
					txtVersionProgress.setVisibility(View.VISIBLE);

					Observer<String> uploadProgressObserver = new Observer<String>() {
						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onNext(String progress) {
							// getResources throws when the fragment is detached, so progress that
							// arrives after detaching is dropped.
							if (!isAdded()) return;
							pgsBar.setVisibility(View.VISIBLE);
							txtVersionProgress.setVisibility(View.VISIBLE);
							txtVersionProgress.setText(getResources().getString(R.string.setting_progress) + progress);
							// Progress comes as "done/total". For example, "3/10" sets the maximum
							// to 10 and the progress to 3, and the label shows the prefix followed
							// by "3/10".
							int wansuProgress = Integer.parseInt(progress.split("/")[0]);
							int max = Integer.parseInt(progress.split("/")[1]);
							pgsBar.setMax(max);
							pgsBar.setProgress(wansuProgress);
							isShow = false;
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					};

					// distinct() drops any progress string already seen, so each "n/m" value is
					// drawn only once. The subject is handed to downloadKayle, which emits into
					// it.
					PublishSubject<String> uploadProgressSubject = PublishSubject.create();
					uploadProgressSubject.distinct()
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doOnError(e -> {
							})
							.subscribe(uploadProgressObserver);

					// The call gets the Kayle URL, the JSON from the offline check and the
					// progress subject. Its last argument is a lambda that always returns false.
					MundoService.getInstance()
							.downloadKayle(WcsUtil.getKayleV2Url()
									, jsonObject
									, uploadProgressSubject
									, () -> false)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doOnError(e -> {
							})
							.subscribe(new Observer<String>() {
								@Override
								public void onSubscribe(Disposable d) {
								}

								@Override
								public void onNext(String s) {
									// A result resets the bar to hidden with a maximum of 0 and
									// marks the upload entry as not needed.
									pgsBar.setVisibility(View.INVISIBLE);
									txtVersionProgress.setVisibility(View.INVISIBLE);
									txtVersionProgress.setText("");
									pgsBar.setMax(0);
									isShow = false;
								}

								@Override
								public void onError(Throwable e) {
									// On error the bar is hidden and the throwable's text is shown
									// as a toast; isShow stays as the progress callbacks left it.
									pgsBar.setVisibility(View.INVISIBLE);
									txtVersionProgress.setVisibility(View.INVISIBLE);
									txtVersionProgress.setText("");
									Toast.makeText(mBaseActivity, e.toString(), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete() {
								}
							});

					break;
				//重新下载数据
				case 2:
					// Redownload follows the upload flow, but calls redownloadKayleFile with its
					// own subject and observers.
					txtVNewData.setVisibility(View.GONE);
					EventBus.getDefault().post(new UpDate(false));
					pgsBar.setVisibility(View.VISIBLE);
					txtVersionProgress.setVisibility(View.VISIBLE);

					Observer<String> downloadProgressObserver = new Observer<String>() {
						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onNext(String progress) {
							if (!isAdded()) return;
							pgsBar.setVisibility(View.VISIBLE);
							txtVersionProgress.setVisibility(View.VISIBLE);
							txtVersionProgress.setText(getResources().getString(R.string.setting_progress) + progress);
							int wansuProgress = Integer.parseInt(progress.split("/")[0]);
							int max = Integer.parseInt(progress.split("/")[1]);
							pgsBar.setMax(max);
							pgsBar.setProgress(wansuProgress);
							isShow = false;
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					};

					PublishSubject<String> downloadProgressSubject = PublishSubject.create();
					// As with upload, distinct() stops repeated progress strings from redrawing
					// the bar.
					downloadProgressSubject.distinct()
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doOnError(e -> {
							})
							.subscribe(downloadProgressObserver);

					MundoService.getInstance()
							.redownloadKayleFile(WcsUtil.getKayleV2Url()
									, jsonObject
									, downloadProgressSubject
									, () -> false)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doOnError(e -> {
							})
							.subscribe(new Observer<String>() {
								@Override
								public void onSubscribe(Disposable d) {
								}

								@Override
								public void onNext(String s) {
									pgsBar.setVisibility(View.INVISIBLE);
									txtVersionProgress.setVisibility(View.INVISIBLE);
									txtVersionProgress.setText("");
									pgsBar.setMax(0);
									isShow = false;
								}

								@Override
								public void onError(Throwable e) {
									pgsBar.setVisibility(View.INVISIBLE);
									txtVersionProgress.setVisibility(View.INVISIBLE);
									txtVersionProgress.setText("");
									Toast.makeText(mBaseActivity, e.toString(), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete() {
								}
							});
					break;
			}

		});
		mdialog.show();
	}

	public void checkKayleIsNewVersionValid() {
		// Fetches the offline JSON for the Kayle URL; checkKayleVersion then decides whether that
		// data is newer.
		MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(e -> {
				})
				.subscribe(new WcsSubscriber(getContext()) {
					@Override
					public void success(JsonObject jsonObject) {
						if (MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), jsonObject,
								mBaseActivity)) {
							txtVNewData.setVisibility(View.VISIBLE);
							// The JSON is kept in both branches, so upload and redownload always
							// get the latest fetched copy.
							MoreFragment.this.jsonObject = jsonObject;
							isShow = true;
						} else {
							txtVNewData.setVisibility(View.GONE);
							MoreFragment.this.jsonObject = jsonObject;
							isShow = false;
						}
					}
				});

	}


	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Deleting files on a pool thread keeps file I/O off the UI thread.
		ThreadPoolUtil.execute(() -> {
			SystemService.getInstance().cleanExternalCache(activity);
			// Runs on the UI thread after the background clean; a fragment detached meanwhile has no
			// activity to show the size in, so it shows nothing.
			activity.runOnUiThread(() -> {
				if (!isAdded()) return;
				// A missing directory shows the literal "0KB". Otherwise the size is measured
				// again, since the clean may leave some files behind.
				if (getActivity().getExternalCacheDir() == null || !getActivity().getExternalCacheDir().exists()) {
					txtVCacheSize.setText("0KB");
					WcsToast.showToast(mBaseActivity, getResources().getString(R.string.setting_clear_cache_finish), Toast.LENGTH_SHORT);//清理完成
				} else {
					txtVCacheSize.setText(Formatter.formatFileSize(getActivity(), FileUtils.sizeOfDirectory(getActivity().getExternalCacheDir())));
					WcsToast.showToast(mBaseActivity, getResources().getString(R.string.setting_clear_cache_finish), Toast.LENGTH_SHORT);//清理完成
				}
			});
		});
	}

	private void updatePushFlag() {
		// The activity is taken once here so the subscriber is built with the context the fragment
		// had when the request started.
		FragmentActivity activity = getActivity();
		UserService.getInstance().updateDevicePushFlagV2()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(e -> {
				})
				.subscribe(new WcsSubscriber(activity) {
					@Override
					public void success(JsonObject jsonObject) {
						// A devicePushFlag of 1 stores true; any other value, including a missing
						// field, takes the false branch.
						int pushFlag = JsonUtil.jsonElementToInteger(jsonObject.get("devicePushFlag"));
						//修改状态
						SharedPrefsUtils.setBooleanPreference(MoreFragment.this.getActivity() , "isPushOn" ,pushFlag == 1 ? true : false);
					}
				});
	}

	/**
	 * The method is static and needs only a Context. FLAG_ACTIVITY_NEW_TASK lets it start the
	 * settings screen from a context that is not an activity.
	 */
	public static void getAppDetailSettingIntent(Context context) {
		Intent intentToSetting = new Intent();
		intentToSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Gingerbread and later use the application-details action with a package URI. Froyo and
		// earlier open the legacy InstalledAppDetails component with the package name passed as an
		// extra.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			intentToSetting.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intentToSetting.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
			intentToSetting.setAction(Intent.ACTION_VIEW);
			intentToSetting.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intentToSetting.putExtra("com.android.settings.ApplicationPkgName",
					context.getPackageName());
		}

		context.startActivity(intentToSetting);
	}

	@Override
	protected void onActivityCreatedHandledException(Bundle savedInstanceState) {

	}
}
