/*
 * Shows a paged list of reward records split into an income tab and an expenditure tab, loaded
 * from AccountService. Opening the screen clicks the tab named by the "anchor" extra, and the
 * click handler resets that tab's page counter and requests the first page. Pull-down reloads from
 * the first page, and pull-up requests the next page while the loaded count looks below totalNum.
 * Tapping a row that carries a taskId opens TaskActivity. Both tabs share one dataList and one
 * adapter; each successful response either replaces or extends that list, and a response for a tab
 * that is no longer selected is ignored.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.WageDetailViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Desc  : 赏金明细
 */
@WcsActivityAnnotation(needLogin = true)
public class RewardsHistoryActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * Each request asks for PAGE_COUNT * 2 rows, so 40 per page, and the pull-up check multiplies
     * by the same product.
     */
    private static final int PAGE_COUNT = 20;
    @BindView(R.id.btn_income)
    Button btnIncome;
    @BindView(R.id.btn_expense)
    Button btnExpense;
    @BindView(R.id.lstV_income)
    PullToRefreshListView lstVDetail;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;
    @BindDrawable(R.drawable.search_navtab_selected)
    Drawable drawableSelected;
    @BindDrawable(R.drawable.search_navtab_unselected)
    Drawable drawableUnSelected;
    /**
     * Holds -1 before any income page is loaded; getAccountRewardDetails pre-increments it, so the
     * first request sends startPos 0, and a failed request decrements it back.
     */
    private int incomePageNum = -1;// 用于获取账户激励的起始页号
    /**
     * Same counter for the expenditure tab, which is request type 1.
     */
    private int outcomePageNum = -1;// 用于获取账户激励的起始页号
    /**
     * Set from the latest successful response of either tab, and read by the pull-up check to
     * decide whether more rows remain.
     */
    private int totalNum = 0;

    private String returnMsg;
    private EasyAdapter<JsonObject> rewardDetailAdapter;
    private ArrayList<JsonObject> dataList;

    /**
     * Type of the rows now held in dataList; 0 matches neither type 1 nor 2, so the first
     * successful response resets it.
     */
    private int currentType = 0;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history_bill);
        ButterKnife.bind(this);

        // The adapter is built on this same list instance, so later clear and add calls followed
        // by notifyDataSetChanged update the rows without a new adapter.
        dataList = new ArrayList<>();
        rewardDetailAdapter = new EasyAdapter<>(this, WageDetailViewHolder.class, dataList);


        // Must run before the performClick calls below, because it attaches the click listener
        // that the simulated click triggers.
        setListener();

        // Defaults to "income"; a value other than "income" or "expenditure" clicks no tab, so
        // nothing is loaded.
        String anchor = getStringExtra("anchor", "income");

        if ("income".equals(anchor)) {
            btnIncome.performClick();
        }else if ("expenditure".equals(anchor)) {
            btnExpense.performClick();
        }

    }

    /**
     * @desc : 触屏监听
     */
    private void setListener() {
        lstVDetail.setAdapter(rewardDetailAdapter);

        btnIncome.setOnClickListener(this);
        btnExpense.setOnClickListener(this);

        lstVDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The income button being selected picks type 2, otherwise type 1 is reloaded;
                // resetting the counter to -1 makes the request send startPos 0 and tells the
                // success handler to clear the list.
                if (btnIncome.isSelected()) {
                    incomePageNum = -1;
                    getAccountRewardDetails(2, incomePageNum);
                } else {
                    outcomePageNum = -1;
                    getAccountRewardDetails(1, outcomePageNum);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                        ResourceReader.readString(RewardsHistoryActivity.this, R.string.pull_to_refresh_pullup_label));
                if (btnIncome.isSelected()) {
                    // Example: after the first page incomePageNum is 0. With totalNum 50, 1 * 40 <
                    // 50, so another page loads. Passing the current number rather than -1 keeps
                    // the rows already shown.
                    if (((incomePageNum + 1) * PAGE_COUNT * 2) < totalNum) {
                        getAccountRewardDetails(2, incomePageNum);
                    } else {
                        // No request is made on this path, so the refresh has to be completed here
                        // or the loading footer would stay visible.
                        Toast.makeText(RewardsHistoryActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        refreshView.onRefreshComplete();
                    }
                } else {
                    if (((outcomePageNum + 1) * PAGE_COUNT * 2) < totalNum) {
                        getAccountRewardDetails(1, outcomePageNum);
                    } else {
                        Toast.makeText(RewardsHistoryActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        refreshView.onRefreshComplete();
                    }
                }
            }
        });


        lstVDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // List positions are shifted down by one to index dataList, so the row at position
                // 1 reads dataList element 0.
                Log.wtf("dataList", "" + JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("taskId")));
                int taskId = JsonUtil.jsonElementToInteger(dataList.get(position - 1).get("taskId"));
                String taskTitle = JsonUtil.jsonElementToString(dataList.get(position - 1).get("actComments"));
                // Only rows that carry a taskId open TaskActivity, passing that id and the
                // actComments text as the task title.
                if (dataList.get(position - 1).get("taskId") != null) {
                    Params params = new Params();

                    params.put("id", taskId);
                    params.put("taskTitle", taskTitle);
                    ActivityUtility.switchTo(RewardsHistoryActivity.this,
                            TaskActivity.class, params);

                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_income:
                TabViewBoardUtils.setTabSelected(this, btnIncome, layout_nav, 2);
                showProgressView();
                incomePageNum = -1;
                // The list stays hidden, with the progress view shown, until the success callback
                // makes it visible again; the error path only hides the progress view.
                lstVDetail.setVisibility(View.GONE);
                getAccountRewardDetails(2, incomePageNum);
                break;
            case R.id.btn_expense:
                TabViewBoardUtils.setTabSelected(this, btnExpense, layout_nav, 2);
                showProgressView();
                outcomePageNum = -1;
                lstVDetail.setVisibility(View.GONE);
                getAccountRewardDetails(1, outcomePageNum);
                break;

            default:
                break;
        }

    }

    /**
     * @param type 查询的激励类型：1 支出2 收入
     * @param page 查询的起点，第一页为-1，其余页面可向后伸展
     * @desc :获取用户的账户赏金详情
     */
    private void getAccountRewardDetails(final int type, final int page) {

        // Example: with incomePageNum at -1 the request carries balanceType 2, count 40 and
        // startPos 0; the next pull-up, with the counter at 0, sends startPos 1.
        Map<String, Object> params = new HashMap<>();

        params.put("balanceType", type);
        params.put("count", PAGE_COUNT * 2);

        switch (type) {
            case 1:
                params.put("startPos", ++outcomePageNum);
                break;
            case 2:
                params.put("startPos", ++incomePageNum);
                break;
        }

        hideEmptyView();

        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so both callbacks can touch views directly.
        AccountService.getInstance().getAccountRewardDetailsV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                    hideProgressView();
                    lstVDetail.onRefreshComplete();
                    switch (type) {
                        case 1:
                            outcomePageNum--;
                            break;
                        case 2:
                            incomePageNum--;
                            break;
                    }
                }).subscribe(new WcsSubscriber(this) {

            @Override
            public void success(JsonObject jsOrigin) {
                // Drops a response whose type no longer matches the selected tab, so a slow reply
                // for the other tab cannot overwrite the rows on screen.
                if (type != (btnIncome.isSelected() ? 2 : 1)) {
                    return;
                }
                // A first-page request replaces the list, and later pages append to it.
                if (page == -1) {
                    dataList.clear();
                }

                // A change of type also clears the list, which covers a later page arriving while
                // the other tab's rows are still held.
                if (currentType != type) {
                    dataList.clear();
                    currentType = type;
                }

                totalNum = JsonUtil.jsonElementToInteger(jsOrigin.get("totalNum"));
                returnMsg = JsonUtil.jsonElementToString(jsOrigin.get("returnMsg"));
                // A missing rewardDetails array adds no rows, but totalNum, the empty view and the
                // list visibility are still updated.
                JsonArray detailList = jsOrigin.getAsJsonArray("rewardDetails");
                if (detailList != null) {
                    int size = detailList.size();
                    for (int i = 0; i < size; i++) {
                        dataList.add(detailList.get(i).getAsJsonObject());
                    }
                }
                // Hands layoutData, the current list and returnMsg to the base class's empty-view
                // handling before the adapter is refreshed.
                setEmptyViewVisible(layoutData, dataList, 3, returnMsg);
                rewardDetailAdapter.notifyDataSetChanged();
                lstVDetail.onRefreshComplete();
                lstVDetail.setVisibility(View.VISIBLE);
                hideProgressView();
            }
        });

    }


}
