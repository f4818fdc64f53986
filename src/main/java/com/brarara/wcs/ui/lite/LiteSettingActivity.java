/*
 * Settings screen that shows the external cache size and the app's version name, clears the cache,
 * and checks for and downloads offline Kayle data through MundoService. On creation it binds
 * views, measures the cache and starts an asynchronous version check. That check's result fills
 * jsonObject and isShow, and tapping the data row later reads both to build an action sheet. Sheet
 * item 1 calls downloadKayle and item 2 calls redownloadKayleFile, each with a PublishSubject that
 * reports "done/total" strings to drive the progress bar on the main thread. Cache clearing runs
 * on a pool thread and then refreshes the shown size on the UI thread.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.ui.widget.UpdateProgress;
import com.brarara.wcs.util.ThreadPoolUtil;
import com.brarara.wcs.util.WcsUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class LiteSettingActivity extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.txtV_setting_clear_cache)
    TextView txtVClearCache;
    @BindView(R.id.txtV_cacheSize)
    TextView txtVCacheSize;
    @BindView(R.id.layout_setting_check_data)
    RelativeLayout layoutCheckData;
    @BindView(R.id.txtV_tip_version)
    TextView txtVTipVersion;
    @BindView(R.id.txtV_newData)
    TextView txtVNewData;
    @BindView(R.id.txtV_version_progress)
    TextView txtVersionProgress;
    @BindView(R.id.pgsBar)
    UpdateProgress pgsBar;
    /**
     * Set from the package lookup in onCreateHandledException; stays null if that lookup throws.
     */
    private PackageInfo packageInfo = null;
    /**
     * Last payload from the version check, kept whether or not newer data was found. It is null
     * until that check succeeds and is passed as is to both download calls.
     */
    private JsonObject jsonObject;
    /**
     * Chooses the sheet items: true offers upload and redownload, false offers only redownload. It
     * starts true, so both items appear before the check answers, and it is cleared when a
     * progress update or a download result arrives.
     */
    boolean isShow = true;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(com.brarara.wcs.R.layout.activity_lite_setting);
        ButterKnife.bind(this);
        // With no external cache directory the size reads as a formatted zero. If the directory is
        // returned but does not exist, the text keeps its layout value.
        if (getExternalCacheDir() == null) {
            txtVCacheSize.setText(android.text.format.Formatter.formatFileSize(this, 0));
        } else {
            if (getExternalCacheDir().exists()) {
                txtVCacheSize.setText(android.text.format.Formatter.formatFileSize(this, FileUtils.sizeOfDirectory(getExternalCacheDir())));
            }
        }
        // A failed lookup of this app's own package is only logged, and the version text stays
        // unset.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.packageInfo = packageInfo;
            if (packageInfo != null) {
                txtVTipVersion.setText(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Starts the asynchronous check before the listeners are set. A tap that comes before it
        // answers sees jsonObject as null and isShow at its default.
        checkKayleIsNewVersionValid();
        txtVClearCache.setOnClickListener(this);
        layoutCheckData.setOnClickListener(this);
        // The progress views stay hidden but keep their layout space until a sheet item starts a
        // download.
        pgsBar.setVisibility(View.INVISIBLE);
        txtVersionProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtV_setting_clear_cache:
                clearCache();
                break;
            case R.id.layout_setting_check_data:
                // On a mobile data connection the user confirms before the sheet opens. When
                // isConnectedMobile returns false, the sheet opens directly.
                if (Connectivity.isConnectedMobile(this)) {
                    showSubmitConfirmDialog();
                } else {
                    showActionSheetDialog();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Fetches the offline JSON for the Kayle V2 URL, subscribing on an io thread and delivering on
     * the main thread, so success can touch views directly.
     */
    public void checkKayleIsNewVersionValid() {
        MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((error) -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject json) {
                        // checkKayleVersion decides whether the fetched data counts as new. Either
                        // way the JSON is kept for a later download, and only the badge visibility
                        // and isShow differ between the branches.
                        if (MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), json, LiteSettingActivity.this)) {
                            txtVNewData.setVisibility(View.VISIBLE);
                            jsonObject = json;
                            isShow = true;
                        } else {
                            txtVNewData.setVisibility(View.GONE);
                            jsonObject = json;
                            isShow = false;
                        }

                    }

                });
    }

    /**
     * show check Confirm Dialog
     */
    public void showSubmitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(com.brarara.wcs.R.string.msg_apply_hint));
        builder.setCancelable(true);

        // The button set through setPositiveButton carries the cancel text and just closes the
        // dialog. The one set through setNegativeButton carries the ok text and continues to the
        // action sheet.
        builder.setPositiveButton(getResources().getString(com.brarara.wcs.R.string.menu_cancle),
                (dialog, i) -> {
                    dialog.cancel();

                });
        builder.setNegativeButton(getResources().getString(com.brarara.wcs.R.string.ok),
                (dialog, i) -> {
                    showActionSheetDialog();
                });

        builder.setMessage(getResources().getString(com.brarara.wcs.R.string.setting_check_kayle));
        builder.show();
    }

    public void showActionSheetDialog() {
        IosDialog iosDialog = new IosDialog(this);
        ArrayList<SheetItem> sheetItemList = new ArrayList<>();
        sheetItemList.clear();
        // The ids 1 and 2 given to each SheetItem match the cases of the callback switch below, so
        // an item's id, not its place in the list, picks the branch.
        if (isShow) {
            sheetItemList.add(new SheetItem(getResources().getString(com.brarara.wcs.R.string.setting_upload), 1));
            sheetItemList.add(new SheetItem(getResources().getString(com.brarara.wcs.R.string.setting_redownload), 2));
        } else {
            sheetItemList.add(new SheetItem(getResources().getString(com.brarara.wcs.R.string.setting_redownload), 2));
        }
        iosDialog.setSheetItems(sheetItemList, (which)->{
                    switch (which) {
                        // Item 1 hides the new-data badge, shows the progress views and runs
                        // downloadKayle.
                        case 1:
                            txtVNewData.setVisibility(View.GONE);
                            pgsBar.setVisibility(View.VISIBLE);
                            txtVersionProgress.setVisibility(View.VISIBLE);
                            // A PublishSubject does not replay, so it is subscribed before
                            // downloadKayle receives it and no early progress string is lost.
                            // distinct drops any string already seen, so each "done/total" value
                            // updates the views once.
                            PublishSubject<String> progress = PublishSubject.create();
                            progress.distinct().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError((error) -> {

                                    }).subscribe(new Observer<String>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String precent) {
                                    pgsBar.setVisibility(View.VISIBLE);
                                    txtVersionProgress.setVisibility(View.VISIBLE);
                                    txtVersionProgress.setText(getResources().getString(com.brarara.wcs.R.string.setting_progress) + precent);
                                    // Each string has the form "done/total". For "3/10" the label
                                    // shows the progress prefix followed by "3/10", the bar max
                                    // becomes 10 and its progress 3.
                                    int maxprogress = (Integer.parseInt(precent.split("/")[0]));
                                    int current = (Integer.parseInt(precent.split("/")[1]));
                                    pgsBar.setMax(current);
                                    pgsBar.setProgress(maxprogress);
                                    isShow = false;
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {


                                }
                            });
                            MundoService.getInstance().downloadKayle(WcsUtil.getKayleV2Url()
                                    , jsonObject, progress, () -> false)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError((error) -> {

                                    }).subscribe(new Observer<String>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                // A result means the download ended. The progress views are
                                // hidden, the label is emptied and the bar max is reset to 0.
                                @Override
                                public void onNext(String s) {
                                    pgsBar.setVisibility(View.INVISIBLE);
                                    txtVersionProgress.setVisibility(View.INVISIBLE);
                                    txtVersionProgress.setText("");
                                    pgsBar.setMax(0);
                                    isShow = false;
                                }

                                // On failure the views hide as on success, but the bar max and
                                // isShow keep their values, and the error's toString is shown in a
                                // toast.
                                @Override
                                public void onError(Throwable e) {
                                    pgsBar.setVisibility(View.INVISIBLE);
                                    txtVersionProgress.setVisibility(View.INVISIBLE);
                                    txtVersionProgress.setText("");
                                    Toast.makeText(LiteSettingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                            break;
                        // Item 2 follows the same steps as item 1 with its own subject and
                        // observers, but calls redownloadKayleFile.
                        case 2:
                            txtVNewData.setVisibility(View.GONE);
                            pgsBar.setVisibility(View.VISIBLE);
                            txtVersionProgress.setVisibility(View.VISIBLE);
                            // Subscribed before being handed to redownloadKayleFile, for the same
                            // reason as the item 1 subject.
                            PublishSubject<String> Progress = PublishSubject.create();
                            Progress.distinct().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError((error) -> {

                                    }).subscribe(new Observer<String>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String precent) {
                                    pgsBar.setVisibility(View.VISIBLE);
                                    txtVersionProgress.setVisibility(View.VISIBLE);
                                    txtVersionProgress.setText(getResources().getString(com.brarara.wcs.R.string.setting_progress) + precent);
                                    int maxprogress = (Integer.parseInt(precent.split("/")[0]));
                                    int current = (Integer.parseInt(precent.split("/")[1]));
                                    pgsBar.setMax(current);
                                    pgsBar.setProgress(maxprogress);
                                    isShow = false;
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            MundoService.getInstance().redownloadKayleFile(WcsUtil.getKayleV2Url()
                                    , jsonObject, Progress, () -> false)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError((error) -> {
                                    }).subscribe(new Observer<String>() {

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
                                    Toast.makeText(LiteSettingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                            break;
                        default:
                            break;
                    }
                }
        );
        iosDialog.show();
    }


    /**
     * The delete through SystemService runs on a pool thread to keep disk work off the main
     * thread. The size is then measured again on the UI thread, because views may only be changed
     * there.
     */
    private void clearCache() {
        ThreadPoolUtil.execute(() -> {
            SystemService.getInstance().cleanExternalCache(LiteSettingActivity.this);
            this.runOnUiThread(() -> {
                // If the directory still exists, its remaining size is shown. Otherwise the fixed
                // "0KB" text is used instead of Formatter output. Both paths show the same finish
                // toast.
                if (getExternalCacheDir() != null && getExternalCacheDir().exists()) {
                    txtVCacheSize.setText(android.text.format.Formatter.formatFileSize(this, FileUtils.sizeOfDirectory(getExternalCacheDir())));
                    Toast.makeText(this, getResources().getString(R.string.setting_clear_cache_finish), Toast.LENGTH_SHORT).show();
                } else {
                    txtVCacheSize.setText("0KB");
                    Toast.makeText(this, getResources().getString(R.string.setting_clear_cache_finish), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
