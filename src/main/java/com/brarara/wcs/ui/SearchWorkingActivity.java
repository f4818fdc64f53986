/*
 * Shows a searchable, paged list of the user's working tasks, with the search box placed in the
 * action bar. The keyword comes from the launching intent, from the IME search action, or from a
 * QR scan returned under request code 9, and every new search resets curPage so searchTask fetches
 * page 1 again. searchTask pre-increments curPage and its success callback either replaces or
 * extends taskList, which backs taskAdapter. EventBus task-status events update rows in place, and
 * the handlers are registered in onCreateHandledException and removed in onDestroy.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.WorkingStatusTaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class SearchWorkingActivity extends BaseFilterActivity implements RefreshTaskListInterface,
        SetScanOverListener {
    /**
     * Keyword actually sent by searchTask; callers assign it before searching.
     */
    private String searchKeywords;
    /**
     * Last page requested; 0 means nothing loaded yet, because searchTask increments it before
     * each request.
     */
    private int curPage;
    private ScanOverListener scanOverListener;
    private String returnMsg;
    /**
     * Total task count reported by the server, used by pull-up to decide whether another page
     * exists.
     */
    private int totalNum;
    private long projectId = -1;
    private int sortType = -1;
    private long tagId = -1;//Tag标签id
    @BindView(R.id.expandTabView)
    ExpandTabView expandTabView;
    @BindView(R.id.lsv_tasks)
    NonScrollableListView lsvTasks;
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView stickyLsv;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    private EasyAdapter<JsonObject> taskAdapter;
    private ArrayList<JsonObject> taskList;
    private View parentView;
    private MenuItem mapItem;
    private View editView;
    private EditText edtInput;


    @BindDrawable(R.drawable.icon_clear)
    Drawable drawableClear;
    @BindDrawable(R.drawable.ic_search_normal)
    Drawable drawableLeft;
    /**
     * Set by any activity result so onResume skips its reload after returning from a scan; only
     * the scan menu item resets it.
     */
    private boolean isOnActivtityResultExecute = false;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        parentView = getLayoutInflater().inflate(R.layout.activity_search_result, null);
        setContentView(parentView);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        expandTabView.setVisibility(View.GONE);
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);
        // Missing extras leave the -1 defaults, which are passed on to the service and to the
        // scanner.
        sortType = getIntegerExtra("sorting", -1);
        projectId = getLongExtra("projectId", -1);
        searchKeywords = getStringExtra("keyword", "");
        //使用ActionBar自定义视图
        getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL|Gravity.LEFT));
        getSupportActionBar().setDisplayShowTitleEnabled(false);//隐藏标题
        if (StringUtils.isNotEmpty(searchKeywords)) {
            edtInput.setText(searchKeywords);
            edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                    null, null);//只显示搜索icon
            // Cursor goes to the end of the keyword but never past position 16, e.g. a 20-char
            // keyword gets 16 and a 5-char one gets 5.
            if (searchKeywords.length() >= 16)
                Selection.setSelection(edtInput.getText(), 16);
            else
                Selection.setSelection(edtInput.getText(), searchKeywords.length());
        }
        edtInput.clearFocus();
        // With the cursor hidden, the watcher keeps the clear icon off until the cursor is visible
        // again.
        edtInput.setCursorVisible(false); //设置输入框中的光标不可见
        taskList = new ArrayList<JsonObject>();
        taskAdapter = new EasyAdapter<JsonObject>(this, WorkingStatusTaskListViewHolder.class, taskList);
        lsvTasks.setAdapter(taskAdapter);
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a scan result that already started
        // its own search is not followed by a second page-1 reload here.
        if (!isOnActivtityResultExecute) {
            showProgressView();
            curPage = 0;
            searchTask(searchKeywords);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem scanItem = menu.findItem(R.id.menu_item_scan);
        scanItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                isOnActivtityResultExecute = false;
                ActivityUtility.closeSoftInput(SearchWorkingActivity.this, edtInput);
                Params params = new Params();
                // These filters go to the scanner, whose result comes back to onActivityResult
                // under request code 9.
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("projectId", projectId);
                Intent i = new Intent(SearchWorkingActivity.this, WcsQrCodeActivity.class);
                ActivityUtility.switchTo(SearchWorkingActivity.this, i, params,
                        9);
                return true;
            }
        });
        mapItem = menu.findItem(R.id.menu_map);
        // The map entry from the shared menu resource is hidden on this screen.
        mapItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityUtility.closeSoftInput(this, edtInput);
            ActivityUtility.finish(SearchWorkingActivity.this);
        }
        // Returns true for every item, so only the home arrow has an effect.
        return true;
    }

    @Override
    protected void settingActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    private void setListener() {
        //添加搜索框文字修改时的监听
        edtInput.addTextChangedListener(watcher);
        edtInput.setOnTouchListener(clear_OnTouch);

        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for IME actions, so the Enter key check guards it;
                // returning true consumes every action, searched or not.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event !=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    preSearch();
                }
                return true;
            }
        });

        //设置刷新列表监听
        stickyLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Reset before searchTask so its pre-increment asks for page 1 and success clears
                // the old list.
                curPage = 0;
                searchTask(searchKeywords);
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                        ResourceReader
                                .readString(SearchWorkingActivity.this,
                                        R.string.pull_to_refresh_pullup_label));
                //每页8条
                if (curPage * 8 < totalNum) {
                    searchTask(searchKeywords);
                } else {
                    Toast.makeText(SearchWorkingActivity.this, getResources().getString(R.string.no_more_data),
                            Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    private void preSearch() {
        // A blank or whitespace-only entry only shows a toast, and the previous keyword and list
        // stay.
        String keyword = edtInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            Toast.makeText(SearchWorkingActivity.this, getResources().getString(R.string.msg_keyword),
                    Toast.LENGTH_SHORT).show();
        } else {
            curPage = 0;
            // Must be set before searchTask because the request reads the field, not its
            // parameter.
            searchKeywords = keyword;
            ActivityUtility.closeSoftInput(this, edtInput);
            showProgressView();
            searchTask(keyword);
        }
    }

    private boolean searchTask(final String keywords) {
        hideEmptyView();

        // curPage is incremented before the call, so the first request uses page 1, and a failed
        // request still leaves curPage advanced.
        TaskService.getInstance().getMyWorkingTasksV2_2(1, ++curPage,
                sortType, searchKeywords).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(e -> {

                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject body) {
                // Page 1 replaces the list and scrolls back to the top, while later pages append.
                if (curPage == 1) {
                    taskList.clear();
                    stickyLsv.getRefreshableView().scrollTo(0, 0);
                }
                totalNum = JsonUtil.jsonElementToInteger(body
                        .get("totalNum"));
                returnMsg = JsonUtil.jsonElementToString(body.get("returnMsg"));
                JsonArray array = JsonUtil.jsonElementToArray(body.get("tasks"));
                // An empty tasks array adds nothing, and on page 1 this leaves an empty list for
                // the empty view.
                if (array.size() > 0) {
                    for (int i = 0, len = array.size(); i < len; i++) {
                        taskList.add(array.get(i).getAsJsonObject());
                    }
                }
                hideProgressView();
                taskAdapter.notifyDataSetChanged();
                // Ends a pull-up spinner, which onPullUpToRefresh leaves running when it starts a
                // request.
                stickyLsv.onRefreshComplete();
                setEmptyViewVisible(layoutData, taskList, returnMsg);
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除EventBus注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set even for cancelled results, so onResume skips its reload after any return.
        isOnActivtityResultExecute = true;
        if (resultCode == RESULT_OK) {
            String code;
            switch (requestCode) {
                case 7:
                    // Code 7 carries an isCorrect flag: a wrong code shows a dialog quoting it, a
                    // correct one notifies the listener registered through setScanOverListener.
                    code = data.getExtras().getString("scanQrCodeResult");
                    boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                    if (!isCorrect) {
                        ButtonDialog details = new ButtonDialog(
                                getResources().getString(R.string.msg_qr) + code + getResources().getString(R.string.msg_qr1));
                        CommonDialog commonDialog = new CommonDialog(SearchWorkingActivity.this, details, 1);
                        commonDialog.show();
                    } else {
                        if (scanOverListener != null) {
                            scanOverListener.scanOver();
                        }
                    }
                    break;
                case 9:
                    code = data.getExtras().getString("scanQrCodeResult");
                    // The scanned text becomes the keyword only when it is non-empty and
                    // ActivityUtility.dispatcherAfterScanCode returns false.
                    if (StringUtils.isNotEmpty(code) && !ActivityUtility.dispatcherAfterScanCode(this, code, null)) {
                        searchKeywords = code;
                        edtInput.setText(searchKeywords);
                        if (searchKeywords.length() >= 16)
                            Selection.setSelection(edtInput.getText(), 16);
                        else
                            Selection.setSelection(edtInput.getText(), searchKeywords.length());
                        // Same page-1 reset as preSearch.
                        curPage = 0;
                        showProgressView();
                        searchTask(searchKeywords);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 搜索框文字变化监听.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = TextUtils.isEmpty(s);
            // The clear icon needs both non-empty text and a visible cursor, and the search icon
            // stays on the left in both branches.
            if (!isEmpty && edtInput.isCursorVisible()) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                        drawableClear,
                        null);//设置删除按钮icon
            } else {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                        null,
                        null);//隐藏删除按钮icon
            }
        }
    };

    /**
     * 删除搜索框内容监听.
     */
    private android.view.View.OnTouchListener clear_OnTouch = new android.view.View.OnTouchListener() {

        /**
         * @param v view
         * @param event Motion事件
         * @return 触摸事件是否被处理.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                finish();
                overridePendingTransition(0, 0);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only an up event whose x lies in the last 38 pixels of the view width clears the
                // text, e.g. width 500 needs x above 462.
                if ((int) event.getX() > v.getWidth() - 38) {
                    if (!TextUtils.isEmpty(edtInput.getText())) {
                        edtInput.setText("");
                        // The up event is passed on with input type TYPE_NULL, then the saved type
                        // is restored.
                        int inputType = edtInput.getInputType();  //备份输入类型
                        edtInput.setInputType(InputType.TYPE_NULL);
                        edtInput.onTouchEvent(event);
                        edtInput.setInputType(inputType);
                        return true;
                    }
                }
            }
            // Returning false leaves other touches to the EditText's own handling.
            return false;
        }
    };

    //任务列表申请任务后刷新状态
    public void onEventMainThread(TaskListApplyTaskEvent event) {
        // Events without an obj are ignored.
        if(event.obj != null) {
            Common.refreshStatusForApply(taskList, taskAdapter, event.taskId, event.obj);
        }
    }

    //根据Task刷新状态
    public void onEventMainThread(ApplyTaskEvent event) {
        // Updates the matching rows in taskList and refreshes taskAdapter from the event's task
        // id, status and assignment id.
        Common.refreshTaskList(taskList, taskAdapter, event.taskId, event.assignmentStatus, event.assignmentId);
    }


    @Override
    public void setScanOverListener(ScanOverListener scanParam) {
        // Replaces any earlier listener; only request code 7 results call it.
        this.scanOverListener = scanParam;
    }

    @Override
    public void refreshTaskList(long taskId, int assignmentStatus, long assignmentId) {
    }

    @Override
    public int getCurrentTab() {
        return -1;
    }
}
