/*
 * Shown after a task submission: a success hint, a button to the assignments list, and related
 * tags and recommended tasks fetched for the "taskId" extra. The fetch runs on the IO scheduler
 * and delivers on the main thread. There, tags are built into rows of TextViews, and the
 * recommended tasks refill taskList, the list the EasyAdapter was built with. Tag clicks open
 * ProjectsActivity, the menu item returns home, and destruction posts SubmitBackRefresh on the
 * default EventBus.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AdService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.ad.NewsPortalActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class FinishedPageActivity extends BaseWebViewActivity {
    @BindView(R.id.layout_Tags)
    LinearLayout layoutTag;
    @BindView(R.id.tasks_lsv)
    ListView taskLsv;
    @BindView(R.id.check_state_button)
    Button buttonCheckState;
    @BindView(R.id.layout_tasks_recommend)
    RelativeLayout layoutTasksRecommend;
    @BindView(R.id.textView_success_hint)
    TextView textViewSuccessHint;
    private EasyAdapter<JsonObject> taskAdapter;
    private ArrayList<JsonObject> taskList;
    /**
     * Stays -1 when the starting intent has no "taskId" extra, and is passed to the recommendation
     * request unchanged.
     */
    private long taskId = -1;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.finished_page);
        ButterKnife.bind(this);
        taskId = getLongExtra("taskId", -1);
        taskList = new ArrayList<JsonObject>();
        taskAdapter = new EasyAdapter<JsonObject>(this, TaskItemViewHolder.class, taskList);
        taskLsv.setAdapter(taskAdapter);
        getTaskRelated();
        buttonCheckState.setVisibility(View.VISIBLE);
        textViewSuccessHint.setText(getResources().getString(R.string.xml_submit_check));

        buttonCheckState.setOnClickListener(v->{
            Intent assignments = new Intent(this, AssignmentsActivity.class);
            Params p = new Params();
            p.put("title", ResourceReader.readString(this, R.string.userinfo_not_submit));
            p.put("searchType", 2);
            // With CLEAR_TOP, an AssignmentsActivity already in the task is brought forward and
            // everything above it is cleared. This screen then finishes, so back won't return to
            // it.
            assignments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtility.switchTo(this, assignments, p);
            finish();
        });
        //show the news portal ad when needed
        if (AdService.getInstance().isNeedShow(3) && SystemService.getInstance().isChinaEdition()
                && !AdService.getInstance().isShowVedio(3)) {
            startActivity(new Intent(this, NewsPortalActivity.class));
            AdService.getInstance().saveThirdPardAdLog(this, 3, 2L);
        }

    }

    private void getTaskRelated() {
        // subscribeOn puts the request on the IO scheduler and observeOn delivers the result on
        // the main thread, which success() needs because it touches views.
        TaskService.getInstance().getRecommendTasksV2_2(this, taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        //装载tags数据
                        JsonArray relatedTagsArray = result.getAsJsonArray("tags");
                        JsonArray tasksArray = result.getAsJsonArray("recommend");
                        if (relatedTagsArray != null) {
                            generateRelatedTags(relatedTagsArray);
                        }
                        //装载tasks数据
                        if (tasksArray != null) {
                            layoutTasksRecommend.setVisibility(View.VISIBLE);
                            // Refilled in place; an empty "recommend" array still shows the
                            // section, with no items.
                            taskList.clear();
                            for (int i = 0; i < tasksArray.size(); i++) {
                                taskList.add(tasksArray.get(i).getAsJsonObject());
                            }
                            taskAdapter.notifyDataSetChanged();
                        } else {
                            layoutTasksRecommend.setVisibility(View.GONE);
                        }

                    }
                });

    }

    /**
     * Lays the tags out five per row, with rowCount as len divided by 5 rounded up. For 12 tags,
     * 12 % 5 is 2, so rowCount is 12 / 5 + 1 = 3, and the rows hold indices 0–4, 5–9 and 10–11.
     * With no tags, rowCount is 0 and the container is only cleared.
     */
    private void generateRelatedTags(JsonArray relatedTagsArray) {
        int rowCount;
        int len = relatedTagsArray.size();
        // five tags per row
        if (len % 5 == 0) {
            rowCount = len / 5;
        } else {
            rowCount = len / 5 + 1;
        }
        // Clearing first keeps repeated results from stacking duplicate rows.
        layoutTag.removeAllViews();
        // One LayoutParams object is shared by every row and another by every tag view, so a
        // change to either applies to all of them.
        LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int textColor = ResourceReader.readColor(this, R.color.task_detail_common_gray);
        // setTextSize below uses COMPLEX_UNIT_PX, so this value is taken as pixels.
        int textSize = ResourceReader.readDimen(this, R.dimen.text_size_h10);
        LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margin and paddings are given in dp and converted to pixels for this screen's density.
        int margin = DensityUtils.dipTopx(this, 10);
        int padding1 = DensityUtils.dipTopx(this, 8);
        int padding2 = DensityUtils.dipTopx(this, 5);
        layoutParamsTV.leftMargin = 0;
        layoutParamsTV.rightMargin = margin;
        layoutParamsTV.bottomMargin = margin;
        layoutParamsTV.topMargin = margin;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout mLinearLayout = new LinearLayout(this);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLinearLayout.setLayoutParams(layoutParamsLL);
            // The last row ends at len, so it may be short; every other row ends at the next
            // multiple of 5.
            int end = i == rowCount - 1 ? len : (i + 1) * 5;
            for (int j = i * 5; j < end; j++) {
                JsonObject tagObj = relatedTagsArray.get(j).getAsJsonObject();
                long tagId=JsonUtil.jsonElementToLong(tagObj.get("id"));
                String text=JsonUtil.jsonElementToString(tagObj.get("name"));
                TextView textView = new TextView(this);
                textView.setLayoutParams(layoutParamsTV);
                textView.setBackgroundResource(R.drawable.textview_border);
                textView.setPadding(padding1, padding2, padding1, padding2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setTextColor(textColor);
                textView.setText(text);
                textView.setTag(tagId);
                mLinearLayout.addView(textView);
                // Each listener captures its own tagId and text, so a click opens ProjectsActivity
                // for that tag.
                textView.setOnClickListener(v -> {
                    Params params = new Params();
                    params.put("tagId",tagId );
                    params.put("tagName",text);
                    params.put("searchType", 3);
                    params.put("type", 2);
                    params.put("pageType",3);
                    ActivityUtility.switchTo(this, ProjectsActivity.class, params);
                });
            }
            layoutTag.addView(mLinearLayout);
        }
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy, so SubmitBackRefresh subscribers are notified however
        // this screen is left.
        EventBus.getDefault().post(new SubmitBackRefresh());
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        // The menu_common item is relabelled here as the back-to-home action.
        MenuItem item = menu.findItem(R.id.menuItem);
        item.setTitle(R.string.back_to_home);
        item.setOnMenuItemClickListener(v -> {
            // The "target" extra is "home", and CLEAR_TOP brings an existing MainActivity forward
            // with the activities above it cleared. Returning true marks the click as handled.
            Intent intent = new Intent(FinishedPageActivity.this, MainActivity.class);
            intent.putExtra("target", "home");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtility.switchTo(FinishedPageActivity.this, intent);
            return true;
        });

        return true;
    }
}
