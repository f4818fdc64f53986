/*
 * Shows a pull-to-refresh list of upload tasks fetched through TaskService.getAlyunUploadTasks.
 * onCreate binds the views and attaches an EasyAdapter that renders each JsonObject in msgList
 * with UploadViewHolder, then starts the first load. Pulling down clears the list and loads it
 * again, and RefreshUpload events from EventBus remove one row by position. msgList is the
 * adapter's backing list, so each change to it is followed by notifyDataSetChanged.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.UploadViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.RefreshUpload;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class UploadActivity extends BaseWebViewActivity {


    @BindView(R.id.pullToRefreshListView_upload)
    PullToRefreshListView listViewUpload;
    @BindView(R.id.layout_data1)
    FrameLayout layoutData;
    /**
     * The adapter is built over this same list instance, so the list must stay the same object;
     * replacing it would disconnect the adapter.
     */
    private ArrayList<JsonObject> msgList;
    private EasyAdapter<JsonObject> uploadAdapter;
    /**
     * Message from the latest response, passed to setEmptyViewVisible together with the list.
     */
    private String returnMsg;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload);
        // Must run before listViewUpload and layoutData are used, because both are filled in by
        // the binding.
        ButterKnife.bind(this);

        msgList = new ArrayList<>();
        uploadAdapter = new EasyAdapter<>(this,
                UploadViewHolder.class,
                msgList);
        listViewUpload.setAdapter(uploadAdapter);
        init();
        // Registration is undone in onDestroy so that the bus does not keep delivering to a
        // finished activity.
        EventBus.getDefault().register(this);
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListeners() {
        listViewUpload.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // success appends rows rather than replacing them, so the list is cleared first to
                // keep a reload from duplicating every task.
                msgList.clear();
                uploadAdapter.notifyDataSetChanged();
                init();
                // The pull indicator closes at once, while the request is still running; the
                // progress view from init covers the wait.
                listViewUpload.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No paging is done on pull-up; the call only ends the indicator.
                listViewUpload.onRefreshComplete();
            }
        });
    }

    private void init() {
        showProgressView(layoutData);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // success may touch msgList and the adapter directly.
        TaskService.getInstance().getAlyunUploadTasks(this).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject s) {
                hideProgressView(layoutData);
                Logger.json("" + s);
                returnMsg = JsonUtil.jsonElementToString(s.get("returnMsg"));
                JsonArray jsonArray = JsonUtil.jsonElementToArray(s.get("tasks"));
                // When no array is obtained, no rows are added, but the adapter is still notified
                // and the empty-state check still runs.
                if (jsonArray != null) {
                    int size = jsonArray.size();

                    for (int i = 0; i < size; i++) {
                        // Each element must be a JSON object; Gson's getAsJsonObject throws
                        // IllegalStateException for any other element type.
                        JsonObject jo = jsonArray.get(i).getAsJsonObject();
                        msgList.add(jo);
                    }
                }
                uploadAdapter.notifyDataSetChanged();
                hideProgressView();
                setEmptyViewVisible(msgList, returnMsg);
            }
        });
    }

    /**
     * Under greenrobot EventBus naming, a method called onEventMainThread receives RefreshUpload
     * posts on the main thread.
     */
    public void onEventMainThread(RefreshUpload refresh) {
        int index = refresh.getRefresh();
        // -1 means nothing to remove; any other value is used as a position in msgList, e.g. 2
        // removes the third row.
        if (index != -1) {
            msgList.remove(index);
            uploadAdapter.notifyDataSetChanged();
        }
    }
}
