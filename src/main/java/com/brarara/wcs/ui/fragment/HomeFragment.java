/*
 * Builds the home tab: a pull-to-refresh list whose header holds a banner slider, headline
 * notices, server-defined activity blocks, a category row and a paged tag grid, and whose rows are
 * recommended projects. init wires the views, then initData fires four independent requests. Each
 * success fills its part of the screen, sets its own completion flag and posts LOADDATA to
 * mHandler, which scrolls to the section named by anchor once all four flags are set. The options
 * menu shows a login item or a message item with a count badge, depending on login state. The ids
 * of the tags shown in the grid are saved to Prefs under the user id, and the next tag request
 * sends that saved string back.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.entity.City;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MessageService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectListViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.http.GifSubscriber;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.RefreshHomePageEvent;
import com.brarara.wcs.ui.ActivityActivity;
import com.brarara.wcs.ui.AggregationActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.ProjectsActivity;
import com.brarara.wcs.ui.TagsActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.MessageActivity;
import com.brarara.wcs.ui.mine.RewardRankingActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;
import com.brarara.wcs.ui.widget.PublicNoticeView;
import com.brarara.wcs.ui.widget.viewpager.indicator.CirclePageIndicator;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Serves as the click listener for the footer's load-more text and as the banner slider's click
 * listener, so both kinds of tap land in this class.
 */
public class HomeFragment extends BaseFragment implements OnClickListener, OnSliderClickListener {
    private View aggregationView;
    /**
     * Set by casting the host activity in onCreate, so this fragment can only be hosted by
     * MainActivity; any other host fails with a ClassCastException.
     */
    private MainActivity mActivity;
    /**
     * Inflated in onCreateView and attached to the list in initLayout; every header widget
     * (banner, notices, blocks, categories, tags) is looked up inside it.
     */
    private LinearLayout listHeadView;
    private LinearLayout listFooterView;
    private FrameLayout mFlVpBannerWrapper;
    private SliderLayout mSldBanner;
    private LinearLayout mLlBlocksWrapper;
    private FrameLayout mFlNsgvCategoryWrapper;
    private FrameLayout mFlVpTagWrapper;
    private TextView txtLoadMore;
    private ViewPager mVpTag;
    private CirclePageIndicator mCcpidTag;
    private TextView txtVRecommendTitle;
    /**
     * Created in init on the main thread; its only handled message is LOADDATA, which drives the
     * anchor scroll.
     */
    private Handler mHandler;
    /**
     * Section name the handler scrolls to: "banners", "blocks", "tags" or "recommended". It is set
     * by setAnchor and cleared on pull-down refresh, and while it is empty LOADDATA does nothing.
     */
    private String anchor;
    private EasyAdapter<JsonObject> mRecommendProjectsListViewAdapter;
    /**
     * This same list instance is handed to the adapter in initAdapter. It is cleared and refilled
     * in place, so the adapter sees new data after notifyDataSetChanged; replacing the reference
     * would detach it.
     */
    private List<JsonObject> projects;
    private List<JsonObject> topCategories;
    /**
     * One LinearLayout row of tag boxes per pager page. TopTagsViewPagerAdapter reads it directly,
     * so it must be filled before a new adapter is set.
     */
    private List<View> vpTagViews;
    /**
     * Each flag is set to true by the success of one of the four loads in initData. The handler
     * scrolls only when all four are true, and no shown code resets them to false.
     */
    private boolean isActivityAndBlockLoadOver = false, isTagsLoadOver = false,
            isCategoryLoadOver = false, isRecommendLoadOver = false;
    @BindView(R.id.rfLv_task)
    PullToRefreshListView rfLvTask;
    /**
     * Ids of the tags currently in the grid, excluding the "all" tag and duplicates; rebuilt by
     * generateTopTagLayout and serialized by saveUserTagIds.
     */
    private ArrayList<ChannelItem> userChannelList;
    private MenuItem msgItem, loginItem, rewardItem;
    /**
     * Count badge inside the message item's action view. Its view tag holds the message type from
     * the last count response and is passed to MessageActivity on tap.
     */
    private TextView txtMsgCount;
    private PublicNoticeView publicNoticeView;
    /**
     * Message code posted after each load and by scrollToAnchor to trigger the anchor check.
     */
    private static final int LOADDATA = 10000;
    /**
     * Derived from LOADDATA, so it equals 10000 * 100 = 1,000,000.
     */
    private static final int showtipId = LOADDATA * 100;
    private ImageView ivNoticeIcon;
    private View layoutPublicHotNoticeView;
    /**
     * Set once the first three server tags have been seeded into LabelTable in getServerTag. The
     * same value is persisted under IS_FIXED_TAGS_SAVED.
     */
    private boolean isFixedTagsSaved = false;
    private static final String IS_FIXED_TAGS_SAVED = "isFixedTagsSaved";


    /**
     * Declaring setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * Header and footer are inflated here, before the list exists, so that initLayout can attach
     * them. ButterKnife binds rfLvTask from the fragment layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout params on the root of these layouts are
        // dropped; the ListView supplies its own when they are added as header and footer.
        listHeadView = (LinearLayout) inflater.inflate(R.layout.task_fragment_list_head_view, null);
        listFooterView = (LinearLayout) inflater.inflate(R.layout.task_fragment_list_footer_view, null);
        View view = inflater.inflate(R.layout.fragment_task, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Delegates all setup to init, which relies on the views bound in onCreateView.
     */
    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        init();
    }

    /**
     * Re-applies login-dependent menu visibility and refreshes the badge each time the tab comes
     * back, for example after returning from LoginActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = UserService.getInstance().isLogin();
        // The items are null until onCreateOptionsMenu has run, which can be after the first
        // onResume. All three come from the same inflation, so checking two of them covers
        // rewardItem as well.
        if (loginItem != null && msgItem != null) {
            if (isLogin) {
                loginItem.setVisible(false);
                msgItem.setVisible(true);
                rewardItem.setVisible(false);
            } else {
                loginItem.setVisible(true);
                msgItem.setVisible(false);
                rewardItem.setVisible(false);
            }
        }
        getNewMessage();
    }


    /**
     * Inflates the menu, keeps references to the three items and sets their visibility from the
     * current login state. The reward item is hidden in both states and the location item is
     * always hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.fragment_task, menu);
        menu.findItem(R.id.action_location).setVisible(false);
        msgItem = menu.findItem(R.id.action_msg);
        rewardItem = menu.findItem(R.id.action_reward);
        loginItem = menu.findItem(R.id.action_login);
        // The message item uses a custom action view. Taps on such a view do not reach
        // onOptionsItemSelected, so the listeners are attached to the action views directly.
        txtMsgCount = (TextView) MenuItemCompat.getActionView(msgItem).findViewById(
                R.id.txtV_msgCount);
        txtMsgCount.setSelected(true);
        OnClickListener onMsgClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hides the badge at once on tap, before the message screen opens; the next count
                // request shows it again if messages remain.
                txtMsgCount.setVisibility(View.GONE);
                Params params = new Params();
                // The tag is an Integer stored by checkNewMessage: the server's msgType when the
                // count is above zero, or 3 when it is zero. It stays null if no count has arrived
                // yet, and then no type is passed.
                if (txtMsgCount.getTag() != null) {
                    params.put("newMsgType", ((Integer) txtMsgCount.getTag()).intValue());
                }
                ActivityUtility.switchTo(mActivity, MessageActivity.class, params);
            }
        };
        msgItem.getActionView().setOnClickListener(onMsgClickListener);
        rewardItem.getActionView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtility.switchTo(mActivity, RewardRankingActivity.class);
            }
        });
        boolean isLogin = UserService.getInstance().isLogin();
        if (isLogin) {
            loginItem.setVisible(false);
            msgItem.setVisible(true);
            rewardItem.setVisible(false);
        } else {
            loginItem.setVisible(true);
            msgItem.setVisible(false);
            rewardItem.setVisible(false);
        }

        // The menu is built again when the home tab is shown again, with a new badge that a count
        // already answered for the old one never reaches.
        getNewMessage();
    }

    /**
     * Reached for items without a custom action view. It returns true for every id, including ones
     * not matched here, so no other handler sees the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_msg) {
            ActivityUtility.switchTo(mActivity, MessageActivity.class);
        } else if (id == R.id.action_login) {
            ActivityUtility.switchTo(mActivity, LoginActivity.class);
        } else if (id == R.id.action_reward) {
            Toast.makeText(mBaseActivity, getResources().getString(R.string.rank), Toast.LENGTH_SHORT).show();
            ActivityUtility.switchTo(mActivity, RewardRankingActivity.class);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the EventBus subscription made in init. init runs each time the view is created,
     * so this keeps registration balanced when the view is destroyed and created again.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Only the footer's load-more text uses this listener; it switches MainActivity to the task
     * tab instead of paging this list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_loadmore:
                mActivity.switchToTaskFragment();
                break;
        }
    }

    /**
     * The "extra" string is the banner's full JSON, stored by generateBannerLayout. It is parsed
     * back here so the same url, name and id fields can open the activity page.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        String extra = slider.getBundle().getString("extra");
        JsonParser parser = new JsonParser();
        JsonObject elem = parser.parse(extra).getAsJsonObject();
        switchToActivityPage(elem);
    }

    /**
     * Order matters: initList creates the lists, initAdapter wraps projects, initLayout attaches
     * header, footer and adapter, and initData starts requests whose callbacks use those views and
     * lists.
     */
    private void init() {
        // Registered before any request is made, so a RefreshHomePageEvent posted while loading is
        // already received.
        EventBus.getDefault().register(this);

        // A no-argument Handler binds to the looper of the calling thread, which here is the main
        // thread, so the scroll calls below run on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADDATA:
                        // The scroll waits until all four sections are loaded, because earlier the
                        // header height and section offsets are not final and the list could land
                        // in the wrong place.
                        if (isActivityAndBlockLoadOver && isCategoryLoadOver && isRecommendLoadOver
                                && isTagsLoadOver && StringUtils.isNotEmpty(anchor)) {
                            // 读取到位置参数
                            int xLocationInWindow = 0;
                            int yLocationInWindow = 0;
                            // 读取到listView滑动位置
                            int tempPostion = 1;
                            // The offsets are measured inside the head view. For "blocks", with a
                            // block wrapper top of 600px, the call below becomes
                            // smoothScrollToPositionFromTop(1, -600), so that section lands at the
                            // list top. "banners" keeps an offset of 0 and shows the head view
                            // from its start.
                            switch (anchor) {
                                case "banners":
                                    break;
                                case "blocks":
                                    yLocationInWindow = mLlBlocksWrapper.getTop();
                                    break;
                                case "tags":
                                    yLocationInWindow = mFlNsgvCategoryWrapper.getTop();
                                    break;
                                case "recommended":
                                    // Position 5 is project index 3 under the item click mapping,
                                    // which subtracts two header positions; it is then scrolled
                                    // with an offset of 0.
                                    tempPostion = 5;
                                    yLocationInWindow = rfLvTask.getRefreshableView().getHeight();
                                    break;
                            }
                            // smoothScrollToPositionFromTop exists only from API 11, so older
                            // devices fall back to smoothScrollToPosition, which ignores any pixel
                            // offset.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                if (anchor.equals("recommended")) {
                                    rfLvTask.getRefreshableView().smoothScrollToPositionFromTop(tempPostion,
                                            0);
                                } else {
                                    rfLvTask.getRefreshableView().smoothScrollToPositionFromTop(tempPostion,
                                            0 - yLocationInWindow);
                                }

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                // smoothScrollToPosition only scrolls until the target is visible.
                                // When the target lies below the first visible row, aiming past it
                                // by the visible span makes it end up near the top.
                                int firstVisiblePosition = rfLvTask.getRefreshableView()
                                        .getFirstVisiblePosition();
                                int lastVisiblePostion = rfLvTask.getRefreshableView()
                                        .getLastVisiblePosition();
                                if (tempPostion <= firstVisiblePosition) {
                                    rfLvTask.getRefreshableView().smoothScrollToPosition(tempPostion);
                                } else {
                                    // For example, with rows 0 to 6 visible and a target of 5,
                                    // this aims at 5 + (6 - 0) - 2 = 9.
                                    int targetPostion = tempPostion +
                                            (lastVisiblePostion - firstVisiblePosition) - 2;
                                    rfLvTask.getRefreshableView().smoothScrollToPosition(targetPostion);
                                }
                            }
                        }

                        break;
                }
            }
        };
        initList();
        initAdapter();
        initLayout();
        initData();
    }

    /**
     * Takes header widgets from listHeadView and footer widgets from listFooterView, and shows a
     * progress view over the banner, category and tag wrappers until their loads hide it.
     */
    private void initLayout() {
        // Header and footer are added before setAdapter, as older ListView versions require this
        // order.
        rfLvTask.getRefreshableView().addHeaderView(listHeadView);
        rfLvTask.getRefreshableView().addFooterView(listFooterView);
        // The adapter is set on the pull-to-refresh wrapper, which passes it to the inner ListView
        // that holds the header and footer added above.
        rfLvTask.setAdapter(mRecommendProjectsListViewAdapter);
        rfLvTask.setCurFragmentTag(TAG);
        rfLvTask.setOnRefreshListener(rfLvTaskClickListener());
        rfLvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Positions 0 and 1 are headers, and position projects.size() + 2 is the footer. For
            // example, with 10 projects a tap at position 12 gives 12 - 2 = 10, which equals the
            // size, so it is ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的是头部或底部视图
                if (position < 2 || projects.size() == (position - 2)) {
                    return;
                }
                // 减去列表头部占用的两个位置
                JsonObject element = projects.get(position - 2);
                // Opens the project detail screen with the project's name and id taken from the
                // tapped row's JSON.
                long projectId = JsonUtil.jsonElementToLong(element.get("id"));
                String projectName = JsonUtil.jsonElementToString(element.get("name"));
                Params params = new Params();
                params.put("name", projectName);
                params.put("id", projectId);
                Log.i("params  ", "" + params);
                ActivityUtility.switchTo(mActivity, ProjectActivity.class, params);
            }
        });
        mFlVpBannerWrapper = (FrameLayout) listHeadView.findViewById(R.id.fl_vpBannerWrapper);
        // Each progress view is hidden by a different load: the banner one in
        // generateBannerLayout, the category one in the category success, and the tag one in
        // parseData.
        mActivity.showProgressView(mFlVpBannerWrapper);
        publicNoticeView = (PublicNoticeView) listHeadView.findViewById(R.id.publicNoticeView);
        ivNoticeIcon = (ImageView) listHeadView.findViewById(R.id.ivNoticeIcon);
        layoutPublicHotNoticeView = listHeadView.findViewById(R.id.layoutPublicHotNoticeView);
        // 大缩略图
        mSldBanner = (SliderLayout) listHeadView.findViewById(R.id.sld_banner);
        // Banner pages switch with the accordion transformer, and the description animation runs
        // on each page's caption.
        mSldBanner.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSldBanner.setCustomAnimation(new DescriptionAnimation());

        mFlNsgvCategoryWrapper = (FrameLayout) listHeadView.findViewById(R.id.fl_nsgvCategoryWrapper);
        mActivity.showProgressView(mFlNsgvCategoryWrapper);
        mLlBlocksWrapper = (LinearLayout) listHeadView.findViewById(R.id.ll_blocksWrapper);
        txtVRecommendTitle = (TextView) listHeadView.findViewById(R.id.txtV_recommendTitle);
        mVpTag = (ViewPager) listHeadView.findViewById(R.id.vp_tag);
        mCcpidTag = (CirclePageIndicator) listHeadView.findViewById(R.id.ccpid_tag);
        mFlVpTagWrapper = (FrameLayout) listHeadView.findViewById(R.id.fl_vpTagWrapper);
        mActivity.showProgressView(mFlVpTagWrapper);
        txtLoadMore = (TextView) listFooterView.findViewById(R.id.txt_loadmore);
        // Routes the footer tap to this fragment's onClick, which switches to the task tab.
        txtLoadMore.setOnClickListener(this);

        //显示引导标签
        if (SystemService.getInstance().isChinaEdition()) {
            // Which views the home guide highlights depends on the edition check: the category and
            // tag wrappers in one edition, and the recommend title passed twice in the other.
            GuidePageManager.showGuideView(getActivity(), mFlNsgvCategoryWrapper, mFlVpTagWrapper, 200, GuidePageTipsView.GUIDE_TYPE_HOME_PAGE);
        } else {
            GuidePageManager.showGuideView(getActivity(), txtVRecommendTitle, txtVRecommendTitle, 200, GuidePageTipsView.GUIDE_TYPE_HOME_PAGE_MS1);
        }

    }

    /**
     * Must run before initAdapter, because the adapter keeps a reference to the projects list
     * created here.
     */
    private void initList() {
        projects = new ArrayList<>();
        topCategories = new ArrayList<>();
        vpTagViews = new ArrayList<>();
        userChannelList = new ArrayList<>();
    }

    /**
     * EasyAdapter builds one ProjectListViewHolder per row from the JsonObjects in projects.
     */
    private void initAdapter() {
        mRecommendProjectsListViewAdapter = new EasyAdapter<>(mBaseActivity, ProjectListViewHolder.class, projects);
    }

    /**
     * The four requests run in parallel and can finish in any order; each success posts LOADDATA,
     * and the one that completes the set of flags triggers the anchor scroll.
     */
    private void initData() {
        getActivities();
        getTopCategories();
        getTopTags();
        getRecommendProjects();
    }

    /**
     * Public entry point for a full reload, also used by the RefreshHomePageEvent handler; it
     * reissues all four requests without clearing the header first.
     */
    public void pullDownToRefresh() {
        initData();
    }

    private OnRefreshListener2<ListView> rfLvTaskClickListener() {
        return new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears the anchor so a manual refresh does not jump the list to a section once
                // the reload finishes.
                anchor = "";
                pullDownToRefresh();
            }

            // Left empty: the list has no paging, and more projects come from the footer's
            // load-more link.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        };
    }

    /**
     * Opens ActivityActivity for a banner, block or category JSON object; the url becomes the
     * intent data and is also passed in params with the name as title and the id.
     */
    private void switchToActivityPage(JsonObject elem) {
        String url = JsonUtil.jsonElementToString(elem.get("url"));
        String activityTitle = JsonUtil.jsonElementToString(elem.get("name"));
        // The id is read as an int and widened to long, so ids beyond the int range do not survive
        // this path.
        long labelId = JsonUtil.jsonElementToInteger(elem.get("id"));
        Intent intent = new Intent(getActivity(), ActivityActivity.class);
        intent.setData(Uri.parse(url));

        Params params = new Params();
        params.put("url", url);
        params.put("title", activityTitle);
        params.put("id", labelId);
        ActivityUtility.switchTo(mActivity, intent, params);
    }

    /**
     * Returns early while the fragment has no base activity, and makes no request for a logged-out
     * user, so the badge keeps whatever state it had.
     */
    public void getNewMessage() {
        if (mBaseActivity == null) {
            return;
        }
        if (UserService.getInstance().isLogin()) {
            checkNewMessage();
        }
    }

    //检查新消息
    private void checkNewMessage() {
        // Asks for the unread count for the currently selected city.
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", city.getCityId());
        // On success, a count above zero shows the badge with that number and stores msgType in
        // its tag; otherwise the badge is hidden and the tag set to 3.
        MessageService.getInstance().getNewMessageCountV2(params).subscribe(new WcsSubscriber(mActivity) {
            @Override
            public void success(JsonObject data) {
                int count = JsonUtil.jsonElementToInteger(data.get("count"));
                if (count > 0) {
                    // The response can arrive before onCreateOptionsMenu has created the badge, so
                    // it is checked for null.
                    if (txtMsgCount != null) {
                        int msgType = JsonUtil.jsonElementToInteger(data.get("msgType"));
                        txtMsgCount.setTag(msgType);
                        txtMsgCount.setVisibility(View.VISIBLE);
                        txtMsgCount.setText(String.valueOf(count));
                    }
                } else {
                    if (txtMsgCount != null) {
                        txtMsgCount.setTag(3);
                        txtMsgCount.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    //获取活动横幅、区块和头条
    private void getActivities() {
        // Pauses the banner's auto cycle before reloading, so the slider does not advance while
        // its pages are being replaced.
        mSldBanner.stopAutoCycle();
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("locationId", 0);
        params.put("locationType", 1);
        // Old sliders and blocks are removed only on success, so a failed request leaves the
        // previous banner and blocks in place and leaves the flag unset, which holds back the
        // anchor scroll.
        ActivityService.getInstance().getActivitiesV2(params).subscribe(new WcsSubscriber(mActivity) {
            @Override
            public void success(JsonObject data) {
                mSldBanner.removeAllSliders();
                mLlBlocksWrapper.removeAllViews();

                JsonArray bannerActivities = JsonUtil.jsonElementToArray(data.get("bannerActivities"));
                JsonArray blockActivities = JsonUtil.jsonElementToArray(data.get("blockActivities"));
                // Headline notices go to the notice view, and the icon of the first notice is used
                // as the strip's icon; an empty or null list hides the strip.
                List<HotNotice> notices = JsonObjToEntityUtils.getHotNoticesByJsonArray(JsonUtil.jsonElementToArray(data.get("headLineActivities")));

                publicNoticeView.setNotices(notices);
                if (notices != null && notices.size() > 0) {
                    layoutPublicHotNoticeView.setVisibility(View.VISIBLE);
                    String noticeIcon = notices.get(0).getIcon();
                    Glide.with(mActivity).load(noticeIcon).into(ivNoticeIcon);
                } else {
                    layoutPublicHotNoticeView.setVisibility(View.GONE);
                }
                if (bannerActivities.size() > 0) {
                    generateBannerLayout(bannerActivities);
                    mSldBanner.setVisibility(View.VISIBLE);
                } else {
                    mSldBanner.setVisibility(View.GONE);
                }
                //设置显示活动竖列表layout
                if (blockActivities.size() > 0) {
                    generateBlockLayout(blockActivities);
                    mLlBlocksWrapper.setVisibility(View.VISIBLE);
                } else {
                    mLlBlocksWrapper.setVisibility(View.GONE);
                }
                // Set only after banner, notice and block views are built, so the anchor offsets
                // read by the handler come from the finished layout.
                isActivityAndBlockLoadOver = true;
                mHandler.sendEmptyMessage(LOADDATA);
            }


            // Each block entry carries a "type" that picks a template layout and a "block" array
            // with the items for that template's slots; types without a template go to the
            // fallback.
            private void generateBlockLayout(JsonArray blockActivities) {
                int size = blockActivities.size();
                for (int i = 0; i < size; i++) {
                    JsonObject blc = blockActivities.get(i).getAsJsonObject();
                    int blockType = JsonUtil.jsonElementToInteger(blc.get("type"));
                    JsonArray blcs = JsonUtil.jsonElementToArray(blc.get("block"));
                    ViewGroup blockContainView = getViewByBlockType(blockType);
                    if (blockContainView == null) {
                        handleNotFoundBlockTypeException(blcs, blockType);
                    } else {
                        addBlockViewToLlBlocksWrapper(blcs, blockContainView, blockType);
                    }
                }
            }

            // Splits the items into pairs, each shown in template 02. The loop count is a
            // rounded-up division: 5 items give (5 + 2 - 1) / 2 = 3 containers holding items
            // [0,1], [2,3] and [4].
            private void handleNotFoundBlockTypeException(JsonArray blcs, int blockType) {
                int blcsLength = blcs.size();
                int handleCount = 2;
                int loopCount = (blcsLength + handleCount - 1) / handleCount;
                for (int i = 0; i < loopCount; i++) {
                    ViewGroup blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_02, null);
                    JsonArray jsonArray = new JsonArray();
                    int startIdx = i * handleCount;
                    int endIdx = startIdx + handleCount;
                    if (endIdx > blcsLength) {
                        endIdx = blcsLength;
                    }
                    for (int j = startIdx; j < endIdx; j++) {
                        jsonArray.add(blcs.get(j));
                    }
                    addBlockViewToLlBlocksWrapper(jsonArray, blockContainView, blockType);
                }
            }

            // A container tagged "item" is filled from the first entry. Otherwise its tagged
            // descendants are filled in depth-first order, and the container is appended to the
            // wrapper followed by a 1px separator.
            private void addBlockViewToLlBlocksWrapper(JsonArray blcs, ViewGroup blockContainView,
                                                       int blockType) {
                // 检测并初始化竖列表项
                String blockItemViewTag = getBlockItemViewTag(blockContainView);
                if (blockItemViewTag != null && blockItemViewTag.equals("item")) {
                    JsonObject blc = blcs.get(0).getAsJsonObject();
                    setBlockItemViewValueAndClickListener(blc, blockContainView, blockType);
                } else {
                    //递归寻找并初始化竖列表项
                    JsonObject params = new JsonObject();
                    // The index is kept inside a JsonObject rather than an int, so every recursive
                    // call in findBlockItemView advances the same counter.
                    params.add("blocks", blcs);
                    params.addProperty("index", 0);
                    findBlockItemView(params, blockContainView, blockType);
                }

                mLlBlocksWrapper.addView(blockContainView);
                View line = new View(mActivity);
                line.setBackgroundResource(R.drawable.gray_horizontal_separator);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        1);
                // The block was just added, so the child count is at least 1 here and each
                // separator gets the 10dp bottom margin.
                if (mLlBlocksWrapper.getChildCount() > 0) {
                    params.bottomMargin = DensityUtils.dipTopx(mBaseActivity, 10);
                }
                mLlBlocksWrapper.addView(line, params);
            }

            // Maps block types 1 to 6 to their template layouts; any other type returns null,
            // which sends the block to the pairing fallback.
            private ViewGroup getViewByBlockType(int blockType) {
                ViewGroup blockContainView = null;
                switch (blockType) {
                    case 1:
                        blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_01, null);
                        break;
                    case 2:
                        blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_02, null);
                        break;
                    case 3:
                        blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_03, null);
                        break;
                    case 4:
                        blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_04, null);
                        break;
                    case 5:
                        blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_05, null);
                        break;
                    case 6:
                        blockContainView = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_06, null);
                        break;
                }
                return blockContainView;
            }

            // Walks the template depth-first, filling each child tagged "item" with the next
            // entry. The template must not contain more tagged items than there are entries, or
            // blcs.get(index) throws.
            private void findBlockItemView(JsonObject params, ViewGroup blockContainView,
                                           int blockType) {
                // Only ViewGroup children are inspected, so a slot must be a ViewGroup with the
                // tag "item"; a tagged plain View is never filled.
                int blockContainChildCount = blockContainView.getChildCount();
                for (int i = 0; i < blockContainChildCount; i++) {
                    View childView = blockContainView.getChildAt(i);
                    if (childView instanceof ViewGroup) {
                        String blockItemViewTag = getBlockItemViewTag(childView);
                        if (blockItemViewTag != null && blockItemViewTag.equals("item")) {
                            int index = JsonUtil.jsonElementToInteger(params.get("index"));
                            JsonArray blcs = JsonUtil.jsonElementToArray(params.get("blocks"));
                            JsonObject blc = blcs.get(index).getAsJsonObject();
                            setBlockItemViewValueAndClickListener(blc, childView, blockType);
                            params.addProperty("index", index + 1);
                        }
                        // The walk also descends into views that were just filled, so an item
                        // nested inside another item takes the following entry.
                        findBlockItemView(params, (ViewGroup) childView, blockType);
                    }
                }

            }

            // The tag is compared as a string, so a tag set either in layout XML or in code with
            // the text "item" matches.
            private String getBlockItemViewTag(View view) {
                Object tag = view.getTag();
                if (tag == null) {
                    return null;
                }
                return tag.toString();
            }

            // Loads the item's icon and sets its click action. A type 1 block uses bigIcon when
            // that key is present, even if its value is empty.
            private void setBlockItemViewValueAndClickListener(JsonObject blc, View blockItemView,
                                                               int blockType) {
                //设置图片和点击响应
                String icon = JsonUtil.jsonElementToString(blc.get("icon"));
                String bigIcon = JsonUtil.jsonElementToString(blc.get("bigIcon"));
                if (blockType == 1) {
                    //大区块使用bigIcon做的图标
                    if (blc.get("bigIcon") != null) {
                        icon = bigIcon;
                    }
                }
                if (StringUtils.isNotEmpty(icon)) {
                    // GIF URLs are downloaded and decoded off the main thread with GifDrawable,
                    // because Glide here loads only a still image into the GifImageView.
                    if (icon.endsWith(".gif")) {
                        final GifImageView imgGifIcon = (GifImageView) mActivity.getView(blockItemView,
                                R.id.img_icon);
                        final String urlString = icon;
                        // One-element arrays let the anonymous subscriber assign the streams while
                        // the captured variables stay final, and let the finally block close
                        // whatever was opened.
                        final InputStream[] solidInputStream = {null};
                        final BufferedInputStream[] solidBInputStream = {null};

                        try {
                            Observable.create(new ObservableOnSubscribe<GifDrawable>() {
                                @Override
                                public void subscribe(ObservableEmitter<GifDrawable> emitter) throws Exception {
                                    try {
                                        URL e = new URL(urlString);
                                        solidInputStream[0] = FileService.getInstance().getImageFromUrl(e);
                                        GifDrawable gWrapper = null;
                                        if (solidInputStream[0] != null) {
                                            solidBInputStream[0] = new BufferedInputStream(solidInputStream[0]);
                                            // The whole stream is read into memory before
                                            // decoding, so GifDrawable gets a source it can read
                                            // from again.
                                            gWrapper = new GifDrawable(new ByteArrayInputStream(IOUtils.toByteArray(solidBInputStream[0])));
                                        }
                                        // A null stream or drawable emits nothing, and the icon
                                        // keeps its default image.
                                        if (gWrapper != null) {
                                            emitter.onNext(gWrapper);
                                        }
                                    } finally {
                                        // Both streams are closed in finally, so a download or
                                        // decode failure still releases them before the error
                                        // reaches the subscriber.
                                        if (solidInputStream[0] != null) {
                                            try {
                                                solidInputStream[0].close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            solidInputStream[0] = null;
                                        }
                                        if (solidBInputStream[0] != null) {
                                            try {
                                                solidBInputStream[0].close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            solidBInputStream[0] = null;
                                        }
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new GifSubscriber(mActivity) {
                                    @Override
                                    public void success(GifDrawable data) {
                                        imgGifIcon.setImageDrawable(data);
                                    }
                                });
                        } catch (Exception e) {
                            // This catch sees only exceptions thrown while building or subscribing
                            // the chain; failures inside subscribe go to GifSubscriber instead.
                            e.printStackTrace();
                        }
                    } else {
                        GifImageView imgIcon = (GifImageView) mActivity.getView(blockItemView, R.id.img_icon);
                        Glide.with(mActivity).load(icon).into(imgIcon);
                    }
                }
                // blc is captured here, so each block view opens its own entry's link.
                blockItemView.setOnClickListener(view -> {
                    // When offline the toast is shown but navigation still continues.
                    if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                        Toast.makeText(mBaseActivity, R.string.msg_network_exception,
                                Toast.LENGTH_SHORT).show();
                    }
                    String url = JsonUtil.jsonElementToString(blc.get("url"));
                    // An empty url opens the activity page from the JSON. An app-recognised url is
                    // opened as a deep-link intent carrying only the data URI, and any other url
                    // also goes to the activity page.
                    if (StringUtils.isEmpty(url)) {
                        switchToActivityPage(blc);
                    } else if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        ActivityUtility.switchTo(mActivity, intent);
                    } else {
                        switchToActivityPage(blc);
                    }
                });
            }

            // Adds one text slider per banner with its name as caption and icon as image. The
            // banner JSON is stored in the slider bundle for onSliderClick.
            private void generateBannerLayout(JsonArray bannerActivities) {
                int size = bannerActivities.size();
                for (int i = 0; i < size; i++) {
                    JsonObject ban = bannerActivities.get(i).getAsJsonObject();
                    String title = JsonUtil.jsonElementToString(ban.get("name"));
                    String icon = JsonUtil.jsonElementToString(ban.get("icon"));
                    TextSliderView textSliderView = new TextSliderView(mActivity);
                    textSliderView.description(title).image(icon).setScaleType(
                            BaseSliderView.ScaleType.Fit).setOnSliderClickListener(HomeFragment.this);
                    textSliderView.getBundle().putString("extra", ban.toString());
                    mSldBanner.addSlider(textSliderView);
                }
                // With one banner the indicator is hidden and the duration set to 0; with several,
                // the centred indicator is shown and the 5000 ms duration is applied after a 5
                // second delay.
                if (size == 0) {
                    mFlVpBannerWrapper.setVisibility(View.GONE);
                } else if (size > 1) {
                    mSldBanner.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mHandler.postDelayed(() -> mSldBanner.setDuration(5000), 5000);
                } else {
                    mSldBanner.setIndicatorInVisible();
                    mSldBanner.setDuration(0L);
                }

                mActivity.hideProgressView(mFlVpBannerWrapper);
            }

        });
    }

    //获取所有的标签
    public void getTopTags() {
        // Stops the banner's auto cycle before loading the tag grid.
        mSldBanner.stopAutoCycle();
        getUserTag();
    }

    //获取首页分类
    private void getTopCategories() {
        // The city id is narrowed from long to int for this request, unlike the other requests,
        // which send it unchanged or as a string.
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", Long.valueOf(city.getCityId()).intValue());
        TagService.getInstance().getTopCategoriesV2(params)
            .subscribe(new WcsSubscriber(mActivity) {
                @Override
                public void success(JsonObject data) {
                    // The progress view is hidden before the categories are built; on error it
                    // stays visible and isCategoryLoadOver stays false.
                    mActivity.hideProgressView(mFlNsgvCategoryWrapper);
                    JsonArray categories = JsonUtil.jsonElementToArray(data.get("categories"));
                    generateCategoryLayout(categories);
                    isCategoryLoadOver = true;
                    mHandler.sendEmptyMessage(LOADDATA);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                // Reuses the row container found by its id on a reload and empties it, so a
                // refresh does not stack a second row of boxes.
                private void generateCategoryLayout(JsonArray categories) {
                    LinearLayout categoryLayout = (LinearLayout) mFlNsgvCategoryWrapper.findViewById(R.id.home_category_layout);
                    if (categoryLayout == null) {
                        // The third argument is a layout weight; the row itself is 90dp high.
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                DensityUtils.dipTopx(mActivity, 90), 4);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        categoryLayout = new LinearLayout(mActivity);
                        categoryLayout.setId(R.id.home_category_layout);
                        mFlNsgvCategoryWrapper.addView(categoryLayout, params);
                    } else {
                        categoryLayout.removeAllViews();
                    }
                    // Every box gets weight 1 with full width, so the boxes split the row evenly
                    // whatever their number.
                    int size = categories.size();
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1);
                    for (int i = 0; i < size; i++) {
                        JsonObject cat = categories.get(i).getAsJsonObject();
                        final int id = JsonUtil.jsonElementToInteger(cat.get("id"));
                        final String name = JsonUtil.jsonElementToString(cat.get("name"));
                        String icon = JsonUtil.jsonElementToString(cat.get("icon"));
                        String url = JsonUtil.jsonElementToString(cat.get("url"));
                        final String clickUrl = JsonUtil.jsonElementToString(cat.get("clickUrl"));
                        View view = null;
                        final JsonObject jsonObject = cat;
                        int isGifType = JsonUtil.jsonElementToInteger(cat.get("iconType"));
                        // An iconType of 2 uses the gif box layout with the bundled src_anim
                        // drawable; the category's icon URL is not loaded for this case.
                        if (isGifType == 2) {
                            view = getLayoutInflater().inflate(R.layout.box_gif_view, null);
                            final GifImageView imgIcon = (GifImageView) mActivity.getView(view,
                                    R.id.img_icon_gif);
                            TextView txtName = (TextView) mActivity.getView(view, R.id.txt_name);
                            imgIcon.setImageResource(R.drawable.src_anim);

                            txtName.setText(name);
                            if (i == size - 1) {
                                view.setTag("last");
                            }
                            // A non-empty url opens the activity page; otherwise ProjectActivity
                            // opens with the category id, name and clickUrl.
                            view.setOnClickListener(view1 -> {
                                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                                    Toast.makeText(mBaseActivity, R.string.msg_network_exception,
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (StringUtils.isNotEmpty(url)) {
                                    switchToActivityPage(jsonObject);
                                } else {
                                    Params params1 = new Params();
                                    params1.put("id", id);
                                    params1.put("name", name);
                                    params1.put("clickUrl", clickUrl);
                                    ActivityUtility.switchTo(activity, ProjectActivity.class,
                                            params1);
                                }
                            });
                        } else {
                            view = getLayoutInflater().inflate(R.layout.box_view, null);
                            ImageView imgIcon = (ImageView) mActivity.getView(view, R.id.img_icon);
                            TextView txtName = (TextView) mActivity.getView(view, R.id.txt_name);
                            if (StringUtils.isNotEmpty(icon)) {
                                Glide.with(mActivity).load(icon).into(imgIcon);
                            }
                            txtName.setText(name);
                            if (i == size - 1) {
                                view.setTag("last");
                            }
                            // A non-empty url opens the activity page; otherwise ProjectsActivity
                            // opens as a tag search for this category.
                            view.setOnClickListener(view1 -> {
                                // 启动搜索页
                                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                                    Toast.makeText(mBaseActivity, R.string.msg_network_exception,
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (StringUtils.isNotEmpty(url)) {
                                    switchToActivityPage(jsonObject);
                                } else {
                                    Params params12 = new Params();
                                    params12.put("tagId", id);
                                    params12.put("tagName", name);
                                    params12.put("searchType", 3);
                                    params12.put("type", 1);
                                    params12.put("pageType", 3);
                                    ActivityUtility.switchTo(activity, ProjectsActivity.class, params12);
                                }
                            });
                        }
                        // Boxes are added in response order, so the server's order is the order
                        // shown.
                        categoryLayout.addView(view, params);
                    }
                }
            });
    }

    //获取推荐项目
    private void getRecommendProjects() {
        ProjectService.getInstance();
        City city = LocationService.getInstance().getSelectedCity();

        // The city id is sent as a string for this request.
        Map params = new HashMap<>();
        params.put("cityId", city.getCityId() + "");
        ProjectService.getInstance().getRecommendProjectsV2(params).subscribe(
                new WcsSubscriber(mActivity) {
                    @Override
                    public void success(JsonObject data) {
                        // The list is cleared only on success, so a failed refresh keeps the
                        // projects already shown.
                        projects.clear();
                        // The pull-to-refresh spinner is ended by this request's success or error.
                        rfLvTask.onRefreshComplete();
                        // Each element of "projects" must be a JSON object, because
                        // getAsJsonObject throws on any other element.
                        JsonArray array = JsonUtil.jsonElementToArray(data
                                .get("projects"));
                        for (int i = 0, il = array.size(); i < il; i++) {
                            JsonObject project = array.get(i).getAsJsonObject();
                            projects.add(project);
                        }
                        // The adapter wraps this same list, so notifying it is enough to show the
                        // new rows.
                        mRecommendProjectsListViewAdapter.notifyDataSetChanged();
                        isRecommendLoadOver = true;
                        mHandler.sendEmptyMessage(LOADDATA);

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        rfLvTask.onRefreshComplete();
                    }
                });

    }

    /**
     * A box named like the localized "all" string opens TagsActivity. A redirectType of 2 switches
     * to the task tab, and anything else opens AggregationActivity. Both activities are started
     * with request code AggregationActivity.LABELACTIVITY_REQUESTCODE.
     */
    private OnClickListener getBoxviewClickListener(final long id, final int redirectType,
                                                    final String name) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the toast is shown and the tap still goes on to navigate.
                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, R.string.msg_network_exception,
                            Toast.LENGTH_SHORT).show();
                }
                // The "all" box is recognised by comparing its name with the localized "all"
                // string, not by its id, so a tag with that exact name also opens TagsActivity.
                if (name.equals(ResourceReader.readString(mBaseActivity, R.string.all))) {
                    ActivityUtility.switchTo(mBaseActivity, TagsActivity.class, AggregationActivity.LABELACTIVITY_REQUESTCODE);
                } else {
                    Params params = new Params();
                    params.put("id", id);
                    params.put("redirectType", redirectType);
                    if (redirectType == 2) {
                        mActivity.switchToTaskFragment();
                    } else {
                        ActivityUtility.switchTo(activity, AggregationActivity.class, params, AggregationActivity.LABELACTIVITY_REQUESTCODE);
                    }
                }

            }
        };
    }

    //获取用户的标签
    private void getUserTag() {
        // The saved id string is sent to one of two tag endpoints, chosen by isChinaEdition;
        // before any save it is the Prefs default "".
        Observable<com.brarara.service.http.Response> observable;
        if (SystemService.getInstance().isChinaEdition()) {
            // The Prefs key is the user id as text, for example "42", matching the key written by
            // saveUserTagIds.
            observable = TagService.getInstance().getTopTags3(Prefs.getString("" + UserService.getInstance().getUserId(), ""));
        } else {
            observable = TagService.getInstance().getTopTags2(Prefs.getString("" + UserService.getInstance().getUserId(), ""));
        }
        // Only success is handled here, so on error the tag progress view stays and isTagsLoadOver
        // stays false.
        observable.subscribe(
                new WcsSubscriber(mActivity) {
                    @Override
                    public void success(JsonObject data) {
                        parseData(data);
                    }
                });
    }

    //解析数据
    private void parseData(JsonObject data) {
        // The response must contain an "all" object with an id; generateTopTagLayout reads that id
        // for every box.
        JsonArray tags = JsonUtil.jsonElementToArray(data.get("tags"));
        JsonObject all = JsonUtil.jsonElementToJsonObject(data.get("all"));
        // The grid is built before the flag is set and LOADDATA posted, so the offsets used for
        // the anchor scroll include the tag pager.
        generateTopTagLayout(all, tags);
        mActivity.hideProgressView(mFlVpTagWrapper);
        isTagsLoadOver = true;
        mHandler.sendEmptyMessage(LOADDATA);

    }

    //配置tag layout
    private void generateTopTagLayout(JsonObject all, JsonArray tags) {
        // Emptied first because generateTopTagLayout appends pages; without this a reload would
        // add new pages after the old ones.
        vpTagViews.clear();
        int rowCount;
        int colCount;
        // The edition check sets 5 columns in one edition and 4 in the other; the row count rounds
        // up.
        if (SystemService.getInstance().isChinaEdition()) {
            colCount = 5;
        } else {
            colCount = 4;
        }
        JsonArray result = new JsonArray();
        JsonArray usertTags = getJsonArray(all, tags);
        int size = usertTags.size();
        // For example, 11 tags with 4 columns give 11 / 4 = 2 with remainder 3, so 3 rows; the
        // last row holds 3 tags and 1 empty box.
        if (size % colCount == 0) {
            rowCount = size / colCount;
        } else {
            rowCount = size / colCount + 1;
        }
        userChannelList.clear();
        // k walks the merged tag list across all rows, and each row becomes one pager page.
        int k = 0;
        for (int i = 0; i < rowCount; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    DensityUtils.dipTopx(mActivity, 90), 4);
            params.gravity = Gravity.CENTER_VERTICAL;
            LinearLayout ll = new LinearLayout(mActivity);
            LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 1);
            // A box is inflated for every column even when no tags are left, so partly filled rows
            // keep the same column widths.
            for (int j = 0; j < colCount; j++) {
                View view = getLayoutInflater().inflate(R.layout.box_view, null);
                ll.addView(view, params2);
                if (k < size) {
                    JsonObject cat = usertTags.get(k).getAsJsonObject();
                    int id = JsonUtil.jsonElementToInteger(cat.get("id"));
                    String name = JsonUtil.jsonElementToString(cat.get("name"));
                    String icon = JsonUtil.jsonElementToString(cat.get("icon"));
                    int redirectType = JsonUtil.jsonElementToInteger(cat.get("redirectType"));
                    long userId = id;
                    // Skips ids already listed and the "all" tag's id, so userChannelList holds
                    // each shown tag once.
                    if (!isContain(userId) && (all.getAsJsonObject().get("id").getAsInt() != id)) {
                        ChannelItem channelItem = new ChannelItem(userId, name, icon, i, 0);
                        userChannelList.add(channelItem);
                    }
                    ImageView imgIcon = (ImageView) mActivity.getView(view, R.id.img_icon);
                    TextView txtName = (TextView) mActivity.getView(view, R.id.txt_name);
                    if (StringUtils.isNotEmpty(icon)) {
                        Glide.with(mActivity).load(icon).into(imgIcon);
                    }
                    txtName.setText(name);
                    // The click listener gets the tag's redirectType, which decides whether a tap
                    // switches to the task tab or opens AggregationActivity.
                    view.setOnClickListener(getBoxviewClickListener(userId, redirectType, name));
                    k++;
                }
            }
            vpTagViews.add(ll);
        }
        // A new adapter is set each time because the page views were rebuilt; the old adapter
        // would refer to views that are gone.
        mVpTag.setAdapter(new TopTagsViewPagerAdapter());
        // A single page hides the dot indicator with INVISIBLE, so the space it takes in the
        // layout is kept.
        if (rowCount == 1) {
            mCcpidTag.setVisibility(View.INVISIBLE);
        } else {
            mCcpidTag.setVisibility(View.VISIBLE);
            mCcpidTag.setViewPager(mVpTag);
        }
        // Writes the ids of the tags just shown, so the next getUserTag call sends them to the
        // server.
        saveUserTagIds();

    }

    /**
     * Places "all" first, then the server tags, and keeps only the first occurrence of each id.
     * For example, "all" with id 0 and tags with ids 5, 7, 5, 0 give [all, 5, 7].
     */
    private JsonArray getJsonArray(JsonObject all, JsonArray tags) {
        JsonArray result = new JsonArray();
        JsonArray userTags = new JsonArray();
        userTags.add(all);
        userTags.addAll(tags);
        int len = userTags.size();
        // Marks each later element whose id matches an earlier kept one; the second loop copies
        // only unmarked elements, keeping their order.
        boolean isRepeat[] = new boolean[len];
        for (int i = 0; i < len; i++) {
            // Marked elements are skipped as the outer element, because every element they match
            // was already marked by the one they repeat.
            if (isRepeat[i] == false) {
                for (int j = i + 1; j < len; j++) {
                    JsonObject cat = userTags.get(j).getAsJsonObject();
                    long first = JsonUtil.jsonElementToLong(cat.get("id"));
                    JsonObject cat2 = userTags.get(i).getAsJsonObject();
                    long second = JsonUtil.jsonElementToLong(cat2.get("id"));
                    if (first == second) {
                        isRepeat[j] = true;
                    }
                }
            }
        }

        for (int k = 0; k < userTags.size(); k++) {
            if (!isRepeat[k]) {
                result.add(userTags.get(k));
            }
        }
        return result;
    }

    /**
     * 获取服务器的标签数据
     *
     * @param channelTagCount
     */
    private void getServerTag(final int channelTagCount) {

        // Builds a fixed grid of 2 rows by 4 columns from "all" plus either the user's saved
        // labels or the server's tags, depending on channelTagCount.
        TagService.getInstance().getTopTagsV2_2().subscribe(
                new WcsSubscriber(mActivity) {
                    @Override
                    public void success(JsonObject data) {
                        // Cleared here because the local generateTopTagLayout below appends pages
                        // without clearing.
                        vpTagViews.clear();
                        JsonArray tags = JsonUtil.jsonElementToArray(data
                                .get("tags"));
                        JsonObject all = JsonUtil
                                .jsonElementToJsonObject(data.get("all"));
                        generateTopTagLayout(all, tags, channelTagCount);
                        mActivity.hideProgressView(mFlVpTagWrapper);
                        isTagsLoadOver = true;
                        mHandler.sendEmptyMessage(LOADDATA);

                    }

                    private void generateTopTagLayout(JsonObject all, JsonArray tags,
                                                      int channelTagCount) {
                        JsonArray result = new JsonArray();
                        result.add(all);
                        // A positive count uses the labels stored in LabelTable plus unselected
                        // server tags. Otherwise the server tags are used as they are, and the
                        // first three are seeded into LabelTable once.
                        if (channelTagCount > 0) {
                            result.addAll(getApplicableTags(tags));
                        } else {
                            result.addAll(tags);
                            if (UserService.getInstance().isLogin()) {
                                int count = LabelTable.getInstance().getLabelCount();
                                // Seeds only for a logged-in user with an empty label table who
                                // has not been seeded in this fragment yet; it reads tags 0 to 2,
                                // so the server must return at least three tags.
                                if (!isFixedTagsSaved && count == 0) {
                                    for (int i = 0; i < 3; i++) {
                                        JsonObject cat = tags.get(i).getAsJsonObject();
                                        LabelTable.getInstance().createLabel(cat, "tags");
                                    }
                                    // The flag is written to shared preferences as well as to the
                                    // field.
                                    SharedPrefsUtils.setBooleanPreference(getActivity(), IS_FIXED_TAGS_SAVED, true);
                                    isFixedTagsSaved = true;
                                }
                            }
                        }
                        // The grid always fills 8 boxes, so result must hold at least 8 entries,
                        // or result.get(k) throws.
                        int rowCount = 2;
                        int colCount = 4;
                        int k = 0;
                        for (int i = 0; i < rowCount; i++) {
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    DensityUtils.dipTopx(mActivity, 90), 4);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            LinearLayout ll = new LinearLayout(mActivity);
                            LayoutParams params2 = new LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                                    1);
                            for (int j = 0; j < colCount; j++) {
                                View view = getLayoutInflater().inflate(R.layout.box_view,
                                        null);

                                ll.addView(view, params2);
                                // k stops at 8, the number of boxes in the 2 by 4 grid.
                                if (k < 8) {
                                    JsonObject cat = result.get(k).getAsJsonObject();
                                    int id = JsonUtil.jsonElementToInteger(cat.get("id"));
                                    String name = JsonUtil.jsonElementToString(cat.get("name"));
                                    String icon = JsonUtil.jsonElementToString(cat.get("icon"));
                                    int redirectType = JsonUtil.jsonElementToInteger(cat
                                            .get("redirectType"));
                                    ImageView imgIcon = (ImageView) mActivity.getView(view,
                                            R.id.img_icon);
                                    TextView txtName = (TextView) mActivity.getView(view,
                                            R.id.txt_name);
                                    if (StringUtils.isNotEmpty(icon)) {
                                        Glide.with(mActivity).load(icon).into(imgIcon);
                                    }
                                    txtName.setText(name);
                                    view.setOnClickListener(getBoxviewClickListener(id, redirectType, name));
                                    k++;
                                }
                            }
                            vpTagViews.add(ll);
                        }
                        // The indicator is shown here without a row check, since the grid always
                        // has two rows.
                        mVpTag.setAdapter(new TopTagsViewPagerAdapter());
                        mCcpidTag.setVisibility(View.VISIBLE);
                        mCcpidTag.setViewPager(mVpTag);
                    }

                    // Returns the saved labels first, then server tags whose ids are not among
                    // them, so that together with "all" the grid gets 8 entries.
                    private JsonArray getApplicableTags(JsonArray tags) {
                        JsonArray result = new JsonArray();
                        UserService.getInstance().getUserId();
                        // The label table is the source of the user's chosen tags; each label is
                        // turned back into a JSON object with id, name and icon.
                        ArrayList<ChannelItem> umTags = LabelTable.getInstance()
                                .getChannelList();
                        ArrayList<Long> selectedTags = new ArrayList<>();
                        for (int i = 0; i < umTags.size(); i++) {
                            ChannelItem channelItem = umTags.get(i);
                            selectedTags.add(channelItem.getId());
                            JsonObject item = new JsonObject();
                            item.addProperty("id", channelItem.getId());
                            item.addProperty("name", channelItem.getName());
                            item.addProperty("icon", channelItem.getIcon());
                            result.add(item);
                        }
                        // For example, 3 saved labels leave 8 - 1 - 3 = 4 server tags. If 7 or
                        // more labels are saved, count starts at 0 or below, never reaches 0
                        // again, and every unselected server tag is appended.
                        int count = 8 - 1 - umTags.size();
                        for (int i = 0; i < tags.size(); i++) {
                            JsonObject item = tags.get(i).getAsJsonObject();
                            Long id = JsonUtil.jsonElementToLong(item.get("id"));
                            // Selected ids are kept as Long so that contains compares by value
                            // with the boxed id read from each tag.
                            if (!selectedTags.contains(id)) {
                                result.add(item);
                                count--;
                                if (count == 0) {
                                    break;
                                }
                            }
                        }

                        return result;
                    }
                });
    }

    /**
     * Only takes effect once all four loads are done; the handler compares the value with the four
     * section names and scrolls to position 1 with no offset for any other value.
     */
    public void setAnchor(String position) {
        this.anchor = position;
    }

    /**
     * Posts LOADDATA so the scroll runs once it is allowed. It needs init to have run, because
     * mHandler is null before that.
     */
    public void scrollToAnchor() {
        mHandler.sendEmptyMessage(LOADDATA);
    }

    /**
     * The onEventMainThread name makes EventBus deliver this event on the main thread, so the
     * reload starts from the UI thread.
     */
    public void onEventMainThread(RefreshHomePageEvent refreshHomePageEvent) {
        if (refreshHomePageEvent.isNeedRefresh) {
            pullDownToRefresh();
        }
    }


    /**
     * Serializes the grid's tag ids as a bracketed, comma-separated list; ids 5 and 7 give
     * "[5,7]", and an empty list gives "[]".
     */
    private void saveUserTagIds() {
        String contactId = "";
        StringBuilder channelTagIds = new StringBuilder();
        channelTagIds.append("[");
        int userChannelSize = userChannelList.size();
        for (int i = 0; i < userChannelSize; i++) {
            ChannelItem item = userChannelList.get(i);
            channelTagIds.append(item.getId());
            if (i < userChannelSize - 1) {
                channelTagIds.append(",");
            }
        }
        channelTagIds.append("]");
        // The key is the user id as text, the same key getUserTag reads.
        contactId = "" + UserService.getInstance().getUserId();
        Prefs.putString(contactId, channelTagIds.toString());
    }

    /**
     * Linear search by id; it keeps userChannelList free of duplicates while the grid is built.
     */
    private boolean isContain(long id) {
        for (int i = 0; i < userChannelList.size(); i++) {
            if (userChannelList.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pages are the prebuilt row views in vpTagViews; the adapter only adds and removes them and
     * creates no views itself.
     */
    private class TopTagsViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return vpTagViews.size();
        }

        /**
         * The position is checked because vpTagViews can be cleared and rebuilt before the pager
         * destroys the old pages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < vpTagViews.size()) {
                View view = vpTagViews.get(position);
                container.removeView(view);
            }

        }

        /**
         * Returns the row view itself as the page key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = vpTagViews.get(position);
            container.addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
