/*
 * Shows a tabbed pager of channel fragments: a leading "all" tab built locally plus one tab per
 * tag fetched from the top-tags request. onCreateHandledException builds the shared channelItems
 * list, the sort list and its popup, then wires the pager, the indicator and a page-change
 * listener that asks each newly selected fragment for new data. Picking a sort entry stores
 * sortType and selectedPos and asks the current fragment for sorted data. Returning from
 * TagsActivity either rebuilds channelItems from LabelTable or only refreshes the current
 * fragment. The pager adapter reads channelItems directly, so every change to that list is
 * followed by notifyDataSetChanged on the adapter and the indicator.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SupportSortViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.taskinterface.TagInterface;
import com.brarara.wcs.ui.fragment.ChannelFragment;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class AggregationActivity extends BaseWebViewActivity implements TagInterface {

    /**
     * Request code used to open TagsActivity and matched again in onActivityResult.
     */
    public static final int LABELACTIVITY_REQUESTCODE = 4000;

    /**
     * Result code this activity sets whenever it closes by back or home; when the tags screen
     * returns it, the whole channel list is rebuilt.
     */
    public static final int LABELDATA_CHAGED = 4001;

    /**
     * Result code from the tags screen that keeps the channel list and only refreshes the visible
     * fragment.
     */
    public static final int LABELDATA_NOT_CHAGED = 4002;

    @BindView(R.id.pager)
    ViewPager pager;

    @BindView(R.id.indicator)
    TabPageIndicator indicator;

    private LabelPagerAdapter adapter;

    /**
     * Item count per page position, written through putSize.
     */
    private SparseIntArray dataSizeArray;

    /**
     * Set when the channel list is rebuilt after the tags screen; setTabSelected reads and clears
     * it to choose between firing the page listener itself and moving the pager.
     */
    private boolean isActivityResult;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Ordered tabs, where pager position i maps to index i; index 0 is the "all" item with id -1,
     * because every build of the list adds it first.
     */
    private ArrayList<ChannelItem> channelItems;

    long userId = -1;

    @BindView(R.id.imgBtn_addLabel)
    ImageButton imgBtnAddLabel;

    @BindView(R.id.indicatorLayout)
    RelativeLayout indicatorLayout;
    /**
     * Channel id of the tab to open, taken from the "id" extra and -1 when absent; setTabSelected
     * skips index 0, so -1 ends on the "all" tab anyway.
     */
    private long selectedId = -1;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_more_task);
        ButterKnife.bind(this);
        dataSizeArray = new SparseIntArray();
        selectedId = getLongExtra("id", -1);
        sortList = new ArrayList<JsonObject>();
        channelItems = new ArrayList<>();
        // The sort adapter has to exist before initPopUpWindow, because the popup's list view is
        // bound to it there.
        sortAdapter = new EasyAdapter<JsonObject>(this, SupportSortViewHolder.class, sortList);

        userId = UserService.getInstance().getUserId();
        initHeaderTag();
        imgBtnAddLabel.setOnClickListener(imgBtnAddLabelClickListener);
        // The popup is built only once and is reused by the sort menu item.
        if (sortPopUpWindow == null) {
            sortPopUpWindow = initPopUpWindow();
        }
        getSupportSorting();
        // Keeps three pages on each side alive, so registeredFragments can hold up to seven
        // fragments at a time.
        pager.setOffscreenPageLimit(3);
        adapter = new LabelPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with swipes, then asks the newly visible fragment to
                // load; it is null when that page has not been instantiated yet.
                indicator.setCurrentItem(position);
                indicator.notifyDataSetChanged();
                ChannelFragment fragment = adapter.getRegisteredFragment(position);
                if (fragment != null) {
                    fragment.getNewData();
                }
            }
        };
        pager.setOnPageChangeListener(pageChangeListener);

        // The guide overlay, anchored on the indicator bar and the add-tag button, appears only in
        // the China edition.
        if(SystemService.getInstance().isChinaEdition()){
            GuidePageManager.showGuideView(this, indicatorLayout, imgBtnAddLabel, 200, GuidePageTipsView.GUIDE_TYPE_AGGREGATION);
        }

    }

    private View.OnClickListener imgBtnAddLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tags screen reports back through onActivityResult with LABELDATA_CHAGED or
            // LABELDATA_NOT_CHAGED.
            ActivityUtility.switchTo(AggregationActivity.this, TagsActivity.class, LABELACTIVITY_REQUESTCODE);
        }
    };


    /**
     * Seeds the list with the "all" item (id -1) before the user's tags are appended
     * asynchronously.
     */
    private void initHeaderTag() {
        ChannelItem channelItemAll = new ChannelItem(-1, getResources().getString(R.string.all), -1, 0);
        channelItems.add(channelItemAll);
        getUserTag();
    }

    /**
     * load the user's top tags
     */
    private void getUserTag() {
        // The user's saved tag order is kept in Prefs under the user id string, or an empty string
        // when none is stored; the edition decides which endpoint receives it.
        boolean isChinaEdition = SystemService.getInstance().isChinaEdition();
        String currentUserId = "" + UserService.getInstance().getUserId();
        String orders = Prefs.getString(currentUserId, "");
        (isChinaEdition ? TagService.getInstance().getTopTags3(orders) :
                TagService.getInstance().getTopTags2(orders))
                .subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                // Each tag is appended after "all" with its array index as the order, so the first
                // tag lands at pager position 1.
                JsonArray channelArray = JsonUtil.jsonElementToArray(jsonObject.get("tags"));
                for (int i = 0; i < channelArray.size(); i++) {
                    JsonObject object = channelArray.get(i).getAsJsonObject();
                    long id = JsonUtil.jsonElementToLong(object.get("id"));
                    String name = JsonUtil.jsonElementToString(object.get("name"));
                    String icon = JsonUtil.jsonElementToString(object.get("icon"));
                    channelItems.add(new ChannelItem(id, name, icon, i, 0));
                }
                adapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
                setTabSelected();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void putSize(int position, int size) {
        dataSizeArray.put(position, size);
    }

    /**
     * Home reports the list as changed and closes; every menu item is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(LABELDATA_CHAGED);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(LABELDATA_CHAGED);
        finish();
    }

    /**
     * Supplies one ChannelFragment per channelItems entry and tracks the live fragments by
     * position so the page listener can reach them.
     */
    class LabelPagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<ChannelFragment> registeredFragments = new SparseArray<>();

        public LabelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public ChannelFragment getItem(int i) {
            // A new fragment learns its channel id and tab index only through its arguments.
            ChannelFragment hotRankFragment = new ChannelFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("channelId", channelItems.get(i).getId());
            bundle.putInt("index", i);
            hotRankFragment.setArguments(bundle);
            return hotRankFragment;
        }

        @Override
        public int getCount() {
            return channelItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged recreate all pages, which the code
            // needs because the channel list can be replaced or reordered wholesale.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelItems.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can hand back a fragment that already exists for this position, so
            // the channel id argument is rewritten from the current list before the fragment is
            // recorded.
            ChannelFragment fragment = (ChannelFragment) super.instantiateItem(container, position);
            fragment.getArguments().putLong("channelId", channelItems.get(position).getId());
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry first means getRegisteredFragment returns null for pages that are
            // no longer live.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public ChannelFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        MenuItem item_sort = menu.findItem(R.id.menuItem_sort);
        // The sort item toggles the popup, which opens just below the status and action bars,
        // offset by getTopBarHeight.
        item_sort.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (sortPopUpWindow != null && sortPopUpWindow.isShowing()) {
                    sortPopUpWindow.dismiss();
                } else {
                    View parent = getWindow().getDecorView();
                    sortPopUpWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, getTopBarHeight(AggregationActivity.this));
                }
                return true;
            }
        });
        return true;
    }

    /**
     * sortList is filled by getSupportSorting and shown in lsvSortData through sortAdapter; the
     * popup reads entries from it by position.
     */
    private ArrayList<JsonObject> sortList;
    private EasyAdapter<JsonObject> sortAdapter;
    private PopupWindow sortPopUpWindow;
    private ListView lsvSortData;

    /**
     * get sorting type
     */
    private void getSupportSorting() {
        // Sort options depend on the selected city; searchType is sent as 4.
        Map<String, Object> query = new HashMap<>();
        query.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        query.put("searchType", 4);

        TaskService.getInstance().getSupportSortingv2(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                // Every entry in "sortings" is appended to the shared list; without that array the
                // list stays as it was but the adapter is still notified.
                if (StringUtils.isNotEmpty(jsonObject.toString())) {
                    JsonArray sortings = JsonUtil.jsonElementToArray(jsonObject.get("sortings"));
                    if (sortings != null) {
                        int size = sortings.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject _obj = sortings.get(i).getAsJsonObject();
                            sortList.add(_obj);
                        }
                    }
                    sortAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds the status bar height to the action bar height. The status bar height is read by
     * reflection from the platform's internal dimen resource and counts as 0 if that lookup fails.
     * For example, a 72 px status bar and a 168 px action bar give 240.
     */
    public int getTopBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int actionBarHeight = getActionBarHeight();
        statusBarHeight += actionBarHeight;
        return statusBarHeight;
    }

    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Builds a full-width popup whose height is the screen minus the top bar, so it fills the area
     * below the bars where onCreateOptionsMenu places it.
     */
    private PopupWindow initPopUpWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_sort, null);
        lsvSortData = (ListView) getView(contentView, R.id.lsv_sort);
        lsvSortData.setAdapter(sortAdapter);

        // height: screen height minus the top bar
        int screenHeight = DensityUtils.getScreenSize(this)[1] - getTopBarHeight(this);
        int screenWidth = -1; // match_parent

        final PopupWindow popUpWindow = new PopupWindow(contentView, screenWidth, screenHeight);
        popUpWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popUpWindow.setOutsideTouchable(true);
        popUpWindow.setFocusable(true);
        popUpWindow.update();
        popUpWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));

        popUpWindow.getContentView().setFocusableInTouchMode(true);
        popUpWindow.getContentView().setFocusable(true);

        // A pick stores the entry's "type" as sortType and its row as selectedPos, then applies
        // the sort to the visible page only.
        lsvSortData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortType = JsonUtil.jsonElementToInteger(sortList.get(position).get("type"));
                sortPopUpWindow.dismiss();
                selectedPos = position;
                refreshSortedData();
            }
        });

        // Taps on the popup's content outside the list close it without changing the sort.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpWindow.dismiss();
            }
        });

        return popUpWindow;
    }

    /**
     * Stays -1 until a sort entry is chosen, and that value is exposed through getSortType.
     */
    private int sortType = -1;

    public int getSortType() {
        return sortType;
    }

    private int selectedPos;

    public int getSelectedPos() {
        return selectedPos;
    }

    public long getCurrentChannelId() {
        // The pager's current item indexes channelItems directly, so this relies on the list and
        // the pages being in step.
        return channelItems.get(pager.getCurrentItem()).getId();
    }

    /**
     * refresh sorted data
     */
    private void refreshSortedData() {
        // instantiateItem returns the live fragment for the current position when one exists; the
        // sort type travels through its arguments before the fragment is asked to reload.
        ChannelFragment fragment = (ChannelFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        fragment.getArguments().putInt("sortType", sortType);
        fragment.getSortedData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the tags screen is handled; any other request or result code is ignored.
        switch (requestCode) {
            case LABELACTIVITY_REQUESTCODE:
                switch (resultCode) {
                    case LABELDATA_CHAGED:
                        // The list is rebuilt from LabelTable with "all" first, and the flag makes
                        // setTabSelected fire the page listener itself, since the pager position
                        // may not change.
                        isActivityResult = true;
                        channelItems.clear();
                        ChannelItem channelItemAll = new ChannelItem(-1, getResources().getString(R.string.all), -1, 0);
                        channelItems.add(channelItemAll);
                        channelItems.addAll(LabelTable.getInstance().getChannelList());
                        adapter.notifyDataSetChanged();
                        indicator.notifyDataSetChanged();
                        setTabSelected();
                        break;
                    case LABELDATA_NOT_CHAGED:
                        // Nothing about the tabs changed, so only the visible fragment redraws its
                        // data.
                        ChannelFragment fragment = (ChannelFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
                        fragment.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }

    /**
     * get labelIds string from current channels
     */
    public String getChannelStr() {
        // Produces a bracketed id list such as "[-1,12,7]"; the trailing comma is dropped when
        // there is at least one item, and an empty list gives "[]".
        StringBuilder stringBuilder = new StringBuilder();
        int channelCount = channelItems.size();
        stringBuilder.append("[");
        for (int i = 0; i < channelCount; i++) {
            stringBuilder.append(channelItems.get(i).getId()).append(",");
        }
        if (channelCount > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int getTagId() {
        // The long id is narrowed to int, so the "all" tab gives -1.
        return (int) channelItems.get(pager.getCurrentItem()).getId();
    }


    private void setTabSelected() {
        // falls back to the "all" tab when the selected id is not found
        int selectedPosition = 0;
        // The search starts at index 1 and leaves position 0 when no tag id matches.
        for (int i = 1; i < channelItems.size(); i++) {
            if (channelItems.get(i).getId() == selectedId) {
                selectedPosition = i;
                break;
            }
        }
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        final int finalSelectedPosition = selectedPosition;
        // After a rebuild, the listener is called on a posted runnable so the selected fragment
        // loads even if the pager stays put. Otherwise the pager is moved without animation once
        // its posted work runs.
        if (isActivityResult) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    pageChangeListener.onPageSelected(finalSelectedPosition);
                }
            });
            isActivityResult = false;
        } else {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(finalSelectedPosition, false);
                }
            });
        }

    }
}
