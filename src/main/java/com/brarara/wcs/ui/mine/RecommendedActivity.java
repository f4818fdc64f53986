/*
 * Shows the logged-in user's referral rewards: an animated running total and a list of reward
 * details loaded page by page with pull-up. getRecommendInfo requests the current page from
 * AccountService. On success it advances page, restarts the DanceWageTimer animation with the new
 * total, stores totalNum, appends the details to dataList and reveals the list. The pull-up
 * listener calls it again only while the pages loaded so far cover fewer than totalNum rows.
 * submitWithdrawRequest shows a progress dialog, subtracts the returned balance from the total,
 * shows the server message and reloads. onDestroy cancels the timer and dismisses the dialog.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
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
import com.brarara.wcs.adapter.holder.RecommendlViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.DanceWageTimer;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class RecommendedActivity extends BaseWebViewActivity {
    /**
     * Page size used only to judge whether more rows exist; requests send just the page number.
     */
    private static final int PAGE_COUNT = 20;

    @BindView(R.id.tv_recommend_reward_money)
    TextView tv_recommend_reward_money;

    @BindView(R.id.lvMyRecommond)
    PullToRefreshListView lvMyRecommond;

    @BindView(R.id.layout_data)
    FrameLayout layoutData;


	private ArrayList<JsonObject> dataList;
	private EasyAdapter<JsonObject> recommendAdapter;
	/**
	 * Total shown in the header; replaced by each response and reduced locally after a withdrawal.
	 */
	private float totalRecommendRewards;
	/**
	 * Row count reported by the server; 0 until the first successful response.
	 */
	private int totalNum = 0;
	/**
	 * One-based number of the next page to request; it advances only on success, so a failed
	 * request leaves it unchanged and the next pull-up asks for the same page.
	 */
	private int page = 1;
	private ProgressDialog prgDlg;
	private DanceWageTimer withDrawTimer;



    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myrecommend);
        ButterKnife.bind(this);

        prgDlg = new ProgressDialog(this);
        dataList = new ArrayList<JsonObject>();
        recommendAdapter = new EasyAdapter<>(this, RecommendlViewHolder.class, dataList);
        lvMyRecommond.setAdapter(recommendAdapter);
        // Kept hidden until the first successful response makes it visible.
        lvMyRecommond.setVisibility(View.GONE);
        //拉取推荐信息
        getRecommendInfo();
        setListener();
    }

    private void setListener() {
        lvMyRecommond.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down has no action here; only pull-up loads more rows.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(RecommendedActivity.this, R.string.pull_to_refresh_pullup_label));
                // page - 1 pages are loaded. Example with totalNum 45: after the first load page
                // is 2 and 20 < 45, so page 2 is requested; then 40 < 45 asks for page 3; then 60
                // is not below 45, so the toast is shown.
                if ((page - 1) * PAGE_COUNT < totalNum) {
                    getRecommendInfo();
                } else {
                    Toast.makeText(RecommendedActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    // No request is made in this branch, so the refresh indicator has to be
                    // stopped here.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    private void getRecommendInfo() {
        AccountService.getInstance().getAccountReferRewardsV2_1(page)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError(e -> lvMyRecommond.onRefreshComplete())
            .subscribe(new WcsSubscriber(this) {
                @Override
                public void success(JsonObject result) {
                    // Advanced before anything else in the response is read.
                    page++;
                    totalRecommendRewards = JsonUtil.jsonElementToFloat(result.get("totalRewards")) ;
                    // The scale depends on the total: for example, 30.5 gives 40 and 120 gives 20.
                    // The same scale feeds both the run-time calculation and the timer.
                    int rewardScale = (totalRecommendRewards < 50f) ? 40 : 20;
                    //累积收入的动画
                    if (withDrawTimer != null) {
                        // Cancelling the previous timer stops two animations from writing the same
                        // TextView after a reload.
                        withDrawTimer.cancel();
                    }
                    withDrawTimer = new DanceWageTimer(DanceWageTimer.getTotalExecuteTime(totalRecommendRewards,rewardScale),
                            rewardScale,
                            tv_recommend_reward_money,
                            totalRecommendRewards);
                    withDrawTimer.start();

                    totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                    // Gson returns null for an absent key, so a response without rewardDetails
                    // adds no rows but still counts as a loaded page.
                    JsonArray rewardDetailArr = result.getAsJsonArray("rewardDetails");
                    if (rewardDetailArr != null) {
                        int num = rewardDetailArr.size();
                        for (int i = 0; i < num; i++) {
                            JsonObject rewardObj = rewardDetailArr.get(i).getAsJsonObject();
                            // Rows accumulate across pages; nothing in this callback clears
                            // dataList.
                            dataList.add(rewardObj);
                        }
                    }
                    recommendAdapter.notifyDataSetChanged();
                    lvMyRecommond.onRefreshComplete();
                    lvMyRecommond.setVisibility(View.VISIBLE);
                    hideProgressView();
                }
            });
    }

    private void submitWithdrawRequest() {
		prgDlg.show();
        // The request is sent with a null argument.
        AccountService.getInstance().submitWithdrawRequestV2(null)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .doOnError(e -> {
            if(prgDlg != null && prgDlg.isShowing()) {
                prgDlg.dismiss();
            }
        })
        .subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                if(prgDlg != null && prgDlg.isShowing()) {
                    prgDlg.dismiss();
                }
                // The balance is read as an integer and subtracted from the float total; for
                // example, 75.5 minus 50 shows 25.5. The reload below then replaces the total with
                // the server's totalRewards.
                int withdrawnRewards = JsonUtil.jsonElementToInteger(result.get("balance"));
                totalRecommendRewards -= withdrawnRewards;
                tv_recommend_reward_money.setText(String.valueOf(totalRecommendRewards));
                String msg = JsonUtil.jsonElementToString(result.get("msg"));
                Toast.makeText(RecommendedActivity.this, msg, Toast.LENGTH_SHORT).show();
                // The reload requests whatever page value is current at that moment.
                getRecommendInfo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (withDrawTimer != null) {
            // Cancelling stops the timer from updating the text view after the screen is
            // destroyed.
            withDrawTimer.cancel();
        }
		if(prgDlg != null && prgDlg.isShowing()) {
			prgDlg.dismiss();
			// The reference is cleared only when the dialog was still showing.
			prgDlg = null;
		}
    }
}
