/*
 * Binds one project JSON object into a list row, showing either a compact web-project tile or a
 * full project card with name, subject, icon, reward range and category tags. Depending on the
 * app-wide show mode and the item's taskTotalNum, the card also shows zero, one or two task rows
 * filled from the item's "tasks" array. onSetValues drives the fill methods, and onSetListeners
 * wires clicks that open the project or a task. A button under task row 2 either expands an inline
 * list fetched by getMoreTasks (fewer than 6 tasks) or opens LoadMoreTasksActivity. The inline
 * list's state lives on nonScrlsvTask2 itself, through its tag and adapter, so it survives
 * rebinding the same item.
 */
package com.brarara.wcs.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.taskinterface.TagInterface;
import com.brarara.wcs.ui.AggregationActivity;
import com.brarara.wcs.ui.LoadMoreTasksActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectsActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;
import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_project_item)
public class ProjectsViewHolder extends ItemViewHolder<JsonObject> {

	/**
	 * Compared with the application's getProjectShowMode(); MODE_PROJECT hides both task rows, and
	 * any other mode value takes the task-showing branch in onSetValues.
	 */
	public static final int MODE_PROJECT = 0;
	public static final int MODE_PROJECT_WITH_TASKS = 1;

	private int padding = ResourceReader.readDimen(getContext(), R.dimen.category_padding);
	private int textsize = ResourceReader.readDimen(getContext(), R.dimen.text_size_h10);

	/**
	 * Tile shown for web projects (type PROJECT_TYPE_WEB); layoutCommonProject is the full card
	 * used for every other type.
	 */
	@ViewId(R.id.layoutWebprojcet)
	View layoutWebprojcet;
	@ViewId(R.id.iv_typeUrl)
	ImageView iv_typeUrl;//网页

	@ViewId(R.id.layoutCommonProject)
	View layoutCommonProject;

	//项目
	@ViewId(R.id.txtV_proName)
	TextView txtVProName;
	@ViewId(R.id.txtV_proSubject)
	TextView txtVProSubject;
	@ViewId(R.id.txtV_proReward)
	TextView txtVProReward;
	@ViewId(R.id.imgView_pro_icon)
	ImageView imgVProIcon;
	@ViewId(R.id.layout_proTags)
	LinearLayout layoutTags;
	@ViewId(R.id.layout_pro_content)
	RelativeLayout layoutPro;
	//任务1
	@ViewId(R.id.layout_task1)
	RelativeLayout layoutTask1;
	@ViewId(R.id.layout_content_task1)
	RelativeLayout layoutContentTask1;
	@ViewId(R.id.iv_recommend1)
	ImageView imgVRecommend1;
	@ViewId(R.id.txtV_name_task1)
	TextView txtVNameTask1;
	@ViewId(R.id.txtV_reward_task1)
	TextView txtVRewardTask1;
	@ViewId(R.id.txtV_subject_task1)
	TextView txtVSubjectTask1;
	@ViewId(R.id.txtV_score_task1)
	TextView txtVScoreTask1;
	@ViewId(R.id.txtV_distance_task1)
	TextView txtVDistanceTask1;

	//任务2
	@ViewId(R.id.layout_task2)
	RelativeLayout layoutTask2;
	@ViewId(R.id.layout_content_task2)
	RelativeLayout layoutContentTask2;
	@ViewId(R.id.iv_recommend2)
	ImageView imgVRecommend2;
	@ViewId(R.id.txtV_name_task2)
	TextView txtVNameTask2;
	@ViewId(R.id.txtV_reward_task2)
	TextView txtVRewardTask2;
	@ViewId(R.id.txtV_subject_task2)
	TextView txtVSubjectTask2;
	@ViewId(R.id.txtV_score_task2)
	TextView txtVScoreTask2;
	@ViewId(R.id.txtV_distance_task2)
	TextView txtVDistanceTask2;

	/**
	 * Loading strips under each task row; onSetValues keeps strip 1 hidden and shows strip 2 only
	 * when taskTotalNum is above 2.
	 */
	@ViewId(R.id.layout_loading_task1)
	LinearLayout layoutLoading1;
	@ViewId(R.id.layout_loading_task2)
	LinearLayout layoutLoading2;

	@ViewId(R.id.imgV_load_task1)
	ImageView imgVLoadTask1;
	@ViewId(R.id.imgV_load_task2)
	ImageView imgVLoadTask2;

	/**
	 * Expand button under task row 2, made visible only when taskTotalNum is above 2 and the mode
	 * shows tasks.
	 */
	@ViewId(R.id.layout_btn_task1)
	FrameLayout layoutBtnTask1;
	@ViewId(R.id.layout_btn_task2)
	FrameLayout layoutBtnTask2;


	/**
	 * Inline list of extra tasks; nonScrlsvTask2's view tag holds the project item it was filled
	 * for, and its adapter keeps the fetched rows between collapse and expand.
	 */
	@ViewId(R.id.moreDataLsv_task1)
	NonScrollableListView nonScrlsvTask1;
	@ViewId(R.id.moreDataLsv_task2)
	NonScrollableListView nonScrlsvTask2;


	/**
	 * Values of the item's "type" field; only PROJECT_TYPE_WEB is tested, so any other value
	 * renders as a normal project card.
	 */
	private static final int PROJECT_TYPE_PROJECT = 1;
	private static final int PROJECT_TYPE_WEB = 2;

	public ProjectsViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onSetValues(JsonObject item, PositionInfo positionInfo) {
		// taskTotalNum is a total count and can exceed the length of the "tasks" array; it alone
		// decides how many rows appear and whether the expand button shows.
		int tastTotal = JsonUtil.jsonElementToInteger(item.get("taskTotalNum"));
		// 项目信息
		fillProjectItem(item);
		// 任务信息
		JsonArray tasks = JsonUtil.jsonElementToArray(item.get("tasks"));
		int type = JsonUtil.jsonElementToInteger(item.get("type"));
		// Read on every bind, so a mode change takes effect on the next bind of each row.
		int mode = ((BaseApplication) (getContext().getApplicationContext())).getProjectShowMode();
		// For web projects fillProjectItem has already shown the tile and returned early; here
		// only the full card is hidden and the task rows are left as they are.
		if (type == PROJECT_TYPE_WEB) {
			layoutWebprojcet.setVisibility(View.VISIBLE);
			layoutCommonProject.setVisibility(View.GONE);

		} else {
			layoutWebprojcet.setVisibility(View.GONE);
			// The inline list under task row 2 belongs to one project: a row reused for another
			// project starts collapsed, a rebind of the same project keeps it open.
			if (nonScrlsvTask2.getTag() != item) {
				nonScrlsvTask2.setTag(item);
				nonScrlsvTask2.setVisibility(View.GONE);
				nonScrlsvTask2.setAdapter(null);
				imgVLoadTask2.setBackgroundResource(R.drawable.arrow_loadmore);
			}

			// In project-only mode the expand button is hidden too, since it sits with the task
			// rows.
			if (mode == MODE_PROJECT) {
				layoutTask1.setVisibility(View.GONE);
				layoutTask2.setVisibility(View.GONE);
				layoutBtnTask2.setVisibility(View.GONE);
			} else {
				// Example: taskTotalNum 5 shows both rows, loading strip 2 and the expand button,
				// and fills the rows from the first two array entries.
				if (tastTotal > 2) {//超过2个任务
					layoutTask1.setVisibility(View.VISIBLE);
					layoutTask2.setVisibility(View.VISIBLE);
					layoutLoading1.setVisibility(View.GONE);
					layoutLoading2.setVisibility(View.VISIBLE);
					layoutBtnTask2.setVisibility(View.VISIBLE);
					fillTaskItemWith2Tasks(tasks);
				} else {
					layoutLoading1.setVisibility(View.GONE);
					layoutLoading2.setVisibility(View.GONE);
					layoutBtnTask2.setVisibility(View.GONE);
					// Exactly two tasks: both rows, no button, because nothing is left to expand.
					if (tastTotal == 2) {//个数为2
						layoutTask1.setVisibility(View.VISIBLE);
						layoutTask2.setVisibility(View.VISIBLE);
						fillTaskItemWith2Tasks(tasks);
					} else if (tastTotal == 1) {//个数为1
						layoutTask1.setVisibility(View.VISIBLE);
						layoutTask2.setVisibility(View.GONE);
						fillTaskItemWith1Task(tasks);
					} else {
						layoutTask1.setVisibility(View.GONE);
						layoutTask2.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Listeners call getItem() at click time instead of capturing an item, so they act on whatever
	 * project the row is bound to when tapped.
	 */
	@Override
	public void onSetListeners() {
		super.onSetListeners();
		layoutWebprojcet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A host implementing TagInterface passes its current tag id along when opening
				// the project.
				if (getContext() instanceof TagInterface) {
					CommonSwitch.switchToProject(getContext(), getItem(), ((TagInterface) getContext()).getTagId());
				} else {
					CommonSwitch.switchToProject(getContext(), getItem());
				}
			}
		});
		// 点击项目布局
		layoutPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof TagInterface) {
					CommonSwitch.switchToProject(getContext(), getItem(), ((TagInterface) getContext()).getTagId());
				} else {
					CommonSwitch.switchToProject(getContext(), getItem());
				}
			}
		});

		// 点击任务1额布局
		layoutContentTask1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Task row 1 opens the first array entry; the size check skips the click when the
				// array is empty.
				JsonArray tasks = getItem().get("tasks").getAsJsonArray();
				if (tasks != null && tasks.size() > 0) {
					JsonObject task = tasks.get(0).getAsJsonObject();
					CommonSwitch.switchToTaskDetail(getContext(), task);
				}
			}
		});

		// 点击任务2的布局
		layoutContentTask2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsonArray tasks = getItem().get("tasks").getAsJsonArray();
				// Row 2 needs at least two entries, since it opens index 1.
				if (tasks != null && tasks.size() >= 2) {
					JsonObject task = tasks.get(1).getAsJsonObject();
					CommonSwitch.switchToTaskDetail(getContext(), task);
				}
			}
		});

		layoutBtnTask2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the total is parsed from the field's string form, unlike onSetValues which
				// goes through JsonUtil.
				int taskTotalNum = Integer.parseInt(getItem().get("taskTotalNum").getAsString());
				JsonArray tasks = JsonUtil.jsonElementToArray(getItem().get("tasks"));
				// Collects the ids of at most the first two tasks already shown in the rows, so
				// the inline list can drop them; a one-task array yields a single id.
				ArrayList<Long> idsInTask = new ArrayList<>();
				for (int i = 0; i < 2 && tasks.size() > i; i++) {
					idsInTask.add(JsonUtil.jsonElementToLong(tasks.get(i).getAsJsonObject().get("id")));
				}
				// Example: a total of 5 toggles the inline list, while a total of 6 or more opens
				// LoadMoreTasksActivity instead.
				if (taskTotalNum < 6) {
					// Expanding: if an earlier fetch left rows in the adapter, the list is simply
					// re-shown with the animation and no new request is made.
					if (nonScrlsvTask2.getVisibility() == View.GONE) {
						imgVLoadTask2.setBackgroundResource(R.drawable.arrow_hide);
						if (nonScrlsvTask2.getAdapter() != null && !nonScrlsvTask2.getAdapter().isEmpty()) {
							// Scales Y from 0 to full height over 300 ms with X unchanged;
							// LayoutAnimationController applies it to each child row as the list
							// lays out.
							ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
							scaleAnimation.setDuration(300);
							LayoutAnimationController controller = new LayoutAnimationController(scaleAnimation);
							nonScrlsvTask2.setLayoutAnimation(controller);
							nonScrlsvTask2.setVisibility(View.VISIBLE);
						} else {
							// The progress indicator is attached to the button itself, and only
							// when the host is a BaseWebViewActivity.
							if (getContext() instanceof BaseWebViewActivity) {
								((BaseWebViewActivity) getContext()).showProgressView(layoutBtnTask2);
							}
							// The arrow is hidden while loading and shown again in success() or on error.
							imgVLoadTask2.setVisibility(View.GONE);
							// Also reached when the adapter exists but is empty, e.g. an earlier
							// fetch returned only already-shown tasks; getMoreTasks then installs
							// a fresh adapter.
							getMoreTasks(getContext(), getItem(), nonScrlsvTask2, layoutBtnTask2, idsInTask);
						}
					} else {
						// Collapsing keeps the adapter, so expanding again reuses the loaded rows.
						imgVLoadTask2.setBackgroundResource(R.drawable.arrow_loadmore);
						nonScrlsvTask2.setVisibility(View.GONE);
					}
				} else {
					Intent intent = new Intent(getContext(), LoadMoreTasksActivity.class);
					// btnStartY is the window Y of the button's bottom edge; a button at window Y
					// 400 with height 60 sends 460.
					int xy[] = new int[2];
					v.getLocationInWindow(xy);
					intent.putExtra("btnStartY", xy[1] + v.getHeight());
					// The whole project is passed as its JSON text.
					intent.putExtra("projectInfo", getItem().toString());
					// Sort, title and tag id come from whichever host screen holds the row;
					// AggregationActivity uses a fixed "all" title, and any other host sends only
					// the all_tasks title.
					if (getContext() instanceof ProjectsActivity) {
						intent.putExtra("sortType", ((ProjectsActivity) getContext()).getSortType());
						intent.putExtra("title", ((ProjectsActivity) getContext()).getTagTitle());
						intent.putExtra("tagId", ((ProjectsActivity) getContext()).getTagId());
					} else if (getContext() instanceof MainActivity) {
						intent.putExtra("sortType", ((MainActivity) getContext()).getSortType());
						intent.putExtra("title", ((MainActivity) getContext()).getTagTitle());
						intent.putExtra("tagId", ((MainActivity) getContext()).getTagId());
					} else if (getContext() instanceof AggregationActivity) {
						intent.putExtra("title", ResourceReader.readString(getContext(), R.string.all));
						intent.putExtra("sortType", ((AggregationActivity) getContext()).getSortType());
						intent.putExtra("tagId", ((AggregationActivity) getContext()).getTagId());
					} else {
						intent.putExtra("title", ResourceReader.readString(getContext(), R.string.all_tasks));
					}
					// From an Activity the default transition is suppressed with
					// overridePendingTransition(0, 0); other contexts get a plain startActivity.
					if (getContext() instanceof Activity) {
						Activity activity = (Activity) (getContext());
						activity.startActivity(intent);
						activity.overridePendingTransition(0, 0);
					} else {
						getContext().startActivity(intent);
					}

				}

			}
		});

	}

	/**
	 * 填充项目信息
	 * @param item
	 */
	private void fillProjectItem(JsonObject item) {
		String icon = JsonUtil.jsonElementToString(item.get("icon"));
		final String name = JsonUtil.jsonElementToString(item.get("name"));
		String subject = JsonUtil.jsonElementToString(item.get("subject"));
		final String minValue = JsonUtil.jsonElementToString(item.get("minValue"));
		final String maxValue = JsonUtil.jsonElementToString(item.get("maxValue"));
		final int rewardUnitValue = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
		JsonArray categoryTags = JsonUtil.jsonElementToArray(item.get("categories"));
		int type = JsonUtil.jsonElementToInteger(item.get("type"));
		// Web projects only get the tile icon; the return skips name, subject, reward and tags.
		if (type == PROJECT_TYPE_WEB) {
			layoutWebprojcet.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(icon)) {
				ImageLoader.getInstance().displayImage("drawable://2131232165", iv_typeUrl);
			} else {
				ImageLoader.getInstance().displayImage("" + icon, iv_typeUrl);
			}
			return;
		}
		layoutCommonProject.setVisibility(View.VISIBLE);
		if (StringUtils.isNotEmpty(name)) {
			txtVProName.setText(name);
		} else {
			txtVProName.setText("");
		}
		txtVProSubject.setText(subject);

		if (StringUtils.isEmpty(icon)) {
			ImageLoader.getInstance().displayImage("drawable://2131232165", imgVProIcon);
		} else {
			ImageLoader.getInstance().displayImage("" + icon, imgVProIcon);
		}
		// The reward is hidden when both bounds are empty, both are "0", or min is "0" with max
		// empty; e.g. min "0" and max "50" is shown through getRewardValue.
		if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxValue)) {//两个都为空
			txtVProReward.setVisibility(View.INVISIBLE);
		} else if (minValue.equals(maxValue) && maxValue.equals("0")) {//两个都为0
			txtVProReward.setVisibility(View.INVISIBLE);
		} else if (minValue.equals("0") && StringUtils.isEmpty(maxValue)) {//最大值为空
			txtVProReward.setVisibility(View.INVISIBLE);
		} else {
			txtVProReward.setText(WcsConstants.getRewardValue(rewardUnitValue, minValue, maxValue));
			txtVProReward.setVisibility(View.VISIBLE);
		}
		// Tags are filled last; web projects never reach this point.
		fillProjectTag(categoryTags);
	}

	/**
	 * Tag views are existing children of layoutTags, so the number shown is capped by the child
	 * count. Example: 3 children and 5 tags show the first 3; 3 children and 2 tags fill children
	 * 0 and 1 and hide child 2.
	 */
	private void fillProjectTag(JsonArray tags) {
		int tagCount = tags.size();
		if (tagCount > 0) {
			int count = layoutTags.getChildCount();
			int limit = Math.min(count, tagCount);
			for (int i = 0; i < limit; i++) {
				JsonObject tag = tags.get(i).getAsJsonObject();
				String name = JsonUtil.jsonElementToString(tag.get("name"));
				String color = JsonUtil.jsonElementToString(tag.get("color"));
				View tagView = layoutTags.getChildAt(i);
				// Each tag child must contain a TextView with id tag.
				TextView txtTag = (TextView) tagView.findViewById(R.id.tag);
				if (StringUtils.isNotEmpty(color)) {
					// The color string goes through Color.parseColor and is applied to both the
					// text and the tag background.
					txtTag.setTextColor(Color.parseColor(color));
				}
				txtTag.setText(name);
				tagView.setVisibility(View.VISIBLE);
				if (StringUtils.isNotEmpty(color)) {
					tagView.setBackgroundColor(Color.parseColor(color));
				}
			}
			// Hides the children left over from a previous binding with more tags; the loop does
			// nothing when tags fill every child.
			for (int i = tagCount; i < count; i++) {
				View tagView = layoutTags.getChildAt(i);
				tagView.setVisibility(View.GONE);
			}
			layoutTags.setVisibility(View.VISIBLE);
		} else {
			layoutTags.setVisibility(View.GONE);
		}
	}


	/**
	 * Needs at least two entries: it fills row 1 through fillTaskItemWith1Task, then row 2 from
	 * index 1. With fewer entries neither row is written.
	 */
	private void fillTaskItemWith2Tasks(JsonArray tasks) {
		if (tasks != null && tasks.size() >= 2) {
			fillTaskItemWith1Task(tasks);
			JsonObject task2 = tasks.get(1).getAsJsonObject();
			String name2 = JsonUtil.jsonElementToString(task2.get("title"));
			String subject2 = JsonUtil.jsonElementToString(task2.get("subject"));
			int locationFlag2 = JsonUtil.jsonElementToInteger(task2.get("locationFlag"));
			String rewardValue2 = JsonUtil.jsonElementToString(task2.get("rewardValue"));
			int rewardUnit2 = JsonUtil.jsonElementToInteger(task2.get("rewardUnitValue"));
			String score2 = JsonUtil.jsonElementToString(task2.get("rewardPoint"));
			// referrableFlag 1 shows the recommend badge on row 2; any other value hides it.
			int flag = JsonUtil.jsonElementToInteger(task2.get("referrableFlag"));
			if (flag == 1) imgVRecommend2.setVisibility(View.VISIBLE);
			else imgVRecommend2.setVisibility(View.GONE);

			txtVNameTask2.setText(name2);
			// An empty or "0" reward hides the reward text instead of showing a zero amount.
			if (StringUtils.isEmpty(rewardValue2) || "0".equals(rewardValue2)) {
				txtVRewardTask2.setVisibility(View.GONE);
			} else {
				txtVRewardTask2.setVisibility(View.VISIBLE);
				txtVRewardTask2.setText(WcsConstants.getRewardValue(rewardUnit2, rewardValue2));
			}
			txtVSubjectTask2.setText(subject2);
			// A non-zero score gets the userinfo_point string appended, e.g. "20" plus that
			// suffix.
			if (StringUtils.isNotEmpty(score2) && !"0".equals(score2)) {
				txtVScoreTask2.setText(score2 + getContext().getResources().getString(R.string.userinfo_point));
			} else {
				txtVScoreTask2.setText("");
			}
			// Only tasks with locationFlag 1 show a distance, computed by LocationService from the
			// task's latitude and longitude as floats.
			if (locationFlag2 == 1) {
				float latitude2 = JsonUtil.jsonElementToFloat(task2.get("latitude"));
				float longitude2 = JsonUtil.jsonElementToFloat(task2.get("longitude"));
				String distance2 = LocationService.getInstance().calculateDualDistance(latitude2, longitude2);
				txtVDistanceTask2.setText(distance2);
			} else {
				txtVDistanceTask2.setText("");
			}
		}
	}

	/**
	 * Fills row 1 from index 0 only and does no size check of its own; callers check the total or
	 * size first.
	 */
	private void fillTaskItemWith1Task(JsonArray tasks) {
		JsonObject task1 = tasks.get(0).getAsJsonObject();
		String name = JsonUtil.jsonElementToString(task1.get("title"));
		String subject = JsonUtil.jsonElementToString(task1.get("subject"));
		int locationFlag = JsonUtil.jsonElementToInteger(task1.get("locationFlag"));
		String rewardValue = JsonUtil.jsonElementToString(task1.get("rewardValue"));
		int rewardUnit = JsonUtil.jsonElementToInteger(task1.get("rewardUnitValue"));
		String score = JsonUtil.jsonElementToString(task1.get("rewardPoint"));
		int flag = JsonUtil.jsonElementToInteger(task1.get("referrableFlag"));
		if (flag == 1) imgVRecommend1.setVisibility(View.VISIBLE);
		else imgVRecommend1.setVisibility(View.GONE);

		txtVNameTask1.setText(name);
		if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
			txtVRewardTask1.setVisibility(View.GONE);
		} else {
			txtVRewardTask1.setVisibility(View.VISIBLE);
			txtVRewardTask1.setText(WcsConstants.getRewardValue(rewardUnit, rewardValue));
		}
		txtVSubjectTask1.setText(subject);
		if (StringUtils.isNotEmpty(score) && !"0".equals(score)) {
			txtVScoreTask1.setText(score + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			txtVScoreTask1.setText("");
		}
		if (locationFlag == 1) {
			float latitude = JsonUtil.jsonElementToFloat(task1.get("latitude"));
			float longitude = JsonUtil.jsonElementToFloat(task1.get("longitude"));
			String distance = LocationService.getInstance().calculateDualDistance(latitude, longitude);
			txtVDistanceTask1.setText(distance);
		} else {
			txtVDistanceTask1.setText("");
		}
	}


	/**
	 * 获取更多任务
	 *
	 * @param context 上下文
	 * @param item    项目信息
	 * @param lsv     要填充的ListView
	 * @param idList  过滤的id
	 */
	private void getMoreTasks(final Context context, final JsonObject item, final NonScrollableListView lsv, final FrameLayout frmLayout, final ArrayList<Long> idList) {
		// The adapter wraps this list; success() appends to it and then notifies the adapter.
		final ArrayList<JsonObject> list = new ArrayList<JsonObject>();
		final EasyAdapter adapter = new EasyAdapter<JsonObject>(context, TaskItemViewHolder.class, list);
		// Set before the request runs, so a later click sees a non-null adapter; while it stays
		// empty the click fetches again.
		lsv.setAdapter(adapter);
		// -1 means no sorting parameter is sent.
		int sort = -1;
		Map<String, Object> params = new HashMap<String, Object>();
		// The request is created with the params map before its entries are added below; every
		// later put goes into this same map instance.
		Observable req = TaskService.getInstance().searchTasksFromProjectByTagV2(params);
		// Aggregation hosts always use searchType 3. Channel -1 switches to the V2_2 request with
		// the tag string from LabelTable; any other channel is sent as tagId.
		if (context instanceof AggregationActivity) {
			long channelId = ((AggregationActivity) context).getCurrentChannelId();
			sort = ((AggregationActivity) getContext()).getSortType();
			params.put("searchType", 3);
			if (channelId == -1) {
				req = TaskService.getInstance().searchTasksFromProjectByTagsV2_2(params);
				String tags = LabelTable.getInstance().getChannelIdStr(context);
				params.put("tags", tags);
			} else {
				params.put("tagId", channelId);
			}
		} else {
			// Other hosts: a tag id of -1, including hosts that are not ProjectsActivity or
			// MainActivity, selects searchType 1 with no tagId.
			long tagId;
			if (context instanceof ProjectsActivity) {
				tagId = ((ProjectsActivity) context).getTagId();
				sort = ((ProjectsActivity) context).getSortType();
			} else if (context instanceof MainActivity) {
				tagId = ((MainActivity) context).getTagId();
				sort = ((MainActivity) context).getSortType();
			} else {
				tagId = -1;
			}
			if (tagId != -1) {
				params.put("tagId", tagId);
				params.put("searchType", 3);
			} else {
				params.put("searchType", 1);
			}
		}
		// Every request carries the project id and selected city; latitude and longitude are added
		// only when LocationService has a location.
		long projectId = JsonUtil.jsonElementToLong(item.get("id"));
		City city = LocationService.getInstance().getSelectedCity();
		params.put("projectId", projectId);
		params.put("cityId", city.getCityId());
		double[] location = LocationService.getInstance().getLocation();
		if (location != null) {
			params.put("latitude", location[0]);
			params.put("longitude", location[1]);
		}
		if (sort != -1) {
			params.put("sorting", sort);
		}
		// Asks for the first page of up to 8 tasks; after dropping tasks already shown in the rows
		// the list may be shorter, e.g. 8 returned with 2 already shown leaves 6.
		params.put("page", 1);
		params.put("count", 8);
		// Work runs on the io scheduler and results arrive on the main thread. On error the
		// load-more arrow is restored and the button's progress view is removed, so the user can
		// tap again.
		req.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				imgVLoadTask2.setBackgroundResource(R.drawable.arrow_loadmore);
				imgVLoadTask2.setVisibility(View.VISIBLE);
				if (context instanceof BaseWebViewActivity) {
					((BaseWebViewActivity) context).hideProgressView(frmLayout);
				}
			}
		}).subscribe(new WcsSubscriber(context) {
			@Override
			public void success(JsonObject response) {
				// Tasks already shown in rows 1 and 2 are skipped by id; a response without
				// "tasks" leaves the list empty.
				JsonArray tasks = response.getAsJsonArray("tasks");
				if (tasks != null) {
					int size = tasks.size();
					for (int i = 0; i < size; i++) {
						long taskId = JsonUtil.jsonElementToLong(tasks.get(i).getAsJsonObject().get("id"));
						if (!idList.contains(taskId)) {
							list.add(tasks.get(i).getAsJsonObject());
						}
					}
				}
				// The arrow comes back with the arrow_hide background set at click time, and the
				// list appears with the same vertical scale animation as a plain re-expand.
				adapter.notifyDataSetChanged();
				imgVLoadTask2.setVisibility(View.VISIBLE);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
				scaleAnimation.setDuration(300);
				LayoutAnimationController controller = new LayoutAnimationController(scaleAnimation);
				lsv.setLayoutAnimation(controller);
				lsv.setVisibility(View.VISIBLE);
				if (context instanceof BaseWebViewActivity) {
					((BaseWebViewActivity) context).hideProgressView(frmLayout);
				}
			}
		});
	}
}
