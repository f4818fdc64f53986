/*
 * Shows an assignment list and drives background uploads of its answers, keeping row JSON and
 * visible row views in step with upload state. submit and submitAll mark rows with
 * "submittingStatus" and queue one PostAnswerJob per answer found, while cancelSubmit and
 * cancelAllSubmit cancel jobs by an assignment-id tag. The onEventMainThread handlers rewrite row
 * properties and row text, then call refreshButtonStatus, which sets the batch button label and
 * the submitting flag from whether any row is still marked. Progress is drawn only while that flag
 * is true. Subclasses supply the list type and views, and must set adapter and taskList before any
 * handler runs.
 */
package com.brarara.wcs.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.PostAnswerJob;
import com.brarara.job.Priority;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.task.event.SubmitProgressEvent;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.util.FileSizeUtil;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Each row is a JsonObject keyed by "assignmentId"; the keys "submittingStatus" and
 * "applyBtnValue" are written here to carry upload state on the row object itself.
 */
@WcsActivityAnnotation(needLogin = true)
public abstract class BaseAssignmentActivity extends BaseEditActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

    /**
     * The CancelEvent handler and the offline branch of the completion handler walk this list,
     * while every other method walks adapter, so edits made here reach the screen only when the
     * adapter shows these same objects.
     */
    protected ArrayList<JsonObject> taskList;// 任务数据列表
    protected ArrayList<JsonObject> wifiList;
    protected ArrayList<JsonObject> immediateList;
    protected EasyAdapter<JsonObject> adapter;// 任务数据适配器
    /**
     * True while at least one adapter row is marked. Only refreshButtonStatus writes it, and the
     * progress handler drops events while it is false.
     */
    protected volatile boolean submitting;
    /**
     * Assignment id of the latest accepted progress event.
     */
    protected long submittingAssignmentId;// 正在上传的分配id
    /**
     * Percentage from the latest accepted progress event, held at 99 when the event reports 100.
     */
    protected volatile int submitProgress = 0;// 上传进度百分比

    /**
     * Values getType() may return. In this class only TASK_TYPE_NO_SUBMIT (offline mode and row
     * removal on success) and TASK_TYPE_ALL_MAP (appeal button) are tested.
     */
    public static final int TASK_TYPE_ALL = 0;// 所有任务
    public static final int TASK_TYPE_APPROVAL = 3;// 待审核
    public static final int TASK_TYPE_NO_SUBMIT = 2;// 未提交
    public static final int TASK_TYPE_PASSED = 4;// 已通过
    public static final int TASK_TYPE_ALL_MAP = 5;// 所有地图
    public static final int TASK_TYPE_WAIT_WORKING_MAP = 6;// 等待进行地图
    public static final int TASK_TYPE_WAIT_WORKING = 6;// 待进行
    public static final int TASK_TYPE_TINE_OUT = 7; // 超时任务

    /**
     * Values of a row's "submittingStatus" property: PAUSE is written when a row is queued and
     * SUBMITTING on its first progress event. Removing the property returns the row to idle.
     */
    public static final int SUBMIT_STATUS_PAUSE = 1;// 暂停
    public static final int SUBMIT_STATUS_SUBMITTING = 2;// 提交中

    public static final int ASSIGNMENTS_ALL = 0;// 所有
    public static final int ASSIGNMENTS_WORKING = 1;// 待进行
    public static final int ASSIGNMENTS_DELAYED = 2;// 延迟
    public static final int ASSIGNMENTS_APPROVAL = 3;// 待审核
    public static final int ASSIGNMENTS_PASSED = 4;// 通过
    public static final int ASSIGNMENTS_REJECTED = 5;// 被拒絕

    protected static final int OFFLINEANSWER_VERSION_OLD = 1;// 老数据版本号
    protected static final int OFFLINEANSWER_VERSION_NEW = 0;// 新数据版本号

    protected static final int GET_TABS_SUCCESS = 11;// 获取tab数据成功
    protected static final int LOAD_DATA = 12;// 加载数据

    private static final int TAB_TYPE_LOCATION = 1;
    private static final int TAB_TYPE_SHOPNAME = 2;

    /**
     * 未提交类型时为离线任务模式
     * 
     * @return
     */
    public boolean isOffLineTaskMode() {
        return getType() == TASK_TYPE_NO_SUBMIT;
    }

    /**
     * 得到当前列表的类型，由子类提供 ,如：TASK_TYPE_ALL
     * 
     * @return
     */
    public abstract int getType();

    /**
     * 得到列表所在布局的刷新控件
     * 
     * @return
     */
    public abstract PullToRefreshListView getPullToRefresh();

    /**
     * 得到整个批量提交相关UI的布局，用来展示批量提交或取消的按钮
     * 
     * @return
     */
    public abstract View getSubmitLayout();

    /**
     * 得到批量提交或取消的按钮上的TextView
     * 
     * @return
     */
    public abstract TextView getSubmitTextView();

    /**
     * 重置刷新列表的margin值为0
     */
    protected void setPullToRefreshLsVMargin() {
        // Clears all four margins through the four-argument overload.
        setPullToRefreshLsVMargin(0, 0, 0, 0);
    }

    /**
     * Sets the bottom margin and zeroes the other three.
     */
    protected void setPullToRefreshLsVMargin(int bottom) {
        setPullToRefreshLsVMargin(0, 0, 0, bottom);
    }

    /**
     * 中间Layout
     * 
     * @param left
     * @param top
     * @param rt
     * @param bottom
     */
    protected void setPullToRefreshLsVMargin(int left, int top, int rt, int bottom) {
        View pullLv = getPullToRefresh();
        // The cast requires the pull-to-refresh view to sit in a FrameLayout; any other parent
        // type throws ClassCastException. Setting the params back makes the view lay out again
        // with the new margins.
        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) pullLv.getLayoutParams();
        localLayoutParams.setMargins(left, top, rt, bottom);
        pullLv.setLayoutParams(localLayoutParams);
    }

    /**
     * 上传进度及上传至服务器进度显示处理
     * 
     * @param event
     *            上传或上传至服务器进度事件
     */
    public void onEventMainThread(final SubmitProgressEvent event) {
        // Progress that arrives after every row mark is gone, for example after a cancel, is
        // ignored so rows are not repainted as uploading.
        if (submitting == false)
            return;
        AnswerV2 answerV2 = event.getAnswer();
        submitProgress = event.getPercentage();
        submittingAssignmentId = answerV2.getAssignmentId();
        // A reported 100 is stored as 99, so this field never reads complete. The row only leaves
        // the uploading state through the completion or cancel handlers.
        if (submitProgress == 100) {
            submitProgress = 99;
        }
        // There is no break, so every adapter row with the event's assignment id gets the same
        // update.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            JsonObject obj = adapter.getItem(i);
            long assignmentId = JsonUtil.jsonElementToLong(obj.get("assignmentId"));
            if (assignmentId == event.getAnswer().getAssignmentId()) {

                String fileSize = getResources().getString(R.string.upload_to_server);
                // When the current file's bytes are all sent, the upload-to-server suffix is
                // appended. Example: file 2 of 3 with currentSize 4, totalSize 4, uploadedSize 6
                // and allFileTotalSize 20 gives "2/3(" + formatted 10 + "/" + formatted 20 + ")"
                // plus the suffix. With currentSize 3, the text uses 9 and has no suffix.
                if (event.getCurrentSize() == event.getTotalSize()) {
                    // The text is stored on the row object so it is still there when the adapter
                    // rebuilds the row.
                    obj.addProperty("applyBtnValue", event.getCurrentFile() + "/" + event.getTotalFile() + "("
                            + FileSizeUtil.formatString(event.getCurrentSize() + event.getUploadedSize()) + "/"
                            + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")" + fileSize);
                } else {
                    obj.addProperty("applyBtnValue", event.getCurrentFile() + "/" + event.getTotalFile() + "("
                            + FileSizeUtil.formatString(event.getCurrentSize() + event.getUploadedSize()) + "/"
                            + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")");
                }
                // Only the first progress event for a row switches it to SUBMITTING and calls
                // refreshButtonStatus, which redraws the whole list. Later events skip that step
                // and only touch the row view below.
                if (JsonUtil.jsonElementToLong(obj.get("submittingStatus")) != SUBMIT_STATUS_SUBMITTING) {
                    obj.addProperty("submittingStatus", SUBMIT_STATUS_SUBMITTING);
                    refreshButtonStatus(true);
                }
                // Also writes straight into the row view, so the text changes without a full list
                // redraw. For an off-screen row, getViewByPosition returns a freshly built view,
                // so these writes do not show.
                View view = getViewByPosition(i, getPullToRefresh().getRefreshableView());
                if (view != null) {
                    // The row layout must contain txt_filesize and btn_apply. A missing id makes
                    // findViewById return null, and the setText call then throws.
                    TextView textView = (TextView) view.findViewById(R.id.txt_filesize);
                    if (event.getCurrentSize() == event.getTotalSize()) {
                        textView.setText(event.getCurrentFile() + "/" + event.getTotalFile() + "("
                                + FileSizeUtil.formatString(event.getCurrentSize() + event.getUploadedSize()) + "/"
                                + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")" + fileSize);
                    } else {
                        long upSize = event.getCurrentSize() + event.getUploadedSize();
                        textView.setText(event.getCurrentFile() + "/" + event.getTotalFile() + "("
                                + FileSizeUtil.formatString(upSize) + "/"
                                + FileSizeUtil.formatString(event.getAllFileTotalSize()) + ")");
                    }
                    Button apply = (Button) view.findViewById(R.id.btn_apply);
                    // While uploading, the row button shows the pause label and stays enabled, so
                    // it can be pressed mid-upload.
                    apply.setText(getResources().getString(R.string.submit_pause));
                    apply.setEnabled(true);

                }
            }
        }
    }

    /**
     * Returns the view for adapter index pos. Example: the header shifts index 4 to list position
     * 5; with first visible position 3 and 5 children, the visible range is 3..7, so child 2 is
     * returned. Positions outside that range get a new view from the list's adapter, built with no
     * recycled view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        // 列表有一个头部，位置需偏移1
        pos = pos + 1;
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Recomputes the batch button and redraws the list from the current row marks.
     */
    public void onEventMainThread(SubmitBackRefresh event) {
        refreshButtonStatus(true);
    }

    /**
     * 提交点击取消处理
     * 
     * @param event
     *            提交时点击取消时间
     */
    public void onEventMainThread(CancelEvent event) {
        // Walks taskList, not adapter, and drops the mark on every row with the cancelled id. Ids
        // are read as int here.
        for (JsonObject obj : taskList) {
            int assignId = JsonUtil.jsonElementToInteger(obj.get("assignmentId"));
            if (assignId == event.getAssignmentId()) {
                obj.remove("submittingStatus");
            }
        }
        // With the marks gone, the button can switch back to submit-all, and the row's size text
        // is blanked.
        refreshButtonStatus(true);
        resetTextView(event.getAssignmentId());
    }

    /**
     * Blanks txt_filesize on each matching row; the stored "applyBtnValue" is left as it is.
     */
    private void resetTextView(long assignmentId) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            JsonObject obj = adapter.getItem(i);
            long assignId = JsonUtil.jsonElementToLong(obj.get("assignmentId"));
            if (assignId == assignmentId) {
                View view = getViewByPosition(i, getPullToRefresh().getRefreshableView());
                if (view != null) {
                        TextView textView = (TextView) view.findViewById(R.id.txt_filesize);
                        textView.setText("");
                }
            }
        }
    }

    /**
     * 在线和离线提交成功时 更新列表
     * 
     * @param event
     *            提交成功的事件
     */
    public void onEventMainThread(SubmitCompletedEvent event) {
        AnswerV2 answer = event.getAnswer();
        event.getType();
        long assignmentId = answer.getAssignmentId();
        // Only the not-submitted (offline) list changes its rows here. Other list types unmark the
        // row and clear the row text.
        if (getType() == TASK_TYPE_NO_SUBMIT) {
            // On success the matching row is removed; on any other outcome only its mark is
            // dropped, so the row can be submitted again. The break after the first match also
            // keeps the loop from stepping over the shifted list.
            int count = taskList.size();
            for (int i = 0; i < count; i++) {
                JsonObject obj = taskList.get(i).getAsJsonObject();
                long assignId = JsonUtil.jsonElementToLong(obj.get("assignmentId"));
                if (assignId == assignmentId) {
                    if (SubmitCompletedEvent.Type.SUCCESS == event.getType()) {
                        taskList.remove(i);
                    } else {
                        obj.remove("submittingStatus");
                    }
                    break;
                }
            }
            // With no rows left, the batch layout is hidden and the list margins go back to zero.
            if (taskList.size() == 0) {
                getSubmitLayout().setVisibility(View.GONE);
                setPullToRefreshLsVMargin();
            }
            // Checked marks are cleared whenever a completion event arrives in this mode, whether
            // or not a row was removed.
            clearCbCheckedArr();
            refreshButtonStatus(true);
        } else {
            // Other list types keep the row and only drop its mark, on every matching adapter row.
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                JsonObject obj = adapter.getItem(i);
                if (JsonUtil.jsonElementToLong(obj.get("assignmentId")) == assignmentId) {
                    obj.remove("submittingStatus");
                }
            }
            refreshButtonStatus(true);
        }
        // Both branches then blank the row's size text.
        resetTextView(event.getAnswer().getAssignmentId());
    }

    /**
     * 单个分配提交 由 Item上的按钮提供
     * 
     * @param assignmentId
     *            点击的分配id
     */
    public void submit(long assignmentId) {
        // Marks only the first matching row as PAUSE before the job is queued.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            JsonObject obj = adapter.getItem(i);
            int assignId = JsonUtil.jsonElementToInteger(obj.get("assignmentId"));
            if (assignId == assignmentId) {
                obj.addProperty("submittingStatus", SUBMIT_STATUS_PAUSE);
                break;
            }
        }
        AnswerService answerService = AnswerService.getInstance();
        // A stored offline answer is preferred, with getAnswer as the fallback. When both are null
        // no job is queued, but the row keeps its PAUSE mark.
        AnswerV2 answer = answerService.getOfflineAnswer(assignmentId);
        if (answer == null) {
            answer = answerService.getAnswer(assignmentId);
        }
        if (answer != null) {
            // The job receives this activity and the answer, runs at HIGH priority and is added
            // without blocking the caller.
            JobManagerUtils.getInstance().getJobManager()
                    .addJobInBackground(new PostAnswerJob(this, answer, Priority.HIGH));
        }
        // With the mark just set, the button now shows cancel-all and submitting becomes true.
        refreshButtonStatus(true);
    }

    /**
     * 所有任务提交 由text按钮提供
     */
    protected void submitAll() {
        // Marks every adapter row, then looks up an answer for each one the same way submit does
        // and queues one job per answer found. Rows without an answer stay marked.
        int count = adapter.getCount();
        AnswerService answerService = AnswerService.getInstance();
        for (int i = 0; i < count; i++) {
            JsonObject obj = adapter.getItem(i);
            obj.addProperty("submittingStatus", SUBMIT_STATUS_PAUSE);
            long assignmentId = JsonUtil.jsonElementToInteger(obj.get("assignmentId"));
            AnswerV2 answer = answerService.getOfflineAnswer(assignmentId);
            if (answer == null) {
                answer = answerService.getAnswer(assignmentId);
            }
            if (answer != null) {
                JobManagerUtils.getInstance().getJobManager()
                        .addJobInBackground(new PostAnswerJob(this, answer, Priority.HIGH));
            }
        }
        refreshButtonStatus(true);
    }

    /**
     * 刷新按钮文本 有提交中的任务时显示 全部取消 其余情况显示 全部提交
     * 
     * @param refreshListView
     *            是否刷新列表
     */
    public void refreshButtonStatus(boolean refreshListView) {
        int count = adapter.getCount();
        boolean showCancel = false;
        for (int i = 0; i < count; i++) {
            // A row counts as in progress when its "submittingStatus" reads as anything other than
            // the default -1, which covers both PAUSE and SUBMITTING. Example: marks [none, PAUSE,
            // none] stop the scan at index 1 and give the cancel-all label with submitting set to
            // true.
            int temp = JsonUtil.jsonElementToInteger(adapter.getItem(i).get("submittingStatus"), -1);
            if (temp != -1) {
                showCancel = true;
                break;
            }
        }
        if (showCancel) {
            getSubmitTextView().setText(getResources().getString(R.string.all_cancel));
            submitting = true;
        } else {
            getSubmitTextView().setText(getResources().getString(R.string.all_submit));
            submitting = false;
        }
        // Passing false updates only the button text and flag, without redrawing the rows.
        if (refreshListView) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消当前任务提交的上传
     * 
     * @param assignmentId
     *            当前分配id
     */
    public void cancelSubmit(long assignmentId) {
        // Cancels queued jobs carrying the tag made from the id in decimal, e.g. 42 becomes "42".
        // The callback is empty, so the row is reset below without waiting for the cancel result.
        JobManagerUtils.getInstance().getJobManager()
                .cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {

                    @Override
                    public void onCancelled(CancelResult cancelResult) {
                    }

                }, TagConstraint.ANY, assignmentId + "");
        // Drops the mark on the first matching row, then refreshes the button and blanks the row
        // text.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            JsonObject obj = adapter.getItem(i);
            int assignId = JsonUtil.jsonElementToInteger(obj.get("assignmentId"));
            if (assignId == assignmentId) {
                obj.remove("submittingStatus");
                break;
            }
        }
        refreshButtonStatus(true);
        resetTextView(assignmentId);
    }

    /**
     * 取消所有提交 由取消按钮提供 遍历全部列表项
     */
    public void cancelAllSubmit() {
        // Issues one tag cancel per adapter row. Row marks are not removed here, so
        // refreshButtonStatus keeps the cancel-all label until other handlers clear them.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            long assignmentId = JsonUtil.jsonElementToInteger(adapter.getItem(i).get("assignmentId"));
            JobManagerUtils.getInstance().getJobManager()
                    .cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {

                        @Override
                        public void onCancelled(CancelResult cancelResult) {
                        }

                    }, TagConstraint.ANY, assignmentId + "");
        }
        refreshButtonStatus(true);
    }

    /**
     * 是否显示申辩按钮
     * 
     * @return
     */
    public boolean isBtnAppealVisible() {
        // The appeal button shows only for the TASK_TYPE_ALL_MAP list.
        return getType() == TASK_TYPE_ALL_MAP;
    }
}
