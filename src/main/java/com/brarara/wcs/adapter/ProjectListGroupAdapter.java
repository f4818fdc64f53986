/*
 * Shows a flat list of task rows in a sticky-header list, grouping consecutive rows that share a
 * projectId under one project header, and can expand a group inline with more tasks. The
 * constructor and notifyDataSetChanged derive the section start positions from dataList, then one
 * header object per section; SectionIndexer lookups and the sticky headers use that state. getView
 * fills a task row and wires its "more" button, which either fetches related tasks into a nested
 * list through getMoreData or opens LoadMoreTasksActivity. getHeaderView fills the project header
 * from the same row objects.
 */
package com.brarara.wcs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.LoadMoreTasksActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * <p/>
 * Person task Group一页显示的内容适配
 * <p/>
 */
public class ProjectListGroupAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * Passed to LoadMoreTasksActivity as the "title" extra when a group has too many tasks to
     * expand inline.
     */
    private String title = "";
    private ArrayList<JsonObject> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Dimension read once in the constructor; used as the category tag padding, with 7 extra
     * pixels on the left and right.
     */
    private int padding;
    private int textsize;
    /**
     * Start position of each run of equal projectId values, ascending; it must be rebuilt whenever
     * dataList changes or the SectionIndexer answers go stale.
     */
    private int[] sectionIndices;
    /**
     * Parallel to sectionIndices: the row object at each section start.
     */
    private JsonObject[] sectionHeaders;

    public ProjectListGroupAdapter(ArrayList<JsonObject> list, Context context) {
        this.dataList = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        padding = ResourceReader.readDimen(context, R.dimen.category_padding);
        textsize = ResourceReader.readDimen(context, R.dimen.text_size_h10);
        // Order matters: getSelectionHeaders reads sectionIndices, so the indices must be computed
        // first.
        sectionIndices = getSectionIndices();
        sectionHeaders = getSelectionHeaders();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are inserted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // taskTotalNum and projectId are captured as finals because the click listeners below read
        // them later, after the row may have been scrolled.
        final JsonObject obj = dataList.get(position);
        final int totalNum = JsonUtil.jsonElementToInteger(obj.get("taskTotalNum"));
        final long projectId = JsonUtil.jsonElementToLong(obj.get("projectId"));

        GroupTaskItemViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupTaskItemViewHolder();
            convertView = inflater.inflate(R.layout.activity_projectlist_task_item, null);
            holder.txtVTaskSubject = (TextView) convertView.findViewById(R.id.txtV_subject);
            holder.txtVTaskTitle = (TextView) convertView.findViewById(R.id.txtV_task_name);
            holder.txtVDistance = (TextView) convertView.findViewById(R.id.txtV_distance);
            holder.txtVReward = (TextView) convertView.findViewById(R.id.txtV_reward);
            holder.txtVScore = (TextView) convertView.findViewById(R.id.txtV_score);
            holder.layoutBtn = (FrameLayout) convertView.findViewById(R.id.layout_btn);
            holder.moreDataLsv = (NonScrollableListView)convertView.findViewById(R.id.moreDataLsv);
            holder.layoutContent = (RelativeLayout)convertView.findViewById(R.id.layout_content);
            holder.imgVLoad = (ImageView)convertView.findViewById(R.id.imgV_load);
            convertView.setTag(holder);
        } else {
            holder = (GroupTaskItemViewHolder) convertView.getTag();
        }
        // Recycled rows keep their nested list; comparing the tag by identity with the current
        // object detects a row now showing another item, and then the expanded task list is
        // dropped and hidden so one task's inline list never shows under another row.
        if (holder.moreDataLsv.getTag() != obj) {
            holder.moreDataLsv.setAdapter(null);
            holder.moreDataLsv.setVisibility(View.GONE);
            holder.moreDataLsv.setTag(obj);
        }
            final FrameLayout frmBtn = holder.layoutBtn;
            final NonScrollableListView lsv = holder.moreDataLsv;
            final ImageView imgV = holder.imgVLoad;
            // Listeners are set on every bind, not only on inflation, so they always close over
            // the current obj and position.
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSwitch.switchToTaskDetail(context, obj);
                }
            });

            holder.layoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSectionForPosition(position);
                    // Below 5 tasks the button toggles the inline list; at 5 or more it opens a
                    // separate screen instead.
                    if (totalNum < 5) {
                        if(lsv.getVisibility() == View.GONE) {
                            imgV.setImageResource(R.drawable.arrow_hide);
                            // An empty or missing adapter means the tasks have not been loaded, so
                            // the first expand fetches them; later expands only animate the
                            // already filled list.
                            if(lsv.getAdapter() == null || lsv.getAdapter().isEmpty()) {
                                ((BaseWebViewActivity)context).showProgressView(frmBtn);
                                getMoreData(obj,0,frmBtn, lsv);
                            }
                            else {
                                // Scales only the height, from 0 to full size, so the rows appear
                                // to unfold downward over 300 ms.
                                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                                animation.setDuration(300);
                                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation);
                                lsv.setLayoutAnimation(layoutAnimationController);
                                lsv.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            lsv.setVisibility(View.GONE);
                        }
                    } else {
                        Intent intent = new Intent(context, LoadMoreTasksActivity.class);
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        // The bottom edge of the button in window coordinates: a button whose top
                        // is at 400 px and is 60 px tall gives 460.
                        int btnstartY = location[1] + v.getHeight();
                        intent.putExtra("btnStartY", btnstartY);
                        // The whole row object is sent as a JSON string, since extras cannot carry
                        // a JsonObject directly.
                        intent.putExtra("projectInfo", obj.toString());
                        intent.putExtra("title", title);
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.startActivity(intent);
                            // Passing 0 and 0 switches off the default activity transition.
                            activity.overridePendingTransition(0, 0);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            });

        String taskTitle = JsonUtil.jsonElementToString(obj.get("title"));
        String subject = JsonUtil.jsonElementToString(obj.get("subject"));
        JsonUtil.jsonElementToInteger(obj.get("locationFlag"));
        String rewardValue = JsonUtil.jsonElementToString(obj.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(obj.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(obj.get("rewardPoint"));

        // The reward text is formatted from the unit code together with the value.
        holder.txtVReward.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
        holder.txtVScore.setText(rewardPoint + context.getResources().getString(R.string.userinfo_point));

        holder.txtVTaskTitle.setText(taskTitle);
        holder.txtVTaskSubject.setText(subject);

        // 不少于3做更多操作，不少于5做进一步跳转
        if (totalNum < 3)
            holder.layoutBtn.setVisibility(View.GONE);
        else {
            // The button shows only on the last row of a project run: row 0 never shows it, the
            // last row of the list always does, and any other row shows it when the next row has a
            // different projectId.
            boolean isShow = false;
            // A one-item list hits the position 0 branch first, so its only row keeps the button
            // hidden.
            if (position == 0 || position == dataList.size() - 1) {
                if (position == 0) {
                    isShow = false;
                } else {
                    isShow = true;
                }
            } else {
                // Reads the following row, not the previous one, so position + 1 stays in range
                // because the last position was handled above.
                JsonObject priobj = dataList.get(position + 1);
                long curProjectId = JsonUtil.jsonElementToLong(priobj.get("projectId"));
                if (curProjectId != projectId)
                    isShow = true;
                else
                    isShow = false;
            }
            if (isShow)
                holder.layoutBtn.setVisibility(View.VISIBLE);
            else
                holder.layoutBtn.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        // The header reads the project fields (icon, name, categories, price range) from the task
        // row at this position, so each row object must carry its project's data.
        final JsonObject jsonObj = dataList.get(position);
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.activity_projectlist_pro_item, null);
            holder.imgV = (ImageView) convertView.findViewById(R.id.imgView_icon);
            holder.layoutTags = (LinearLayout) convertView.findViewById(R.id.layout_category);
            holder.txtVProName = (TextView) convertView.findViewById(R.id.txtV_proName);
            holder.txtVSubject = (TextView) convertView.findViewById(R.id.txtV_subject);
            holder.txtVReward = (TextView) convertView.findViewById(R.id.txtV_reward);
            holder.layoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
            // Rebound on each call so the click opens the project of the row currently shown.
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSwitch.switchToProjectByProjectId(context, jsonObj);
                }
            });

        String icon = JsonUtil.jsonElementToString(jsonObj.get("icon"));
        JsonArray cateArr = jsonObj.getAsJsonArray("categories");
        String proName = JsonUtil.jsonElementToString(jsonObj.get("name"));
        String proSubject = JsonUtil.jsonElementToString(jsonObj.get("proSubject"));
        String maxPrice = JsonUtil.jsonElementToString(jsonObj.get("maxValue"));
        String minPrice = JsonUtil.jsonElementToString(jsonObj.get("minValue"));
        int unitValue = JsonUtil.jsonElementToInteger(jsonObj.get("rewardUnitValue"));

        holder.txtVProName.setText(proName);
        // With no icon, any pending load for the recycled view is cancelled so an old image cannot
        // arrive later, and the image is cleared.
        if (StringUtils.isNotEmpty(icon))
            ImageLoader.getInstance().displayImage(icon, holder.imgV);
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.imgV);
            holder.imgV.setImageDrawable(null);
        }

        if (!StringUtils.isEmpty(proSubject))
            holder.txtVSubject.setText(proSubject);
        else
            holder.txtVSubject.setText("");

        // INVISIBLE rather than GONE keeps the reward's space in the layout; the reward is hidden
        // when both bounds are empty or both are "0".
        if (StringUtils.isEmpty(minPrice) && StringUtils.isEmpty(maxPrice)) {
            holder.txtVReward.setVisibility(View.INVISIBLE);
        } else if (minPrice.equals(maxPrice) && maxPrice.equals("0")) {
            holder.txtVReward.setVisibility(View.INVISIBLE);
        } else {
            // Shows the min to max price range formatted for the unit code.
            holder.txtVReward.setText(WcsConstants.getRewardValue(unitValue, minPrice, maxPrice));
            holder.txtVReward.setVisibility(View.VISIBLE);
        }
        if (cateArr != null) {
            final int cateArrCount = cateArr.size();
            BorderTextView txtV = null;
            // One LayoutParams object is shared by every tag view, giving each a 3 px right
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 3;
            // Recycled headers still hold the previous project's tags, so they are removed before
            // the new ones are added.
            holder.layoutTags.removeAllViews();
            String cateName = "";
            String color = "";
            for (int i = 0; i < cateArrCount; i++) {
                JsonObject cateObj = cateArr.get(i).getAsJsonObject();
                cateName = JsonUtil.jsonElementToString(cateObj.get("name"));
                color = JsonUtil.jsonElementToString(cateObj.get("color"));
                // An empty color is drawn black. Color.parseColor throws IllegalArgumentException
                // for any other string it cannot parse.
                txtV = new BorderTextView(context, StringUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color));
                txtV.setLayoutParams(params);
                txtV.setText(cateName);
                txtV.setPadding(padding + 7, padding, padding + 7, padding);
                // COMPLEX_UNIT_PX makes textsize count as raw pixels rather than sp.
                txtV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                txtV.setSingleLine(true);
                holder.layoutTags.addView(txtV);
            }
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        JsonObject obj = dataList.get(position);
        // Rows with equal projectId get one shared sticky header; a projectId that comes back
        // after another project starts a new group.
        return JsonUtil.jsonElementToLong(obj.get("projectId"));
    }

    private static class GroupTaskItemViewHolder {
        TextView txtVTaskTitle;
        TextView txtVTaskSubject;
        TextView txtVDistance;
        TextView txtVReward;
        TextView txtVScore;
        FrameLayout layoutBtn;
        NonScrollableListView moreDataLsv;
        RelativeLayout layoutContent;
        ImageView imgVLoad;
    }

    private static class HeaderViewHolder {
        TextView txtVProName;
        TextView txtVSubject;
        TextView txtVReward;
        ImageView imgV;
        RelativeLayout layoutContent;
        LinearLayout layoutTags;
    }

    @Override
    public void notifyDataSetChanged() {
        // The section arrays are rebuilt after the base notification so sections follow any change
        // to dataList made before this call.
        super.notifyDataSetChanged();
        sectionIndices = getSectionIndices();
        sectionHeaders = getSelectionHeaders();
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with starts [0, 3, 5], section 7 becomes 2 and
        // returns 5, and section -1 becomes 0 and returns 0.
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start is at or before the position: with starts [0, 3,
        // 5], position 4 stops at i = 2 (4 < 5) and returns 1, while position 6 never stops early
        // and returns 2.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    /**
     * Walks dataList once and records each index where projectId differs from the previous row's:
     * projectIds [7, 7, 9, 9, 9, 7] give [0, 2, 5]; temdatetime holds the previous projectId.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if (dataList.size() > 0) {
            JsonObject priobj = dataList.get(0);
            long temdatetime = 0;
            long curProjectId = JsonUtil.jsonElementToLong(priobj.get("projectId"));
            temdatetime = curProjectId;
            sectionIndices.add(0);

            for (int i = 1; i < dataList.size(); i++) {
                priobj = dataList.get(i);
                curProjectId = JsonUtil.jsonElementToLong(priobj.get("projectId"));
                if (curProjectId != temdatetime) {
                    sectionIndices.add(i);
                    temdatetime = curProjectId;
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }
        // An empty dataList gives no sections.
        return new int[0];
    }

    private JsonObject[] getSelectionHeaders() {
        // Its length matches sectionIndices, so getSections returns one header object per section.
        JsonObject[] selectionHeaders = new JsonObject[sectionIndices.length];
        for (int i = 0; i < selectionHeaders.length; i++) {
            selectionHeaders[i] = dataList.get(sectionIndices[i]);
        }

        return selectionHeaders;
    }

    private void getMoreData(final JsonObject priobj, final int index, final FrameLayout frmLayout, final NonScrollableListView lsv) {
        // The adapter is attached to the nested list before the request starts, so from the first
        // tap on, the list has a non-null adapter that stays empty until results arrive.
        final ArrayList<JsonObject> moreDataList = new ArrayList<>();
        final EasyAdapter adapter = new EasyAdapter(context,
                TaskItemViewHolder.class, moreDataList);
        lsv.setAdapter(adapter);
        final long projectId = JsonUtil.jsonElementToLong(priobj.get("projectId"));
        // The selected city must be non-null, since its id is read directly.
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        Map<String, Object> querMap = new HashMap<String, Object>();
        querMap.put("projectId", projectId);
        querMap.put("cityId", city.getCityId());
        // Coordinates are sent only when a GPS city with a non-empty latitude exists; the
        // longitude is then parsed as a float too.
        if (gpsCity != null && StringUtils.isNotEmpty(gpsCity.getLatitude())) {
            querMap.put("latitude", Float.parseFloat(gpsCity.getLatitude()));
            querMap.put("longitude", Float.parseFloat(gpsCity.getLongitude()));
        }
        // Requests only the first page of at most 8 related tasks.
        querMap.put("page", 1);
        querMap.put("count", 8);
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so the views can be updated in the callbacks.
        TaskService.getInstance().getTaskRelatedV2(querMap).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ((BaseWebViewActivity)ProjectListGroupAdapter.this.context).hideProgressView(frmLayout);
                    }
                })
                .subscribe(new WcsSubscriber(context) {
                    @Override
                    public void success(JsonObject resultObject) {
                        JsonArray array = resultObject.getAsJsonArray("tasks");
                        ArrayList<JsonObject> dataList = new ArrayList<>();
                        if (array != null) {
                            int size = array.size();
                            for (int j = 0; j < size; j++) {
                                // Each task is added to the list that backs the nested adapter,
                                // then the adapter is notified.
                                JsonObject obj = array.get(j).getAsJsonObject();
                                moreDataList.add(obj);
                            }
                            ProjectListGroupAdapter.this.dataList.addAll(index,dataList);
                        }
                        adapter.notifyDataSetChanged();
                        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                        animation.setDuration(300);
                        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation);
                        lsv.setLayoutAnimation(layoutAnimationController);
                        lsv.setVisibility(View.VISIBLE);
                        // The outer adapter is notified too, which also rebuilds sectionIndices
                        // and sectionHeaders.
                        ProjectListGroupAdapter.this.notifyDataSetChanged();
                        ((BaseWebViewActivity)ProjectListGroupAdapter.this.context).hideProgressView(frmLayout);
                    }
                });
    }
}
