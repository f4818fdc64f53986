/*
 * Searches a list held in memory, either offline assignments (switchFlag 0) or stores (switchFlag
 * 1), and shows the matches. localTaskList holds the full set and is refilled on every resume:
 * from the offline assignment file, from a store file named by project and city, or from the
 * network. taskList holds the matches and is what the adapter shows. A search clears taskList,
 * filters localTaskList into it and refreshes the list and empty view; it starts from the keyboard
 * action, from a refresh event, or after network stores arrive. In store mode, tapping a match
 * either asks the server to change the assignment's store or records the choice offline.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.http.Response;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LocalWorkingViewHolder;
import com.brarara.wcs.adapter.holder.LocalchangeStoreViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class LocalWorkingSearchActivity extends BaseWebViewActivity {

    /**
     * Full candidate set that searches filter; cleared before every reload so entries are not
     * doubled.
     */
    private ArrayList<JsonObject> localTaskList;
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView stickyLsv;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    @BindView(R.id.expandTabView)
    ExpandTabView expandTabView;
    @BindView(R.id.lsv_tasks)
    NonScrollableListView lsvTasks;
    /**
     * Only matches of the last search; every adapter built in getLocalTaskList shares this list by
     * reference.
     */
    private ArrayList<JsonObject> taskList;
    private String returnMsg;
    private String searchKeywords;
    private EasyAdapter<JsonObject> taskAdapter;
    @BindDrawable(R.drawable.ic_search_normal)
    Drawable drawableLeft;
    @BindDrawable(R.drawable.icon_clear)
    Drawable drawableClear;
    private View editView;
    private EditText edtInput;

    /**
     * Read from the intent in onCreate with -1 as default; only 0 and 1 load data, pick a view
     * holder and choose a filter.
     */
    private int switchFlag = -1;
    private JsonObject jsonObject;
    /**
     * Set, together with questionJson, jsonObject, projectId and assignmentId, only in store mode.
     * A value of 1 means stores come from the network and a tap changes the store on the server.
     */
    private int netFlag;
    private String questionJson;
    private long projectId;
    private long assignmentId;


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        expandTabView.setVisibility(View.GONE);
        // The search box lives in the action bar's custom view slot rather than in the content
        // layout.
        editView = getLayoutInflater().inflate(
                R.layout.edittext_tasksearch, null);
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);
        edtInput.requestFocus();
        ActivityUtility.showSoftInput(this, edtInput);
        getSupportActionBar().setCustomView(editView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL));//Left, centered vertically
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Set once here and used for every empty view, whatever the search mode.
        returnMsg=getResources().getString(R.string.no_data);

        switchFlag = getIntent().getIntExtra("switchFlag", -1);
        taskList = new ArrayList<>();
        localTaskList = new ArrayList<>();
        edtInput.clearFocus();

        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the full set; taskList keeps the last matches until the next search.
        localTaskList.clear();
        getLocalTaskList();
    }

    @SuppressLint("CheckResult")
    private void getNetStoreList() {

        // Stores arrive asynchronously on the main thread. A keyword already in the box is searched
        // again once they arrive. Only meta code 200 adds anything.
        TaskService.getInstance().getOfflineStores(projectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe(
                new Consumer<Response>() {
                    @Override
                    public void accept(Response jsonObjectResponse) throws Exception {
                        if (jsonObjectResponse.getMeta().getCode() == 200) {
                            JsonObject json = jsonObjectResponse.getData();

                            // Stores are read from the "stores" array inside the response data and
                            // appended to the full set.
                            for (JsonElement dataElement : json.getAsJsonArray("stores")) {
                                JsonObject data = JsonUtils.jsonElementToJsonObject(dataElement);
                                localTaskList.add(data);
                            }
                            String keyword = edtInput.getText().toString().trim();
                            if (!StringUtils.isEmpty(keyword)) {
                                searchTask(keyword);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }
        );

    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear icon on the right only while there is text, which is what
            // clear_OnTouch hit-tests against.
            if (!TextUtils.isEmpty(s)) {// has content, display clear button
                edtInput.setCompoundDrawablesWithIntrinsicBounds(
                        drawableLeft, null, drawableClear, null);
            } else {// the content is empty, remove the button
                edtInput.setCompoundDrawablesWithIntrinsicBounds(
                        drawableLeft, null, null, null);
            }
        }
    };

    // Clears the input when the clear icon at the right edge is tapped
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A touch counts as hitting the clear icon when it lifts within 38 pixels of the
                // right edge; for a 600-pixel-wide box, that means x above 562.
                if ((int) event.getX() > (v.getWidth() - 38) && !
                        TextUtils.isEmpty(edtInput.getText())) {
                    edtInput.setText("");
                    // The input type is saved and restored around forwarding the touch, so the box
                    // keeps its original input type after clearing.
                    int inType = edtInput.getInputType();
                    edtInput.setInputType(InputType.TYPE_NULL);
                    edtInput.onTouchEvent(event);
                    edtInput.setInputType(inType);
                    return true;
                }
            }

            // Other touches return false so the EditText still handles them normally.
            return false;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SubmitBackRefresh event) {
        // Clears both lists and reloads, which also attaches a new adapter, then searches again
        // with the current text. An empty box shows the keyword toast instead. In network mode the
        // reload is asynchronous, so results come later from getNetStoreList's own search.
        taskList.clear();
        localTaskList.clear();
        getLocalTaskList();
        preSearch();
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Both branches attach a new adapter over the same taskList, with a different view holder per
     * mode. The store branch parses the intent JSON again on every call.
     */
    private void getLocalTaskList() {
        if (switchFlag == 0) {
            getTaskList();
            taskAdapter = new EasyAdapter<JsonObject>(this, LocalWorkingViewHolder.class, taskList);
            lsvTasks.setAdapter(taskAdapter);


            //加载店铺列表
        } else if (switchFlag == 1) {
            questionJson = getIntent().getStringExtra("jsonObject");
            netFlag = getIntent().getIntExtra("netFlag", 0);
            jsonObject = JsonUtils.parseToJsonObject(questionJson);
            // The projectId read here names the store file in getStoreList and is sent with the
            // network request. The assignmentId identifies the assignment whose store is changed.
            assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
            projectId = JsonUtil.jsonElementToLong(jsonObject.get("projectId"));
            if (netFlag == 1) {
                getNetStoreList();
            } else {
                getStoreList();
            }
            taskAdapter = new EasyAdapter<JsonObject>(this, LocalchangeStoreViewHolder.class, taskList);
            lsvTasks.setAdapter(taskAdapter);
        }
    }

    /**
     * Works like the list screen's loader but fills only the full set and sets no no-data message.
     */
    private void getTaskList() {
        File root = FileService.getInstance().getOfflineFilesDir();
        String filename = FileService.getInstance().offlineAssignmentName();
        File path = new File(root, filename);
        if(path.exists()){
            for (JsonElement dataElement : UpdateOfflineData.readJsonList()) {
                JsonObject data = JsonUtils.jsonElementToJsonObject(dataElement);
                localTaskList.add(data);
            }
        }
    }

    private void getStoreList() {
        // The store files are listed from the store source directory, which is read only after the
        // offline directory is found to hold an entry named offlineStore.
        String[] listFile = FileService.getInstance().getOfflineFilesDir().list();
        String[] storeFileList = FileService.getInstance().getOfflineStoreSourceDir().list();
        for (String dir : listFile) {
            //找到离线店铺目录
            if ("offlineStore".equals(dir)) {
                for (String fileName : storeFileList){
                    //找到当前项目和城市的店铺文件
                    String filename = projectId + "_" +
                            LocationService.getInstance().getSelectedCity().getCityId() + ".json";
                    String path = FileService.getInstance().getOfflineStoreSourceDir() + File.separator + filename;
                    if (filename.equals(fileName)) {
                        com.google.gson.JsonObject json = JsonUtils.parseToJsonObject(OfflineUrl.readJson(path));
                        for (JsonElement dataElement : json.get("stores").getAsJsonArray()) {
                            JsonObject data = JsonUtils.jsonElementToJsonObject(dataElement);
                            localTaskList.add(data);
                        }
                    }
                }
                // Stops scanning the offline directory once its offlineStore entry has been
                // handled.
                break;
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Scan and map entries of the shared menu are hidden on this screen.
        menu.findItem(R.id.menu_item_scan).setVisible(false);
        menu.findItem(R.id.menu_map).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the keyboard and finishes; every item is reported as handled, since the
        // method returns true.
        if (item.getItemId() == android.R.id.home) {
            ActivityUtility.closeSoftInput(this, edtInput);
            ActivityUtility.finish(this);
        }
        return true;
    }

    /**
     * 初始化actionbar
     */
    @Override
    protected void settingActionBar() {
        // Enables the custom view slot that onCreate fills with the search box, and shows the back
        // indicator instead of the home icon.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    private void setListener() {
        edtInput.addTextChangedListener(watcher);
        edtInput.setOnTouchListener(clear_OnTouch);
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the keyboard's search action and a hardware Enter key start a search; every
                // editor action is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    preSearch();
                }

                return true;
            }
        });


        lsvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only in store mode. The position indexes taskList, the current matches,
                // not the full set.
                if (switchFlag == 1) {
                    JsonObject data = taskList.get(position);
                    long storeId = JsonUtil.jsonElementToLong(data.getAsJsonObject().get("storeId"));
                    if (netFlag == 1) {
                        uploadStoreId(storeId);
                    } else {
                        // When offline, the stored question JSON is forwarded to
                        // LocalTaskWorkingActivity. The new store is then saved under
                        // "offlineStoreChange" for this assignment, and the screen finishes.
                        Intent intent = new Intent(LocalWorkingSearchActivity.this, LocalTaskWorkingActivity.class);
                        intent.putExtra("jsonObject", questionJson.toString());
                        startActivity(intent);
                        UpdateOfflineData.changAndSaveStatus(assignmentId, "offlineStoreChange", storeId);

                        finish();
                    }
                }
            }
        });
    }

    /**
     * 执行本地搜索
     */
    private void preSearch() {
        String keyword = edtInput.getText().toString().trim();
        // A blank or all-space keyword shows a toast and stops before any filter runs.
        if (StringUtils.isEmpty(keyword)) {
            Toast.makeText(this, getResources().getString(R.string.msg_keyword),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        searchKeywords = keyword;

        ActivityUtility.closeSoftInput(this, edtInput);

        showProgressView();

        searchTask(keyword);
    }



    /**
     * Always returns true. Callers that skip preSearch, such as the network callback, never show
     * the progress view that this method hides.
     */
    private boolean searchTask(String keyword) {
        hideEmptyView();
        taskList.clear();

        if (switchFlag == 0) {
            searchWorking(keyword);
        } else if (switchFlag == 1) {
            searchStore(keyword);
        }
        hideProgressView();
        taskAdapter.notifyDataSetChanged();
        stickyLsv.onRefreshComplete();

        setEmptyViewVisible(layoutData, taskList, returnMsg);

        return true;
    }

    private void searchWorking(String keyword) {
        for (int i = 0; i < localTaskList.size(); i++) {
            JsonObject data = localTaskList.get(i);
            String subject = JsonUtils.jsonElementToString(data.get("subject"));
            // Matching ignores case, so the keyword "audit" matches the subject "Store Audit".
            if (subject.toLowerCase().contains(keyword.toLowerCase())) {
                taskList.add(data);
            }
        }
    }

    private void searchStore(String keyword) {
        for (int i = 0; i < localTaskList.size(); i++) {
            JsonObject data = localTaskList.get(i);
            long storeId = JsonUtil.jsonElementToLong(data.get("storeId"));
            String storeAddress = JsonUtil.jsonElementToString(data.get("storeAddress"));
            String storeName = JsonUtil.jsonElementToString(data.get("storeName"));
            String ids = storeId + "";
            // Matching is case-sensitive and checks the store id's digits, the address and the
            // name; for example, the keyword "12" matches store id 3120.
            if (ids.contains(keyword) || storeAddress.contains(keyword) || storeName.contains(keyword)) {
                taskList.add(data);
            }
        }
    }


    @SuppressLint("CheckResult")
    private void uploadStoreId(long storeId) {

        TaskService.getInstance().changeStore(assignmentId, storeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe(
                new Consumer<Response>() {
                    @Override
                    public void accept(Response jsonObjectResponse){
                        // A non-200 meta code does nothing. A status of 1 opens the question
                        // screen for the assignment and finishes; any other status, or a request
                        // error, shows the update_storeid toast.
                        if (jsonObjectResponse.getMeta().getCode() == 200) {
                            com.google.gson.JsonObject json = jsonObjectResponse.getData();
                            int status = JsonUtil.jsonElementToInteger(json.get("status"));
                            if (status == 1) {
                                CommonSwitch.switchToAQActivity(LocalWorkingSearchActivity.this,
                                        JsonObjToEntityUtils.getTask(jsonObject), jsonObject);
                                finish();
                            } else {
                                Toast.makeText(LocalWorkingSearchActivity.this, getResources().getString(R.string.update_storeid), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Toast.makeText(LocalWorkingSearchActivity.this, getResources().getString(R.string.update_storeid), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
}
