/*
 * Scanner screen that decides what a decoded code means. onCreate reads filter extras and an
 * expected barcode. resultHandle passes each valid live scan to handleDecodeInternally, which
 * either returns a match verdict against that barcode, dispatches a URL to its page, or runs a
 * one-item keyword search. A search with hits returns the scan and filters to the caller; no hits
 * or a failed request restarts the camera preview.
 */
package com.brarara.wcs.ui.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.SearchAssignHistoryTable;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.scan.CaptureActivity;
import com.brarara.wcs.ui.widget.CustomProgress;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WcsQrCodeActivity extends CaptureActivity {

    /**
     * -1 marks an absent extra; searchTask leaves out absent sorting, tagId and projectId, and
     * searchType -1 selects the public search.
     */
    private long projectId = -1l;
    private int sortType = -1;
    private long tagId = -1;
    private int searchType = -1;

    private CustomProgress prgDlg;

    private int barcodeLength = 13;

    //扫描信息
    private String strBarCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagId = getIntent().getLongExtra("tagId", -1);
        sortType = getIntent().getIntExtra("sorting", -1);
        projectId = getIntent().getLongExtra("projectId", -1);
        searchType = getIntent().getIntExtra("searchType", -1);
        // A non-empty barCode turns this into a verification scan: the decode is compared with it
        // instead of being searched.
        strBarCode = getIntent().getStringExtra("barCode");
    }

    private void handleDecodeInternally(String rawResult) {
        // Returns RESULT_OK with isCorrect true only on an exact, case-sensitive match, e.g.
        // expected "6901234" and scanned "6901234".
        if (StringUtils.isNotEmpty(strBarCode)) {
            Intent oIntent = new Intent();
            oIntent.putExtra("scanQrCodeResult", rawResult);
            oIntent.putExtra("codeType", codeType);
            if (StringUtils.isNotEmpty(strBarCode)) {
                if (strBarCode.equals(rawResult)) {
                    oIntent.putExtra("isCorrect", true);
                } else {
                    oIntent.putExtra("isCorrect", false);
                }
            }
            setResult(Activity.RESULT_OK, oIntent);
            finish();
        } else {
            // Recognised app links and any http or https text go to the page dispatcher; this
            // screen is not finished on that path.
            if (LabaURLUtil.isWCSUrl(rawResult) || LabaURLUtil.isWeiChaiShiUrl(rawResult) ||
                    URLUtil.isHttpsUrl(rawResult) || URLUtil.isHttpUrl(rawResult)) {
                switchToNextPage(rawResult);
            } else {
                // One progress dialog is created lazily and reused for later searches.
                if (prgDlg == null) {
                    prgDlg = CustomProgress.show(WcsQrCodeActivity.this, getResources().getString(R.string.msg_qr_find), false, null);
                } else {
                    prgDlg.show();
                }
                searchTask(rawResult, tagId);
            }
        }
    }

    private void switchToNextPage(String rawResult) {
        Params params = new Params();
        if (StringUtils.isNotEmpty(rawResult)) {
            ActivityUtility.dispatcherAfterScanCode(this, rawResult, params);
        }
    }

    private void searchTask(final String rawResult, final long tagId) {
        Map map = new HashMap<String, Object>();
        // A set searchType means a search among the user's assignments, logged to its own history
        // table; otherwise it is a public search with the city and optional filters.
        if (searchType != -1) {
            SearchAssignHistoryTable.getInstance().insertSearchRecord(rawResult);
            map.put("searchType", searchType);
        } else {
            SearchHistoryTable.getInstance().insertSearchRecord(rawResult);
            map.put("cityId", (int) LocationService.getInstance().getSelectedCity().getCityId());
            if (sortType != -1) {
                map.put("sorting", sortType);
            }
            if (tagId != -1) {
                map.put("tagId", tagId);
            }
            if (-1 != projectId) {
                map.put("projectId", projectId);
            }
        }

        map.put("keyword", rawResult);
        // Location is sent as longitude then latitude, only when one is available.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            map.put("longitude", location[0]);
            map.put("latitude", location[1]);
        }
        // Page 1 of size 1 is enough, since only totalNum is read from the reply.
        map.put("page", 1);
        map.put("count", 1);
        Observable<com.brarara.service.http.Response> observable = null;
        if (searchType != -1) {
            observable = TaskService.getInstance().getMyAssignTasksV2_2(map);
        } else {
            observable = TaskService.getInstance().searchTasksByKeywordV2(map);
        }
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnError(e -> {
            // prgDlg is non-null here because handleDecodeInternally shows it before calling this
            // method.
            if (prgDlg.isShowing()) {
                prgDlg.dismiss();
            }
            restartPreviewAfterDelay(0L);
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonResult) {
                if (prgDlg.isShowing()) {
                    prgDlg.dismiss();
                }
                // Any hit returns the raw text and the current filters to the caller; zero hits
                // keep the scanner open with a toast.
                int count = JsonUtil.jsonElementToInteger(jsonResult.get("totalNum"));
                if (count > 0) {
                    Intent oIntent = new Intent();
                    oIntent.putExtra("scanQrCodeResult", rawResult);
                    oIntent.putExtra("codeType", codeType);
                    oIntent.putExtra("tagId", WcsQrCodeActivity.this.tagId);
                    oIntent.putExtra("sorting", sortType);
                    oIntent.putExtra("projectId", projectId);
                    setResult(Activity.RESULT_OK, oIntent);
                    WcsQrCodeActivity.this.finish();
                } else {
                    final Toast toast = Toast.makeText(WcsQrCodeActivity.this, getResources().getString(R.string.task_noResults), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Restarting the preview lets the user scan again without leaving the screen.
                    restartPreviewAfterDelay(0L);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (prgDlg.isShowing()) {
                    prgDlg.dismiss();
                }
                // already delivered on the main thread, which has its own looper
                final Toast toast = Toast.makeText(WcsQrCodeActivity.this, getResources().getString(R.string.net_connection_weak), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                restartPreviewAfterDelay(0L);
            }
        });
    }

    @Override
    protected void resultHandle(Result rawResult, byte[] rawBytes, int scaleFactor, int cameraRotation, boolean fromLiveScan) {
        // Decodes that are not from the live camera, or that fail validate, are dropped and the
        // preview restarts at once.
        if (fromLiveScan && validate(rawResult)) {
            handleDecodeInternally(rawResult.getText());
        } else {
            restartPreviewAfterDelay(0L);
        }
    }
}
