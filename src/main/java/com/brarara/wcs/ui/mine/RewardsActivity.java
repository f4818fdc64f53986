/*
 * Shows the signed-in user's labour-fee summary and lets them pick a payout or withdrawal channel.
 * Creation binds the views, adjusts the layout for the current edition (China, Cambodia or other),
 * then starts two independent requests: one for the wage figures and one for the payment channels.
 * The wage figures feed a DanceWageTimer that writes into the withdrawable-amount view. The
 * channel list is shared with the grid adapter and refilled in place on each response.
 * Pull-to-refresh, and a result code of 1 from a started activity, reload only the wage figures.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PayChannelViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.customize.DanceWageTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * 我的劳务费
 *
 */
@SuppressWarnings("all")
@WcsActivityAnnotation(needLogin = true)
public class RewardsActivity extends BaseWebViewActivity
        implements View.OnClickListener {

    @BindView(R.id.imgV_rank)
    ImageView imgVRank;

    @BindView(R.id.txtV_money_drawing)
    TextView txtVWageDrawing;

    @BindView(R.id.ic_reward_smartluy)
    ImageView icRewardSmartluy;

    @BindView(R.id.wage_title)
    TextView wageTitle;

    @BindView(R.id.txtV_history_total)
    TextView txtVHistoryTotal;

    @BindView(R.id.txtV_money_not_activated)
    TextView txtVWageNotActivated;

    @BindView(R.id.txtV_money_total)
    TextView txtVWageTotal;

    @BindView(R.id.layout_wage_detail)
    LinearLayout layoutStickyNav;

    @BindView(R.id.layout_wage)
    RelativeLayout layoutWage;

    @BindView(R.id.scrollview1)
    PullToRefreshScrollView pullToRefreshScrollView;

    @BindView(R.id.txtV_help)
    TextView txtVHelp;

    @BindView(R.id.txtV_wage_total_can_withdraw)
    TextView txtVCanWithDraw;

    @BindView(R.id.layout_zhifubao)
    RelativeLayout layoutZhiFuBao;

    @BindView(R.id.layout_bank)
    RelativeLayout layoutBank;

    @BindView(R.id.layout_smartluy)
    RelativeLayout layoutSmartluy;

    @BindView(R.id.grdV_Channels)
    GridView grdVChannels;

    private ProgressDialog prgDlg;
    private float currentReward;
    private boolean isWithDrawCanClick = true;
    private EasyAdapter<JsonObject> channelAdapter;
    private ArrayList<JsonObject> channelList;
    private DanceWageTimer withDrawTimer;
    /**
     * Channel taps route by position. Position 0 opens its url in a web view if one is present,
     * and otherwise opens WithDrawActivity with 1. Any other position opens its url if present and
     * does nothing when the url is empty.
     */
    private AdapterView.OnItemClickListener onChannelItemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        JsonObject jsonObject = channelList.get(0);
                        if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(jsonObject.get("url")))) {
                            CommonSwitch.switchToWebViewActivity(RewardsActivity.this, jsonObject);
                        } else {
                            ActivityUtility.switchTo(RewardsActivity.this, WithDrawActivity.class, 1);
                        }
                    } else {
                        JsonObject jsonObject = channelList.get(position);
                        if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(jsonObject.get("url")))) {
                            CommonSwitch.switchToWebViewActivity(RewardsActivity.this, jsonObject);
                        }
                    }
                }
            };

    /**
     * Order matters here. The layout must be set before binding, and binding must come before any
     * view field is read. channelList and the adapter must exist before initData, because the
     * channel response clears and refills that same list.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wage);
        butterknife.ButterKnife.bind(this);

        // The Cambodia edition recolours the action bar and status bar, shows its own icon and
        // background, and swaps two labels for their _km strings.
        if (SystemService.getInstance().isCambodiaEdition()) {
            initActionbar();
            icRewardSmartluy.setVisibility(View.VISIBLE);
            layoutWage.setBackgroundColor(getResources().getColor(R.color.cambodia_smartluy_color));
            wageTitle.setText(getResources().getText(R.string.wage_title_km));
            txtVHistoryTotal.setText(getResources().getText(R.string.wage_history_total_km));
        }
        prgDlg = new ProgressDialog(this);
        channelList = new ArrayList<>();
        channelAdapter = new EasyAdapter<>(this, PayChannelViewHolder.class, channelList);
        grdVChannels.setAdapter(channelAdapter);
        initData();
        setListener();
        setRankImagV();
        // Exactly one withdrawal row is left visible per edition: layoutZhiFuBao for China,
        // layoutSmartluy for Cambodia and layoutBank otherwise. The rank image is hidden outside
        // China.
        if (SystemService.getInstance().isChinaEdition()) {
            layoutBank.setVisibility(View.GONE);
            layoutZhiFuBao.setVisibility(View.VISIBLE);
        } else if(SystemService.getInstance().isCambodiaEdition()){
            layoutZhiFuBao.setVisibility(View.GONE);
            layoutBank.setVisibility(View.GONE);
            layoutSmartluy.setVisibility(View.VISIBLE);
            imgVRank.setVisibility(View.GONE);
        } else {
            layoutZhiFuBao.setVisibility(View.GONE);
            layoutSmartluy.setVisibility(View.GONE);
            layoutBank.setVisibility(View.VISIBLE);
            imgVRank.setVisibility(View.GONE);
        }
    }

    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        int color = Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this, color);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        actionBar.setBackgroundDrawable(colorDrawable);
    }

    /**
     * Only the China edition gets the history-bill item. Returning true still shows the options
     * menu, which is empty for the other editions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (SystemService.getInstance().isChinaEdition()) {
            getMenuInflater().inflate(R.menu.menu_common, menu);
            MenuItem menuItem = menu.findItem(R.id.menuItem);
            menuItem.setTitle(ResourceReader.readString(this, R.string.wage_history_bill));
            menuItem.setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ActivityUtility.switchTo(RewardsActivity.this, RewardsHistoryActivity.class);
                    return false;
                }
            });
        }

        return true;
    }

    private void initData() {
        getWageInfo();
        getPaymentChannels();
    }

    private void setListener() {
        imgVRank.setOnClickListener(this);
        // A pull refreshes the wage figures only, not the channel grid.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getWageInfo();
            }
        });

        grdVChannels.setOnItemClickListener(onChannelItemClickListener);
        layoutZhiFuBao.setOnClickListener(v -> {
            ActivityUtility.switchTo(RewardsActivity.this, WithDrawActivity.class, 1);
        });
        layoutBank.setOnClickListener(v -> {
            ActivityUtility.switchTo(RewardsActivity.this, WithDrawActivity.class, 1);
        });
        layoutSmartluy.setOnClickListener(v -> {
            ActivityUtility.switchTo(RewardsActivity.this, WithDrawActivity.class, 1);
        });
    }

    /**
     * Works out where the rank image sits horizontally. The help text's centre is taken as lying
     * 15dp plus half the help text's width in from the screen's right edge. The image's left
     * margin then centres it on that point. For example, with a screen width of 1080, dipTopx
     * returning 45, a help width of 100 and an image width of 60: marginRight = 1080 - 45 - 50 =
     * 985, and leftMargin = 985 - 30 = 955.
     */
    private void setRankImagV() {
        // measure(0, 0) passes an UNSPECIFIED spec, so the views report their natural size before
        // any layout pass; without it getMeasuredWidth returns 0.
        txtVHelp.measure(0, 0);//必须调用measure
        imgVRank.measure(0, 0);

        int width = txtVHelp.getMeasuredWidth();//获取宽度
        int marginRight = 0;

        // A stored "screen_width" of 0 means no value was saved, so the width is read from the
        // display instead.
        int screenIntWidth = SharedPrefsUtils.getIntegerPreference(this, "screen_width", 0);
        if (0 == screenIntWidth) {
            int[] widthAndHeight = DensityUtils.getScreenSize(this);
            screenIntWidth = widthAndHeight[0];
        }
        marginRight = screenIntWidth - DensityUtils.dipTopx(this, 15) - width / 2;

        int imgVRankWidth = imgVRank.getMeasuredWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgVRank.getLayoutParams();
        params.leftMargin = marginRight - imgVRankWidth / 2;
    }

    private void getWageInfo() {
        WcsSubscriber subscriber = new WcsSubscriber(this) {
            @Override
            public void success(JsonObject data) {

                // currentReward picks the timer step: below 50 it uses 40, otherwise 20. For
                // example, 30 gives 40 and 120 gives 20. The three other figures are shown as the
                // strings the server sends.
                currentReward = JsonUtil.jsonElementToFloat(data.get("currentReward"));
                String withdrawAmount = JsonUtil.jsonElementToString(data.get("withdrawAmount"));
                String deferredAmount = JsonUtil.jsonElementToString(data.get("deferredAmount"));
                String historyReward = JsonUtil.jsonElementToString(data.get("historyReward"));

                txtVWageDrawing.setText(withdrawAmount);
                txtVWageNotActivated.setText(deferredAmount);
                txtVWageTotal.setText(historyReward);

                int interval;
                if (currentReward < 50) {
                    interval = 40;
                } else {
                    interval = 20;
                }

                // The earlier timer is cancelled before it is replaced, so only one timer keeps
                // running after a refresh.
                if (withDrawTimer != null) {
                    withDrawTimer.cancel();
                }
                withDrawTimer = new DanceWageTimer(DanceWageTimer.getTotalExecuteTime(currentReward, interval), interval,
                        txtVCanWithDraw, currentReward);
                withDrawTimer.start();
                // The refresh indicator is closed here on success and in doOnError on failure, so
                // a pull never leaves it spinning.
                pullToRefreshScrollView.onRefreshComplete();
            }
        };

        // The request runs on the io scheduler and its results are delivered on the main thread,
        // where the views are touched.
        AccountService.getInstance().getAccountRewardsV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> pullToRefreshScrollView.onRefreshComplete())
                .subscribe(subscriber);
    }

    private void getPaymentChannels() {
        WcsSubscriber subscriber = new WcsSubscriber(this) {
            @Override
            public void success(JsonObject data) {
                // The list is cleared even when "channels" is missing, so a response without
                // channels leaves the grid empty.
                channelList.clear();
                JsonArray channels = data.getAsJsonArray("channels");
                if (channels != null) {
                    int length = channels.size();
                    for (int i = 0; i < length; i++) {
                        channelList.add(channels.get(i).getAsJsonObject());
                    }
                }
                fillDataForGridView();
            }
        };
        AccountService.getInstance().getPaymentChannelsV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(subscriber);
    }

    /**
     * Sizes the grid to fit every channel without scrolling, using three square-ish cells per row,
     * each one third of the screen width high. For example, a width of 1080 with 7 channels gives
     * itemHeight 360 and 3 rows (7 % 3 != 0), so the height is 1080 + 0 + 20 = 1100. An empty list
     * gives 0 rows and a height of 20.
     */
    private void fillDataForGridView() {
        int screenIntWidth = SharedPrefsUtils.getIntegerPreference(this, "screen_width", 0);
        if (0 == screenIntWidth) {
            int[] widthAndHeight = DensityUtils.getScreenSize(this);
            screenIntWidth = widthAndHeight[0];
        }

        int itemHeight = screenIntWidth / 3;
        //计算GridView的高度
        int size = channelList.size();//GridView子项的个数
        int rowCount;//计算GridView行数
        if (size % 3 == 0) {
            rowCount = size / 3;
        } else {
            rowCount = size / 3 + 1;
        }

        grdVChannels.setVerticalSpacing(0);
        int heightSpec = itemHeight * rowCount;
        int verticalSpacing = 0;
        int paddingPx = 20;
        // The verticalSpacing term is 0, matching setVerticalSpacing(0), so the height is rows
        // times itemHeight plus 20 pixels of padding.
        int gridViewHeight = heightSpec + (rowCount - 1) * verticalSpacing + paddingPx;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, gridViewHeight);
        grdVChannels.setLayoutParams(params);

        // The adapter holds the same channelList, so notifying it is enough to show the refilled
        // data.
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgV_rank) {
            ActivityUtility.switchTo(this, RewardRankingActivity.class);
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so it stops updating txtVCanWithDraw after the activity is gone.
        if (withDrawTimer != null) {
            withDrawTimer.cancel();
        }
        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
            prgDlg = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1 triggers a reload, and it reloads only the wage figures.
        if (resultCode == 1) {
            getWageInfo();
        }
    }
}
