/*
 * Shows one channel's projects as a pull-to-refresh list inside AggregationActivity, fetched eight
 * at a time. A channelId of -1 searches across all stored channel tags; any other id searches that
 * single tag. Paging state is shared between fetch and parse. curPage counts successful responses,
 * and startPos is the server cursor, replaced by the value each response returns. A startPos of 1
 * marks a fresh load that clears the list. After each page, the new list size is reported back to
 * the host under this fragment's index.
 */
package com.brarara.wcs.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.AggregationActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class ChannelFragment extends BaseFragment {
    @BindView(R.id.rfLv_moretask)
    PullToRefreshListView rfLvMoretask;
    @BindView(R.id.layoutFrm)
    FrameLayout layoutFrm;

    private long channelId;
    private int curPage;
    /**
     * 1 means "first page"; parseData treats it as a reset signal.
     */
    private int startPos = 1;
    private int totalNum;
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> proAdapter;
    private String returnMsg;
    /**
     * -1 means no sorting parameter is sent.
     */
    private int sortType = -1;
    private int index = -1;


    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // The list and adapter must exist before init binds the adapter; the argument bundle must
        // carry channelId and index.
        taskList = new ArrayList<JsonObject>();
        proAdapter = new EasyAdapter<>(mBaseActivity, ProjectsViewHolder.class, taskList);
        Bundle bundle = getArguments();
        channelId = bundle.getLong("channelId");
        index = bundle.getInt("index");
        init();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_more_task, null);
        ButterKnife.bind(this, inflate);
        return inflate;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    private void init() {
        rfLvMoretask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging, so the next response replaces the list instead of
                // appending.
                curPage = 0;
                startPos = 1;
                getData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(mBaseActivity, R.string.pull_to_refresh_pullup_label));
                // 8 matches the page size sent as count. With totalNum 20, a pull after 2 pages
                // loads more (16 < 20); after 3 pages (24) it shows "no more data".
                if (curPage * 8 < totalNum) {
                    getData();
                } else {
                    Toast.makeText(mBaseActivity, getContext().getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    rfLvMoretask.onRefreshComplete();
                }
            }
        });

        rfLvMoretask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one, with the list's header row taking position 0.
                JsonObject project = taskList.get(position - 1);
                CommonSwitch.switchToProject(mBaseActivity, project);
            }
        });
        rfLvMoretask.setAdapter(proAdapter);
    }

    public void notifyDataSetChanged() {
        if (proAdapter != null) {
            proAdapter.notifyDataSetChanged();
        }
    }

    public void getNewData() {
        // Skipped until the adapter, list and activity exist, so it is a no-op before
        // onActivityCreatedHandledException.
        if (taskList == null || proAdapter == null || mBaseActivity == null) {
            return;
        }
        startPos = 1;
        curPage = 0;
        getData();
    }

    private void getData() {
        if (null != getActivity()) {
            sortType = ((AggregationActivity) getActivity()).getSortType();
        }

        if (channelId == -1) {
            getAllProjects();

        } else {
            getTaskProjects();
        }
    }

    private void getAllProjects() {
        // The progress view appears only for a first load into an empty list, not for later pages
        // or refreshes of loaded data.
        if (curPage == 0 && taskList.size() == 0) {
            mBaseActivity.showProgressView(layoutFrm);
        }

        ArrayList<ChannelItem> channelList = LabelTable.getInstance().getChannelList();
        Map<String, Object> params = new HashMap<>();
        int size;
        // Builds a bracketed id list, e.g. ids 3 and 5 give "[3,5]". With no stored channels, the
        // host's own channel string is used instead.
        if ((size = channelList.size()) > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            for (int i = 0; i < size; i++) {
                stringBuffer.append(channelList.get(i).getId());
                stringBuffer.append(",");
            }
            // Drops the trailing comma left by the loop.
            if (size > 0)
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);

            stringBuffer.append("]");
            params.put("tags", stringBuffer.toString());
        } else {
            params.put("tags", ((AggregationActivity) mBaseActivity).getChannelStr());
        }


        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            // Index 0 is sent as longitude and index 1 as latitude.
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("startPos", startPos);
        params.put("count", 8);
        params.put("searchType", 3);
        if (this.sortType != -1) {
            params.put("sorting", this.sortType);
        }

        // Type 1 selects the multi-tag search in getServerData.
        getServerData(1, params);
    }


    private void getTaskProjects() {
        if (null != getActivity()) {
            sortType = ((AggregationActivity) getActivity()).getSortType();
        }
        if (curPage == 0 && taskList.size() == 0) {
            mBaseActivity.showProgressView(layoutFrm);
        }

        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("tagId", this.channelId);
        params.put("startPos", startPos);
        params.put("count", 8);
        params.put("searchType", 3);
        params.put("tagId", channelId);


        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        if (this.sortType != -1) {
            params.put("sorting", this.sortType);
        }

        getServerData(0, params);

    }

    private void parseData(JsonObject result) {
        if (result != null) {
            // Counted only for non-null responses, so a failed page does not advance the "more
            // data" check.
            curPage++;
            // Must be tested before startPos is overwritten below; a fresh load clears old rows,
            // hides the progress view and scrolls to the top.
            if (startPos == 1) {
                taskList.clear();
                mBaseActivity.hideProgressView(layoutFrm);
                rfLvMoretask.getRefreshableView().smoothScrollToPosition(0);
            }
            totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
            // The server's cursor becomes the startPos for the next page request.
            startPos = JsonUtil.jsonElementToInteger(result.get("startPos"));
            returnMsg = JsonUtil.jsonElementToString(result.get("returnMsg"));
            Log.i("hello", returnMsg);
            JsonArray jsonArray = result.getAsJsonArray("projects");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    taskList.add(jsonArray.get(i).getAsJsonObject());
                }
            }
            ((AggregationActivity) mBaseActivity).putSize(index, taskList.size());
            proAdapter.notifyDataSetChanged();
            rfLvMoretask.onRefreshComplete();

            // Empty state is decided from the whole list plus the server's message.
            mBaseActivity.setEmptyViewVisible(layoutFrm, taskList, returnMsg);
        }
    }

    private void getServerData(int type, Map<String, Object> params) {

        Observable<com.brarara.service.http.Response> subscriber;
        if (type == 1) {
            // Type 1 uses the multi-tag search; any other value uses the single-tag search.
            subscriber = ProjectService.
                    getInstance().
                    searchProjectsByTagsV2_2(params);
        } else {
            subscriber = ProjectService.
                    getInstance().
                    searchProjectsByTagV2(params);
        }
        // Requests run on the io scheduler and results arrive on the main thread, so parseData can
        // touch the adapter and list view.
        subscriber.
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).
                subscribe(new WcsSubscriber(mBaseActivity) {
                    @Override
                    public void success(JsonObject data) {
                        parseData(data);
                    }
                });
    }

    public void getSortedData() {
        // Resets paging like a pull-down and takes the sort order from the argument bundle before
        // fetching.
        this.curPage = 0;
        this.startPos = 1;
        this.sortType = getArguments().getInt("sortType");
        getData();
    }
}
