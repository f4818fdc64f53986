/*
 * Lets a logged-in user arrange tags in two drag grids: the upper grid holds the user's own tags
 * and the lower grid holds system tags whose ids are not already in the upper list. On create,
 * getServerTag sends the tag id list stored in Prefs under the user id, fills both lists from the
 * response, skips duplicates with isContain, and writes the upper list's ids back to Prefs. The
 * refresh button pages through system tags, 60 per request, via getSysLabelData. Touch listeners
 * move items between the two lists when a drag is released. Save persists the upper list and
 * finishes with a result code; back and home ask first when the adapter reports changes.
 */
package com.brarara.wcs.ui;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.DragAdapter;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.DragGrid;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@WcsActivityAnnotation(needLogin = true)
public class TagsActivity extends BaseWebViewActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{

	public static String TAG = "ChannelActivity";

	DragAdapter userAdapter, otherAdapter;
	private DragGrid userGridView, otherGridView;
	private ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>(); // 可以被移动userChannelList里的
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();  // 最上方的界面

	/* 全部标签的当前页码 */
	private int curPage;

	/**
	 * Holds the totalNum of the last successful response; onClick compares it with curPage * 60 to
	 * decide whether to wrap, stop or load the next page.
	 */
	private int totalLabelNum;
	@BindView(R.id.btn_refresh)
	ImageButton btnNextPage;
	@BindView(R.id.layout_sysLabel)
	FrameLayout layoutSysLabel;
	@BindView(R.id.my_category_text)
	TextView userGridViewHeader;
	private long userId;
	/**
	 * Set on the first handled message, so the guide view is shown at most once for each activity
	 * instance.
	 */
	private boolean isHaveShowGuidePage = false;

	/**
	 * A message is sent after each successful load, but only the first one does anything; the
	 * guide also needs a logged-in user and the China edition.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (isHaveShowGuidePage) {
				return;
			}

			isHaveShowGuidePage = true;
			if (UserService.getInstance().isLogin() && SystemService.getInstance().isChinaEdition()) {
				GuidePageManager.showGuideView(TagsActivity.this, userGridView, otherGridView, 10, GuidePageTipsView.GUIDE_TYPE_TAGS);
			}

		}
	};


	/**
	 * The order matters: ButterKnife.bind sets btnNextPage before initView uses it, initView finds
	 * the grids that initData attaches adapters to, and the adapters must exist before
	 * getTotalLabel's callback notifies them.
	 */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_label);
		ButterKnife.bind(this);
		userId = UserService.getInstance().getUserId();
		initView();
		initData();
		getTotalLabel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_common, menu);
		MenuItem itemSave = menu.findItem(R.id.menuItem);
		itemSave.setTitle(ResourceReader.readString(this, R.string.menu_save));
		itemSave.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// isListChanged picks the result code; saveChannel runs only when something
				// changed.
				if (userAdapter.isListChanged()) {
					saveChannel();
					setResult(AggregationActivity.LABELDATA_CHAGED);
					finish();
				} else {
					setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
					finish();
				}

				// Returning false leaves the click unconsumed, so onOptionsItemSelected also
				// receives it; that method only acts on the home item.
				return false;
			}
		});
		return true;
	}

	/* 初始化数据 */
	private void initData() {
		userAdapter = new DragAdapter(this, userChannelList);
		userAdapter.setTag("user");
		userGridView.setAdapter(userAdapter);
		otherAdapter = new DragAdapter(this, otherChannelList);
		otherAdapter.setTag("server");
		otherGridView.setAdapter(otherAdapter);
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);

		// The progress view covers the system tag area until a load succeeds with data or finishes
		// with totalNum 0.
		showProgressView(layoutSysLabel);
		userGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {

						// The code treats -1 as the finger being lifted outside every item of this
						// grid; only then is a move considered.
						int out_item_pos = userGridView.getPointPosition(x, y);
						int start_item_pos = userGridView.getStartItemPos();
						// Positions 0 to 2 are fixed and cannot be dragged out, matching
						// onItemClick, which ignores them.
						if (start_item_pos == -1 || start_item_pos < 3) {
							break;
						}
						int[] a = new int[2];
						otherGridView.getLocationOnScreen(a);
						// When the other grid is empty, an item dragged out of the user grid moves
						// there wherever the finger is lifted.
						if (otherChannelList.size() == 0 && out_item_pos == -1 && start_item_pos < userChannelList.size()) {

							otherAdapter.addItem(userChannelList.get(start_item_pos));
							userAdapter.setRemove(start_item_pos);
							userAdapter.remove();
							break;
						}

						boolean inRegion = false;
						RectF r = new RectF();
						// The rectangle is the lower grid's on-screen bounds: its origin comes
						// from getLocationOnScreen and its size from right minus left and bottom
						// minus top. Raw coordinates are used because x and y are relative to
						// userGridView.
						r.set(a[0], a[1], a[0] + otherGridView.getRight() - otherGridView.getLeft(), a[1] + otherGridView.getBottom() - otherGridView.getTop());
						inRegion = r.contains(event.getRawX(), event.getRawY());

						/* 拖动到下面的其他频道列表上 */
						if (out_item_pos == -1 && inRegion && start_item_pos < userChannelList.size()) {
							otherAdapter.addItem(userChannelList.get(start_item_pos));
							userAdapter.setRemove(start_item_pos);
							userAdapter.remove();
						}

						break;
					}
					case MotionEvent.ACTION_DOWN: {
						userGridView.setStartItemPos(x, y);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the grid's own touch handling
				// still runs.
				return false;
			}

		});

		otherGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {

						int out_item_pos = otherGridView.getPointPosition(x, y);
						int start_item_pos = otherGridView.getStartItemPos();
						// Unlike the upper grid, any start position in the lower grid may be
						// moved.
						if (start_item_pos == -1) {
							break;
						}
						int[] a = new int[2];
						userGridView.getLocationOnScreen(a);
						boolean inRegion = false;
						RectF r = new RectF();
						r.set(a[0], a[1], a[0] + userGridView.getRight() - userGridView.getLeft(), a[1] + userGridView.getBottom() - userGridView.getTop());
						inRegion = r.contains(event.getRawX(), event.getRawY());

						/* 拖动到上面的栏目管理列表上 */
						if (out_item_pos == -1 && inRegion) {
							if (start_item_pos < otherChannelList.size()) {
								userAdapter.addItem(otherChannelList.get(start_item_pos));
								otherAdapter.setRemove(start_item_pos);
								otherAdapter.remove();
							}
						} else {
							/* 栏目管理列表为空时拖动到其下方的空白区域 */
							int[] locationHead = new int[2];
							int[] locationOther = new int[2];
							userGridViewHeader.getLocationOnScreen(locationHead);
							otherGridView.getLocationOnScreen(locationOther);
							// Accepts a drop in the band between the header's top plus the upper
							// grid's measured height and the top of the lower grid, and only while
							// the upper list is empty.
							if (event.getRawY() > locationHead[1] + userGridView.getMeasuredHeight() &&
									event.getRawY() < locationOther[1] && userChannelList.isEmpty()) {
								userAdapter.addItem(otherChannelList.get(start_item_pos));
								otherAdapter.setRemove(start_item_pos);
								otherAdapter.remove();
							}
						}
						break;
					}
					case MotionEvent.ACTION_DOWN: {
						otherGridView.setStartItemPos(x, y);
						break;
					}
				}

				return false;
			}

		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (DragGrid) findViewById(R.id.serverGridView);
		btnNextPage.setOnClickListener(this);
	}

	/*
	 * 点击ITEM
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the parent is neither grid, the defaults of -1 and "" are what get passed on.
		int tagId = -1;
		String tagName = "";
		switch (parent.getId()) {
			case R.id.userGridView:
				//从最上方的我的频道栏目管理中取
				if (position <= 2) {
					return;
				}
				tagName = userChannelList.get(position).getName();
				// The long id is narrowed to int for the Params value.
				tagId = (int) userChannelList.get(position).getId();
				break;
			case R.id.serverGridView:
				//从最下方的其他频道中取
				tagName = otherChannelList.get(position).getName();
				tagId = (int) otherChannelList.get(position).getId();
				break;
		}
		Params params = new Params();
		params.put("tagId", tagId);
		params.put("tagName", tagName);
		params.put("searchType", 3);
		params.put("type", 2);
		params.put("pageType", 3);
		ActivityUtility.switchTo(this, ProjectsActivity.class, params);

	}

	/*保存栏目*/
	private void saveChannel() {

		// The upper list is persisted twice: its id list goes to Prefs and its items go to
		// LabelTable under "tags".
		saveUserTagIds();
		LabelTable.getInstance().saveLable(userChannelList, "tags");
	}

	private void getSysLabelData() {
		Map<String, Object> map = new HashMap<>();
		// The pre-increment advances the page before the request, so curPage holds the page last
		// requested. A failed request steps it back.
		map.put("page", ++curPage);
		map.put("count", 60);
		// The current upper-list ids are sent as a bracketed list, e.g. ids 4 and 9 give "[4,9]";
		// an empty list gives "[]".
		int len = userChannelList.size();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < len; i++) {
			sb.append(userChannelList.get(i).getId());
			if (i < len - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		map.put("tagIds", sb.toString());
		UserService.getInstance()
				.getSystemTagsV2_2(map)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> {
					// Undoes onClick's spinner and progress view so the button can be pressed
					// again.
					btnNextPage.clearAnimation();
					hideProgressView(layoutSysLabel);
					curPage--;
				})
				.subscribe(new WcsSubscriber(this) {

					@Override
					public void success(JsonObject object) {
						// The lower list is cleared for each page, and ids already in the upper
						// list are skipped, so one page can show fewer than 60 tags.
						otherChannelList.clear();
						totalLabelNum = JsonUtil.jsonElementToInteger(object.get("totalNum"));
						if (totalLabelNum == 0) {
							otherAdapter.notifyDataSetChanged();
							hideProgressView(layoutSysLabel);
							btnNextPage.clearAnimation();
							return;
						}
						JsonArray tagsArray = object.getAsJsonArray("tags");
						for (int i = 0; i < tagsArray.size(); i++) {
							JsonObject tagsJsonObj = tagsArray.get(i).getAsJsonObject();
							long id = JsonUtil.jsonElementToLong(tagsJsonObj.get("id"));
							String name = JsonUtil.jsonElementToString(tagsJsonObj.get("name"));
							String icon = JsonUtil.jsonElementToString(tagsJsonObj.get("icon"));
							if (!isContain(id)) {
								// The position argument i is the index in the response, so skipped
								// ids leave gaps in these values.
								otherChannelList.add(new ChannelItem(id, name, icon, i, 0));
							}
						}
						otherAdapter.notifyDataSetChanged();
						hideProgressView(layoutSysLabel);
						btnNextPage.clearAnimation();
						// Asks the handler to show the guide view if it has not been shown yet.
						handler.sendEmptyMessage(0);
					}
				});
	}

	// 获取其他标签并进行比对
	private void getTotalLabel() {
		getServerTag();
	}

	/* 获取网络的标签 */
	private void getServerTag() {

		// The Prefs key is the user id as a string, e.g. user 42 gives "42", the same key
		// saveUserTagIds writes; "" is sent when nothing is stored.
		String key = "" + UserService.getInstance().getUserId();

		// The pre-increment makes curPage 1 after this first load, which onClick's paging checks
		// rely on.
		UserService.getInstance().getSystemTags2(Prefs.getString(key, ""), ++curPage).subscribe(new WcsSubscriber(this) {

			@Override
			public void success(JsonObject object) {
				// Customer tags are appended to the upper list; an id already present is skipped.
				JsonArray customerTags = JsonUtil.jsonElementToArray(object.get("customerTags"));
				for (int i = 0; i < customerTags.size(); i++) {
					JsonObject tagsJsonObj = customerTags.get(i).getAsJsonObject();
					long id = JsonUtil.jsonElementToLong(tagsJsonObj.get("id"));
					String name = JsonUtil.jsonElementToString(tagsJsonObj.get("name"));
					String icon = JsonUtil.jsonElementToString(tagsJsonObj.get("icon"));
					if (!isContain(id)) {
						userChannelList.add(new ChannelItem(id, name, icon, i, 0));
					}
				}
				userAdapter.notifyDataSetChanged();
				// The ids stored here are the ones sent by the next getServerTag call.
				saveUserTagIds();
				otherChannelList.clear();
				totalLabelNum = JsonUtil.jsonElementToInteger(object.get("totalNum"));
				if (totalLabelNum == 0) {
					otherAdapter.notifyDataSetChanged();
					hideProgressView(layoutSysLabel);
					btnNextPage.clearAnimation();
					return;
				}
				// System tags come under "systemTags" here but under "tags" in getSysLabelData;
				// otherwise the handling is the same.
				JsonArray tagsArray = object.getAsJsonArray("systemTags");
				for (int i = 0; i < tagsArray.size(); i++) {
					JsonObject tagsJsonObj = tagsArray.get(i).getAsJsonObject();
					long id = JsonUtil.jsonElementToLong(tagsJsonObj.get("id"));
					String name = JsonUtil.jsonElementToString(tagsJsonObj.get("name"));
					String icon = JsonUtil.jsonElementToString(tagsJsonObj.get("icon"));
					if (!isContain(id)) {
						otherChannelList.add(new ChannelItem(id, name, icon, i, 0));
					}
				}
				otherAdapter.notifyDataSetChanged();
				hideProgressView(layoutSysLabel);
				btnNextPage.clearAnimation();
				handler.sendEmptyMessage(0);
			}
		});
	}

	/* 保存用户标签 */
	private void saveUserTagIds() {
		// Builds the same bracketed id format as getSysLabelData, e.g. "[4,9]".
		int len = userChannelList.size();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < len; i++) {
			sb.append(userChannelList.get(i).getId());
			if (i < len - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		String key = "" + UserService.getInstance().getUserId();
		Prefs.putString(key, sb.toString());

	}

	/*查重*/
	private boolean isContain(long id1) {
		// A linear scan over the upper list, run once for each incoming tag.
		final int len = userChannelList.size();
		for (int i = 0; i < len; i++) {
			long id2 = userChannelList.get(i).getId();
			if (id2 == id1) {
				return true;
			}
		}
		return false;
	}

	private void getUserLabelData() {
		userChannelList.addAll(LabelTable.getInstance().getChannelList());
		userAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(0);
	}

	/* 点击顶部左侧按钮事件，判断标签是否修改，如修改提示是否保存 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When the list has changed, the first listener only dismisses the dialog, and the second
		// finishes with LABELDATA_CHAGED without calling saveChannel.
		if (item.getItemId() == android.R.id.home) {
			if (userAdapter.isListChanged()) {
				DialogInterface.OnClickListener listeners[] = new DialogInterface.OnClickListener[2];
				listeners[0] = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				listeners[1] = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(AggregationActivity.LABELDATA_CHAGED);
						finish();
					}
				};
				AppDialog.show(TagsActivity.this,
						getResources().getString(R.string.msg_apply_hint),
						ResourceReader.readString(TagsActivity.this, R.string.label_back_confirm),
						new String[]{getResources().getString(R.string.menu_edit),
								getResources().getString(R.string.menu_cancle)},
						listeners);
			} else {
				setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
				finish();
			}
		}
		// Returns true for every item, so all menu selections count as handled here.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Here the second listener finishes with LABELDATA_NOT_CHAGED and does not save.
		if (userAdapter.isListChanged()) {
			DialogInterface.OnClickListener listeners[] = new DialogInterface.OnClickListener[2];
			listeners[0] = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			listeners[1] = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
					finish();
				}
			};
			AppDialog.show(TagsActivity.this,
					getResources().getString(R.string.msg_apply_hint),
					ResourceReader.readString(TagsActivity.this, R.string.label_back_confirm),
					new String[]{getResources().getString(R.string.menu_edit),
							getResources().getString(R.string.menu_cancle)},
					listeners);
		} else {
			setResult(AggregationActivity.LABELDATA_NOT_CHAGED);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_refresh) {
			// The linear interpolator keeps the rotation steady; the animation stops in
			// getSysLabelData's success and error paths and on the toast path below.
			Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_refresh);
			LinearInterpolator lin = new LinearInterpolator();
			loadAnimation.setInterpolator(lin);
			btnNextPage.startAnimation(loadAnimation);
			// Paging assumes 60 tags per page, the count sent by getSysLabelData. With totalLabelNum
			// 130, curPage 3 gives 180 >= 130, so curPage resets to 0, and the pre-increment in
			// getSysLabelData requests page 1 again.
			// With 60 or fewer tags, a second press after page 1 only shows the no-more-data
			// toast.
			if (curPage * 60 >= totalLabelNum && totalLabelNum > 60) {
				curPage = 0;
			} else if (totalLabelNum <= 60 && curPage == 1) {
				Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				btnNextPage.clearAnimation();
				return;
			}
			// The progress view is hidden again by getSysLabelData's callbacks.
			showProgressView(layoutSysLabel);
			getSysLabelData();
		}

	}
}
