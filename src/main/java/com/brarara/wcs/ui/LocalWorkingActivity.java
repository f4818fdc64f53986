/*
 * Shows the offline assignments stored on the device in a pull-to-refresh list, and the menu opens
 * a search screen. onCreate binds the views and registers for events. It then creates the shared
 * list and the progress dialog, and attaches the adapter over that list. onResume and each
 * SubmitBackRefresh event clear the list and refill it from the offline assignment file. The list
 * is changed in place and the adapter is then notified, so the adapter must already exist before
 * any refill runs.
 */
package com.brarara.wcs.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.service.service.FileService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LocalWorkingViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.upgrade.UpdateOfflineData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin=true)
public class LocalWorkingActivity extends BaseWebViewActivity {

    @BindView(R.id.lstV_data)
    PullToRefreshListView pullToRefreshlsV;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    /**
     * Shared by reference with the adapter and never replaced after init, so every refill must
     * clear and append rather than assign a new list.
     */
    protected ArrayList<JsonObject> taskList;

    /**
     * Set only when the offline file is missing and never reset, so once set the no-data text
     * stays for every later refill.
     */
    private String returnMsg;

    protected EasyAdapter<JsonObject> adapter;


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasks_with_local);
        ButterKnife.bind(this);
        // Needed for onEventMainThread to receive refresh events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        // init must come first because fillData wraps taskList. fillData must precede onResume,
        // whose getTaskList calls adapter.notifyDataSetChanged.
        init();
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search);
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(LocalWorkingActivity.this, LocalWorkingSearchActivity.class);
                // Flag 0 puts the search screen in assignment mode, which loads the same offline
                // assignment file and matches by subject.
                intent.putExtra("switchFlag", 0);
                startActivity(intent);
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the clear, each return to this screen would append the file's entries a second
        // time.
        taskList.clear();
        getTaskList();
    }

    private void init(){
        taskList = new ArrayList<JsonObject>();
        loadingDlg = new ProgressDialog(this);
        loadingDlg.setCancelable(false);
    }

    /**
     * Created as non-cancelable in init; onDestroy dismisses it if it is still showing, so it does
     * not outlive the window.
     */
    private ProgressDialog loadingDlg;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDlg != null && loadingDlg.isShowing()) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
    }


    private void fillData() {

        adapter = new EasyAdapter<JsonObject>(this, LocalWorkingViewHolder.class, taskList);

        pullToRefreshlsV.setAdapter(adapter);
    }

    /**
     * Appends each element from UpdateOfflineData.readJsonList only when the offline assignment
     * file exists in the offline directory. It then refreshes the list, hides the progress view
     * and lets setEmptyViewVisible decide on the empty view from the list and message.
     */
    private void getTaskList() {
        File root = FileService.getInstance().getOfflineFilesDir();
        String filename = FileService.getInstance().offlineAssignmentName();
        File path = new File(root, filename);
        if(path.exists()){
            for (JsonElement dataElement : UpdateOfflineData.readJsonList()) {
                JsonObject data = JsonUtils.jsonElementToJsonObject(dataElement);
                taskList.add(data);
            }
        }else {
            returnMsg=getResources().getString(R.string.no_data);
        }


        adapter.notifyDataSetChanged();

        hideProgressView(layoutData);

        setEmptyViewVisible(layoutData, taskList, returnMsg);
    }


    /**
     * Invoked on the main thread for SubmitBackRefresh events and repeats the same
     * clear-and-refill that onResume does.
     */
    public void onEventMainThread(SubmitBackRefresh event) {
        taskList.clear();
        getTaskList();
    }
}
