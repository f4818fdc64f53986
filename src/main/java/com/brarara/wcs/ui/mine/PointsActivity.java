/*
 * Shows the user's point balance above a list of point records that grows on pull-up.
 * getPointDetailList sends startPos and count, appends the returned records, and updates the
 * balance and total. The pull-up listener uses startPos and totalNum to decide whether to send
 * another request. startPos is advanced before each request and rolled back on error.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PointListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class PointsActivity extends BaseWebViewActivity {
    @BindView(R.id.txtV_total)
    TextView txtVTotal;
    @BindView(R.id.lsv_point)
    PullToRefreshListView lsvPoint;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    private EasyAdapter<JsonObject> dataAdapter;
    private ArrayList<JsonObject> dataList;
    /**
     * -1 so that the first request sends startPos 0.
     */
    private int startPos = -1;
    /**
     * Record count from the last response, read by the pull-up check.
     */
    private int totalNum;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_point);
        ButterKnife.bind(this);

        dataList = new ArrayList<>();
        dataAdapter = new EasyAdapter<>(this, PointListViewHolder.class, dataList);
        lsvPoint.setAdapter(dataAdapter);

        // Shown before the first request and hidden by either the success or the error path.
        showProgressView(layoutData);
        getPointDetailList();
        lsvPoint.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(PointsActivity.this, R.string.pull_to_refresh_pullup_label));
                // With totalNum 50: after the first load startPos is 0 and 20 < 50, so it loads
                // again; once startPos reaches 2, 60 >= 50 ends the refresh with a toast.
                if ((startPos + 1) * 20 < totalNum) {
                    getPointDetailList();
                } else {
                    lsvPoint.onRefreshComplete();
                    Toast.makeText(PointsActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void getPointDetailList() {
        Map<String, Object> paraMap = new HashMap<>();
        // Pre-increment, so consecutive requests send 0, 1, 2 and so on.
        paraMap.put("startPos", ++startPos);
        paraMap.put("count", 40);
        AccountService.getInstance().getAccountPointsDetailsV2(paraMap).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
            // Rolling back startPos makes the next pull-up request the same position again; the
            // progress view and the pull indicator are ended as well.
            startPos--;
            hideProgressView(layoutData);
            lsvPoint.onRefreshComplete();
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                // Each response replaces the balance and totalNum and appends its records; a
                // missing pointDetails array adds nothing.
                totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                long totalPoint = JsonUtil.jsonElementToLong(result.get("totalPoints"));
                txtVTotal.setText(String.valueOf(totalPoint));
                JsonArray array = result.getAsJsonArray("pointDetails");
                if (array != null) {
                    int num = array.size();
                    for (int i = 0; i < num; i++) {
                        dataList.add(array.get(i).getAsJsonObject());
                    }
                }
                dataAdapter.notifyDataSetChanged();
                hideProgressView(layoutData);
                lsvPoint.onRefreshComplete();
            }
        });

    }
}
