/*
 * Shows a reward ranking in two tabs that share one list: national (type 0, sent with cityId 0)
 * and the selected city (type 1). Each tab keeps its own position counter, allUsersPageNum and
 * cityUsersPageNum, which starts at -1. Clicking a tab resets its counter and reloads; pull-up
 * requests the counter as it stands, and pull-down steps it back one first. getRewardRank sends
 * the counter as startPos and then increments it; errors and responses without rankings step it
 * back again. A response is dropped when the selected tab no longer matches its type. It replaces
 * the list when its position was 0 or below, or when its type differs from the rows already shown.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.RankListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class RewardRankingActivity extends BaseWebViewActivity implements View.OnClickListener {
    private static final int PAGE_COUNT = 20;

    @BindDrawable(R.drawable.search_navtab_selected)
    Drawable drawableSelected;

    @BindDrawable(R.drawable.search_navtab_unselected)
    Drawable drawableUnSelected;

    @BindView(R.id.btn_income)
    Button btnCountry;

    @BindView(R.id.btn_expense)
    Button btnCity;

    @BindView(R.id.lstV_income)
    PullToRefreshListView lstVDetail;

    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;

    /**
     * The next startPos for the national tab; -1 before any request.
     */
    private int allUsersPageNum = -1;
    /**
     * The next startPos for the city tab, kept separately so switching tabs does not disturb the
     * other tab's position.
     */
    private int cityUsersPageNum = -1;
    private int totalNum = 0;
    /**
     * The type whose rows dataList currently holds; starts as national.
     */
    private int currentType = 0;
    private ArrayList<JsonObject> dataList;
    private EasyAdapter<JsonObject> rewardRankAdapter;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history_bill);
        ButterKnife.bind(this);

        dataList = new ArrayList<>();
        rewardRankAdapter = new EasyAdapter<JsonObject>(this, RankListViewHolder.class, dataList);
        btnCountry.setText(getResources().getString(R.string.wage_national));
        // The city tab is labelled with the currently selected city's name.
        btnCity.setText(LocationService.getInstance().getSelectedCity().getName());
        // Listeners must be attached before performClick below, or the simulated click would
        // trigger no load.
        setListener();
        // Defaults to "national"; any value other than "national" or "local" selects no tab and
        // loads nothing.
        String item = getStringExtra("anchor", "national");
        if ("national".equals(item)) {
            btnCountry.performClick();
        } else if ("local".equals(item)) {
            btnCity.performClick();
        }
    }

    private void setListener() {
        lstVDetail.setAdapter(rewardRankAdapter);
        btnCountry.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        lstVDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                lstVDetail.setActivated(true);
                lstVDetail.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                lstVDetail.setFocusable(true);
                lstVDetail.setFocusableInTouchMode(true);
                // The national tab is used when btnCountry reports selected, and every other state
                // goes to the city tab. Stepping the counter back one makes the request repeat the
                // position before the next one.
                if (btnCountry.isSelected()) {
                    allUsersPageNum--;
                    getRewardRank(0, allUsersPageNum);
                } else {
                    cityUsersPageNum--;
                    getRewardRank(1, cityUsersPageNum);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the counter unchanged, i.e. the position after the last one
                // requested.
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(RewardRankingActivity.this, R.string.pull_to_refresh_pullup_label));
                if (btnCountry.isSelected()) {
                    getRewardRank(0, allUsersPageNum);
                } else {
                    getRewardRank(1, cityUsersPageNum);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_expense:
                TabViewBoardUtils.setTabSelected(this, btnCity, layout_nav, 2);
                showProgressView();
                cityUsersPageNum = -1;
                // The list stays hidden, with the progress view shown, until a successful response
                // makes it visible again.
                lstVDetail.setVisibility(View.GONE);
                getRewardRank(1, cityUsersPageNum);
                break;
            case R.id.btn_income:
                TabViewBoardUtils.setTabSelected(this, btnCountry, layout_nav, 2);
                showProgressView();
                allUsersPageNum = -1;
                lstVDetail.setVisibility(View.GONE);
                getRewardRank(0, allUsersPageNum);
                break;
            default:
                break;
        }
    }

    /**
     * The page argument is the caller's value and decides only whether the response replaces the
     * list; startPos itself is read from the field.
     */
    private void getRewardRank(final int type, final int page) {
        Map<String, Object> param = new HashMap<>();
        switch (type) {
            case 0:
                param.put("cityId", 0);
                // The clamp covers a pull-down that drove the counter below -1. For example, an
                // initial load fails (counter back to -1), then pull-down makes it -2: the request
                // still sends -1 and leaves 0, while page -2 still clears the list.
                if (allUsersPageNum < -1) {
                    allUsersPageNum = -1;
                }
                // Post-increment sends the current value and advances the field. A fresh tab click
                // sends -1 and leaves 0; pull-up then sends 0 and leaves 1, and both of those
                // responses replace the list; the next pull-up sends 1 and appends.
                param.put("startPos", allUsersPageNum++);
                break;
            case 1:
                if (cityUsersPageNum < -1) {
                    cityUsersPageNum = -1;
                }
                param.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
                param.put("startPos", cityUsersPageNum++);
                break;
            // Other type values send neither cityId nor startPos; the callers here pass only 0 or
            // 1.
            default:
        }
        AccountService.getInstance().getAccountRankingV2(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError(e -> {
                hideProgressView();
                lstVDetail.onRefreshComplete();
                switch (type) {
                    case 1:
                        cityUsersPageNum--;
                        break;
                    case 0:
                        allUsersPageNum--;
                        break;
                    default:
                }
            })
            .subscribe(new WcsSubscriber(this) {
                @Override
                public void success(JsonObject result) {
                    // A response whose type differs from the selected tab is discarded, for
                    // example a national response that arrives after the user has switched to the
                    // city tab.
                    if (type != (btnCountry.isSelected() ? 0 : 1)) {
                        return;
                    }
                    // A response for position 0 or below replaces the list instead of adding to it.
                    if (page <= 0) {
                        dataList.clear();
                    }
                    // Switching type clears the other tab's rows even when page is above 0.
                    if (currentType != type) {
                        dataList.clear();
                        currentType = type;
                    }
                    JsonArray rankArr = result.getAsJsonArray("rankings");
                    if (rankArr != null) {
                        int num = rankArr.size();
                        for (int i = 0; i < num; i++) {
                            JsonObject listObj = rankArr.get(i).getAsJsonObject();
                            dataList.add(listObj);
                        }
                    } else {
                        switch (type) {
                            case 0:
                                allUsersPageNum--;
                                break;
                            case 1:
                                cityUsersPageNum--;
                                break;
                            default:
                        }
                    }

                    lstVDetail.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lstVDetail.setActivated(true);
                    }
                    // The list is shown again and refreshed whether or not rows were added.
                    rewardRankAdapter.notifyDataSetChanged();
                    lstVDetail.onRefreshComplete();
                    hideProgressView();
                }
            });

    }
}
