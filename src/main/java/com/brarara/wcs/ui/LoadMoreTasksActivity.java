/*
 * Shows one project's header (icon, name, subject, reward text and colored category tags) above a
 * paged pull-to-refresh list of that project's tasks. The project arrives as a JSON string extra,
 * and onCreateHandledException fills the header from it. It also slides the arrow image in from
 * the caller's button position, shows a progress view and requests page 1. getDataList builds each
 * query from the project, selected city, device location and the tag and sort extras, then appends
 * each page of up to 8 tasks to taskList, which is the adapter's backing list. Pulling down
 * restarts at page 1; pulling up asks for the next page while fewer than totalNum tasks have been
 * requested, and leaving slides the image back and finishes with no window transition.
 */
package com.brarara.wcs.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Screen entered with extras "projectInfo" (a JSON object string, required), "title", "btnStartY",
 * "tagId" and "sortType".
 */
@WcsActivityAnnotation(isPrivate = true)
public class LoadMoreTasksActivity extends BaseWebViewActivity implements View.OnClickListener {

    @BindView(R.id.layout_project)
    RelativeLayout layoutProject;

    @BindView(R.id.pullToRefreshLsv)
    PullToRefreshListView pullToRefreshLsv;

    @BindView(R.id.imgView_icon)
    ImageView imgV;
    @BindView(R.id.txtV_proName)
    TextView txtVProName;
    @BindView(R.id.txtV_subject)
    TextView txtVSubject;
    @BindView(R.id.layout_category)
    LinearLayout layoutTags;
    @BindView(R.id.txtV_reward)
    TextView txtVReward;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    @BindView(R.id.imgV_load)
    ImageView imgVHideMore;
    @BindView(R.id.layout_btn)
    FrameLayout layoutBtn;
    @BindView(R.id.layout_content)
    RelativeLayout layoutContent;

    /**
     * Total task count from the latest response, overwritten on every success and compared with
     * curPage * 8 to decide whether another page exists.
     */
    private int totalNum;
    /**
     * Vertical pixel offset between the caller's button and the screen bottom; the enter animation
     * starts here and the exit animation ends here.
     */
    private int YDelta;

    /**
     * Backing list shared with taskAdapter by reference, so changes show only after
     * notifyDataSetChanged.
     */
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> taskAdapter;
    private int padding;
    private int textsize;

    private long projectId;
    private JsonObject proObj;
    private long tagId;
    /**
     * Last page number sent to the server: 0 before any request, incremented just before each
     * request and decremented again on error.
     */
    private int curPage;
    private int sortType = -1; // 排序方式，-1 表示不传

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Layout must be set before ButterKnife.bind, since binding looks up every annotated view
        // by id and throws if one is missing.
        setContentView(R.layout.activity_loadmore_project);

        ButterKnife.bind(this);

        //隐藏listview的divider
        ColorDrawable search_list_line = new ColorDrawable(ResourceReader.readColor(LoadMoreTasksActivity.this, R.color.background_color));
        // Divider drawable is set to the background color, and the second height call below leaves
        // its height at 0, so no line shows between items.
        pullToRefreshLsv.getRefreshableView().setDivider(search_list_line);
        pullToRefreshLsv.getRefreshableView().setDividerHeight(ResourceReader.readDimen(LoadMoreTasksActivity.this, R.dimen.listview_divider_height));
        pullToRefreshLsv.getRefreshableView().setDividerHeight(0);

        //初始化listview的adapter
        taskList = new ArrayList<>();
        // Rows are built by TaskItemViewHolder from each task JsonObject in taskList.
        taskAdapter = new EasyAdapter<>(LoadMoreTasksActivity.this, TaskItemViewHolder.class, taskList);

        padding = ResourceReader.readDimen(this, R.dimen.category_padding);
        textsize = ResourceReader.readDimen(this, R.dimen.text_size_h10);

        // Screen height in pixels, used only to compute YDelta.
        int screenHeight = ActivityUtility.getScreenSize(this).y;

        // With no extra the default 0 gives YDelta equal to minus the screen height, so the image
        // starts a full screen above its place.
        int btnStartY = getIntegerExtra("btnStartY", 0);

        String proStr = getStringExtra("projectInfo");
        String title = getStringExtra("title");
        // Stays -1 when the caller passes no sort, which keeps "sorting" out of every request.
        sortType = getIntegerExtra("sortType", -1);

        // A null or empty title falls back to the all-tasks string resource.
        if (StringUtils.isEmpty(title)) {
            setTitle(ResourceReader.readString(this, R.string.all_tasks));
        } else {
            setTitle(title);
        }

        // proStr must parse to a JSON object; null or any other JSON shape throws here and aborts
        // onCreate.
        proObj = new JsonParser().parse(proStr).getAsJsonObject();

        String icon = JsonUtil.jsonElementToString(proObj.get("icon"));
        if (!StringUtils.isEmpty(icon)) {
            ImageLoader.getInstance().displayImage(icon, imgV);
        }

        // Attaches the adapter and refresh listener before the first request so the first response
        // has a list to fill.
        setListener();

        projectId = JsonUtil.jsonElementToLong(proObj.get("id"));
        // -1 means no tag filter; getDataList switches searchType on it.
        tagId = this.getLongExtra("tagId", -1L);
        // Null when the project has no "categories" array, in which case the tag row is left as
        // inflated.
        JsonArray categories = proObj.getAsJsonArray("categories");
        String proName = JsonUtil.jsonElementToString(proObj.get("name"));
        String subject = JsonUtil.jsonElementToString(proObj.get("subject"));

        // Both specs are UNSPECIFIED with size 0, so layoutProject is measured at its full content
        // size before any layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        //计算整个project的高度
        layoutProject.measure(w, h);

        //移动按钮的距离
        YDelta = btnStartY - screenHeight;

        // Example: btnStartY 1500 on a 1920px screen gives YDelta -420, so the image starts 420px
        // above its laid-out spot and slides into place over 200 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                0.0f, 0.0f, YDelta, 0.0f);
        mHiddenAction.setDuration(200);
        imgVHideMore.startAnimation(mHiddenAction);

        txtVProName.setText(proName);
        txtVSubject.setText(subject);
        setRewardValue();
        // Progress view is hidden only by the first page's success or by an error.
        showProgressView(layoutData);

        getDataList();

        if (categories != null) {
            int size = categories.size();

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Clears any tag views already in the row so only the project's categories appear.
            layoutTags.removeAllViews();

            // One LayoutParams object is shared by every tag view; the 3 is a raw pixel margin.
            param.rightMargin = 3;

            for (int i = 0; i < size; i++) {
                JsonObject category = categories.get(i).getAsJsonObject();
                String name = JsonUtil.jsonElementToString(category.get("name"));
                String color = JsonUtil.jsonElementToString(category.get("color"));

                // Each category's color must be empty (drawn black) or a format Color.parseColor
                // accepts, such as "#RRGGBB". Any other value throws.
                BorderTextView txtView = new BorderTextView(this, StringUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color));
                txtView.setLayoutParams(param);
                txtView.setText(name);
                // Horizontal padding is 7 pixels wider than vertical padding on each side.
                txtView.setPadding(padding + 7, padding, padding + 7, padding);
                // textsize is applied as a raw pixel value, not scaled as sp.
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                txtView.setSingleLine(true);

                layoutTags.addView(txtView);
            }
        }
    }

    /**
     * Hides the reward text when both bounds are empty or both equal "0"; otherwise it shows the
     * string WcsConstants.getRewardValue builds from the unit and the two bounds.
     */
    private void setRewardValue() {
        String minValue = JsonUtil.jsonElementToString(proObj.get("minValue"));
        String maxValue = JsonUtil.jsonElementToString(proObj.get("maxValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(proObj.get("rewardUnitValue"));

        if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxValue)) {
            txtVReward.setVisibility(View.INVISIBLE);
        } else if (minValue.equals(maxValue) && maxValue.equals("0")) {
            txtVReward.setVisibility(View.INVISIBLE);
        } else {
            // Example: minValue "5", maxValue "10" reaches here, while "0" and "0" take the branch
            // above and stay invisible.
            String value = WcsConstants.getRewardValue(rewardUnitValue, minValue, maxValue);
            txtVReward.setText(value);

            txtVReward.setVisibility(View.VISIBLE);
        }
    }


    private void setListener() {

        layoutBtn.setOnClickListener(this);
        layoutContent.setOnClickListener(this);
        // Sets the adapter through the PullToRefreshListView wrapper, which passes it to its inner
        // ListView.
        pullToRefreshLsv.setAdapter(taskAdapter);

        // OnRefreshListener2 gives separate callbacks for pulling from the top and from the
        // bottom.
        pullToRefreshLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to 0 so getDataList requests page 1, and the success callback then clears
                // the old rows before adding the new ones.
                curPage = 0;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Updates only the bottom loading layout (start excluded, end included).
                refreshView.getLoadingLayoutProxy(false, true)
                        .setPullLabel(ResourceReader.readString(LoadMoreTasksActivity.this, R.string.pull_to_refresh_pullup_label));

                // Example: totalNum 20 and curPage 2 gives 16 < 20, so page 3 loads; after that 24
                // >= 20 and the toast shows instead.
                if (curPage * 8 < totalNum) {
                    getDataList();
                } else {
                    // No request is made in this branch, so the pull indicator must be completed
                    // here or it would keep spinning.
                    Toast.makeText(LoadMoreTasksActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Builds the query for page curPage + 1 and merges the response into taskList on the main
     * thread.
     */
    private void getDataList() {
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> requestParam = new HashMap<String, Object>();

        requestParam.put("projectId", projectId);

        // The selected city is dereferenced directly, so LocationService must already have one
        // chosen.
        requestParam.put("cityId", city.getCityId());

        // Index 0 is sent as longitude and index 1 as latitude; both are left out when no location
        // is known.
        double[] loc = LocationService.getInstance().getLocation();
        if (loc != null) {
            requestParam.put("longitude", loc[0]);
            requestParam.put("latitude", loc[1]);
        }

        // searchType is 3 with a tag filter and 1 without one.
        if (tagId != -1L) {
            requestParam.put("tagId", tagId);
            requestParam.put("searchType", 3);
        } else {
            requestParam.put("searchType", 1);
        }

        if (sortType != -1) {
            requestParam.put("sorting", sortType);
        }

        // The page advances before the response arrives. The error hook rolls it back so the same
        // page is requested again next time, and ends the pull and the first load's progress.
        requestParam.put("page", ++curPage);
        // Page size is fixed at 8, matching the 8 in the pull-up check.
        requestParam.put("count", 8);

        // The request runs on the io scheduler and the callbacks run on the main thread, where
        // views and taskList are touched.
        TaskService.getInstance().searchTasksFromProjectByTagV2(requestParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        curPage--;
                        pullToRefreshLsv.onRefreshComplete();
                        LoadMoreTasksActivity.this.hideProgressView(layoutData);
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        // Page 1 means a first load or a pull-down, so the old rows are dropped
                        // and the initial progress view is hidden.
                        if (curPage == 1) {
                            LoadMoreTasksActivity.this.hideProgressView(layoutData);
                            taskList.clear();
                        }
                        totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));

                        JsonArray taskArray = data.getAsJsonArray("tasks");

                        // A response without a "tasks" array adds nothing but still ends the
                        // refresh and notifies the adapter.
                        if (taskArray != null) {
                            int size = taskArray.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject task = taskArray.get(i).getAsJsonObject();
                                taskList.add(task);
                            }
                        }
                        pullToRefreshLsv.onRefreshComplete();

                        // Must follow the list changes so the ListView redraws from the updated
                        // taskList.
                        taskAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Runs the default back handling first, then the exit animation and finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }

    /**
     * The home (up) item runs the same exit as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                exitActivity();
        }

        // Returns false for every item, including home, after exitActivity has run.
        return false;
    }

    /**
     * Shared exit path for back, home and the close button: hides the list, plays the reverse
     * slide and finishes.
     */
    private void exitActivity() {
        pullToRefreshLsv.setVisibility(View.GONE);

        // Mirrors the enter animation, moving the image from its place back by YDelta over 200 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                0.0f, 0.0f, 0.0f, YDelta);
        mHiddenAction.setDuration(200);
        imgVHideMore.startAnimation(mHiddenAction);

        this.finish();
        // Zero for both animations removes the default window transition.
        this.overridePendingTransition(0, 0);
    }

    /**
     * The close button exits, and tapping the project header opens the project with the parsed
     * proObj.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_btn:
                exitActivity();
                break;
            case R.id.layout_content:
                CommonSwitch.switchToProject(this, proObj);
                break;
        }
    }
}
