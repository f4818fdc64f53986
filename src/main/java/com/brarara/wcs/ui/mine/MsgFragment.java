/*
 * Shows one category of messages in a pull-to-refresh list, loads pages from MessageService and
 * deletes the entries selected in cbCheckedArr. onActivityCreatedHandledException builds the
 * state, then wires the listeners and the adapter. getMessage reloads from scratch, a pull-down
 * fetches newer messages and a pull-up older ones, all through getData, which reads the shared
 * loadType and msgList to build the request and to merge the results. Each response also updates
 * the host MessageActivity's unread badges. Deletion sends the selected ids, removes those
 * messages locally and may pull newer items to refill the list.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.MessageService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.MessageViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.account.MessageActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class MsgFragment extends BaseFragment {

	/**
	 * Load modes held in loadType, which getData reads to pick its cursor parameters; the success
	 * handler also compares the category in type against these same values.
	 */
	private static final int TYPE_DEFAULT = 1;
	private static final int TYPE_LOAD_MORE = 2;
	private static final int TYPE_GET_NEW = 3;

	private static final SimpleDateFormat SDF_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());

	@BindView(R.id.lVi_msg)
	PullToRefreshListView pullToRefreshLsv;

	/**
	 * Selection state keyed by position in msgList; delMessage counts a key as selected only when
	 * its value is true.
	 */
	protected SparseBooleanArray cbCheckedArr;

	/**
	 * Set by the pull listeners before each getData call and not reset by this class, so the last
	 * mode carries over to later loads.
	 */
	private int loadType = TYPE_DEFAULT;

	private ProgressDialog prgDlg;

	/**
	 * Latest unread counts from the server; badge slot 0 of the activity shows broadcast, slot 1
	 * system and slot 2 claim counts.
	 */
	private int newMsgCountBrdcst;
	private int newMsgCountSys;
	private int newMsgCountAssign;

	/**
	 * 区分是全部消息还是广播消息：或是系统消息
	 */
	private int type;

	private EasyAdapter<JsonObject> msgAdapter;
	/**
	 * Backing list handed to msgAdapter; getData treats index 0 as the newest message and the last
	 * index as the oldest when it builds the sinceId and maxId cursors.
	 */
	private ArrayList<JsonObject> msgList;
	/**
	 * 刷新删除后的数据，是否需要重新去服务器拿一次
	 */
	private boolean isDeleteNeedRefresh = false;

	/**
	 * Order matters: the list and the selection array must exist before init hands msgList to the
	 * adapter. The arguments should carry an int "msgType"; if the key is absent, Bundle.getInt
	 * returns 0.
	 */
	@Override
	protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
		msgList = new ArrayList<JsonObject>();
		cbCheckedArr = new SparseBooleanArray();
		type = getArguments().getInt("msgType");
		prgDlg = new ProgressDialog(mBaseActivity);
		prgDlg.setCancelable(false);
		setListeners();
		init();
	}
	/**
	 * 获取消息
	 */
	public void getMessage(){
		// Skips the call until the list and the adapter exist. The list is cleared first, so
		// getData adds no maxId or sinceId whatever loadType holds, and this always fetches the
		// first page.
		if(null!=msgList && null!=msgAdapter && null!=mBaseActivity){
			msgList.clear();
			msgAdapter.notifyDataSetChanged();
			mBaseActivity.showProgressView();
			getData();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, null);
		ButterKnife.bind(this, view);
		return view;
	}

	
	/**
	 * 设置事件监听
	 */
	private void setListeners() {
		pullToRefreshLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for messages newer than the current first item.
				loadType = TYPE_GET_NEW;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			    // Resets the footer's pull label, then loads messages older than the last item.
			    refreshView.getLoadingLayoutProxy(false, true)
				.setPullLabel(ResourceReader.readString(mBaseActivity, R.string.pull_to_refresh_pullup_label));
				
				loadType = TYPE_LOAD_MORE;
				getData();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		msgAdapter = new EasyAdapter<JsonObject>(mBaseActivity, MessageViewHolder.class, msgList);
		pullToRefreshLsv.setAdapter(msgAdapter);
		pullToRefreshLsv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks open links only outside edit mode; the list position is one ahead of
				// msgList's index, hence position - 1. When clickLink yields an empty string or
				// null, nothing happens.
				if (!((MessageActivity) mBaseActivity).isEditMode() && msgList.size() > 0) {
					String clickLink = JsonUtil.jsonElementToString(msgList.get(position - 1).get("clickLink"));
					if (StringUtils.isNotEmpty(clickLink)) {
						// Opens the link in a web view with an empty title.
						JsonObject j = new JsonObject();
						j.addProperty("url", clickLink);
						j.addProperty("name", "");
						CommonSwitch.switchToWebViewActivity(mBaseActivity, j);
					}
				}
			}
		});
		pullToRefreshLsv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends message 101 to the host's handler and returns true, which consumes the
				// long press so no click event follows.
				if(mBaseActivity instanceof  MessageActivity){
					((MessageActivity) mBaseActivity).getHandler().sendEmptyMessage(101);
				}
				return true;
			}
		});
	}

	/**
	 * 获取网络消息数据
	 */
	private void getData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("category", type);
		// Example with ids [50, 49, ..., 31]: pull-up sends maxId 31, and pull-down sends sinceId
		// 50 with count -1. On an empty list only category is sent.
		switch (loadType) {
		case TYPE_LOAD_MORE:
			if (msgList.size() > 0) {
				data.put("maxId", msgList.get(msgList.size() - 1).get("id").getAsLong());
			}
			break;
		case TYPE_GET_NEW:
			if (msgList.size() > 0) {
				data.put("sinceId", msgList.get(0).get("id").getAsLong());
				data.put("count", -1);
			}
			break;
		}
		mBaseActivity.hideEmptyView();
		// The request runs on the io scheduler and its callbacks on the main thread, so the list
		// and the views below are changed on the main thread.
		MessageService.getInstance().getMessageV2(data)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> {
					mBaseActivity.hideProgressView();
					pullToRefreshLsv.onRefreshComplete();
				})
				.subscribe(new WcsSubscriber(mBaseActivity) {
					@Override
					public void success(JsonObject jsonObject) {
						MessageActivity activity;
						if(mBaseActivity instanceof  MessageActivity){
							activity = ((MessageActivity) mBaseActivity);
						}else{
							activity = null;
						}
						// Picks badges by the fragment's category. For 1, broadcast and claim
						// counts are set and slot 1 is hidden. For 2, broadcast and system counts
						// are set and slot 2 is hidden. For 3, system and claim counts are set and
						// slot 0 is hidden.
						switch (type) {
						case TYPE_DEFAULT:
							newMsgCountBrdcst = JsonUtil.jsonElementToInteger(jsonObject.get("broadcastCount"));
							newMsgCountAssign = JsonUtil.jsonElementToInteger(jsonObject.get("claimCount"));
							activity.setNotifyCount(0,newMsgCountBrdcst);
							activity.setNotifyCount(2,newMsgCountAssign);
							activity.hideNotifyCount(1);
							break;
						case TYPE_LOAD_MORE:
							newMsgCountBrdcst = JsonUtil.jsonElementToInteger(jsonObject.get("broadcastCount"));
							newMsgCountSys = JsonUtil.jsonElementToInteger(jsonObject.get("sysCount"));
							activity.setNotifyCount(0,newMsgCountBrdcst);
							activity.setNotifyCount(1,newMsgCountSys);
							activity.hideNotifyCount(2);
							break;
						case TYPE_GET_NEW:
							newMsgCountAssign = JsonUtil.jsonElementToInteger(jsonObject.get("claimCount"));
							newMsgCountSys = JsonUtil.jsonElementToInteger(jsonObject.get("sysCount"));
							activity.setNotifyCount(1,newMsgCountSys);
							activity.setNotifyCount(2,newMsgCountAssign);
							activity.hideNotifyCount(0);
							break;
						}

						JsonArray messages = JsonUtil.jsonElementToArray(jsonObject.get("messages"));
						if (null != messages) {
							int size = messages.size();

							// Newer messages go to the front as one block in response order; any
							// other load appends them at the end.
							if (loadType == TYPE_GET_NEW) {
								List<JsonObject> tmp = new ArrayList<JsonObject>();
								for (int i = 0; i < size; i++) {
									JsonElement je = messages.get(i);
									JsonObject msgObj = je.getAsJsonObject();
									tmp.add(msgObj);
								}
								msgList.addAll(0, tmp);
							} else {
								for (int i = 0; i < size; i++) {
									JsonElement je = messages.get(i);
									JsonObject msgObj = je.getAsJsonObject();
									msgList.add(msgObj);
								}
							}
							// A list of 20 or more items is marked for a refill pull after
							// deletions; a shorter list is not.
							isDeleteNeedRefresh = msgList.size() >= 20;

						}
						msgAdapter.notifyDataSetChanged();
						mBaseActivity.hideProgressView();
						pullToRefreshLsv.onRefreshComplete();
						mBaseActivity.setEmptyViewVisible(msgList, 1);
					}
				});
	}

	/**
	 * 选择状态
	 */
	public SparseBooleanArray getCbCheckedArr() {
		return cbCheckedArr;
	}

	/**
	 * 清除全选
	 */
	public void clearCbCheckedArr() {
		if (null != cbCheckedArr) {
			cbCheckedArr.clear();
		}
	}

	/**
	 * 刷新列表
	 */
	public void notifyDataSetChanged() {
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除消息
	 */
	public void delMessage() {
		// Nothing is sent when no key has been recorded.
		final int cnt = cbCheckedArr.size();
		if (cnt == 0) {
			return;
		}
		if (null != prgDlg && !prgDlg.isShowing()) {
			prgDlg.show();
		}

		final List<JsonObject> toDelList = new ArrayList<JsonObject>();
		StringBuilder strIds = new StringBuilder();
		strIds.append("[");
		// Builds a bracketed id list from the selected positions, skipping unchecked keys and keys
		// past the end of msgList. Example: keys 0 and 2 checked with ids 5 and 9 give "[5,9,",
		// which becomes "[5,9]" once the trailing comma is replaced.
		for (int i = 0; i < cnt; i++) {
			int key = cbCheckedArr.keyAt(i);
			if (cbCheckedArr.get(key, false) && msgList.size() > key) {
				strIds.append(msgList.get(key).get("id"));
				strIds.append(",");
				toDelList.add(msgList.get(key));
			}
		}
		// When every key is unchecked or out of range, the dialog closes and no request is made;
		// this also stops the replace below from turning the lone "[" into "]".
		if (toDelList.isEmpty()) {
			if (null != prgDlg && prgDlg.isShowing()) {
				prgDlg.dismiss();
			}
			return;
		}
		strIds.replace(strIds.length() - 1, strIds.length(), "]");
		MessageService.getInstance().delMessagesV2(strIds.toString(),type)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> {
					if (null != prgDlg && prgDlg.isShowing()) {
						prgDlg.dismiss();
					}
				})
				.subscribe(new WcsSubscriber(mBaseActivity) {
					@Override
					public void success(JsonObject jsonObject) {
						if (toDelList.size() > 0) {
							// Removes the messages by element equality, then empties the
							// selection, because the old positions no longer match the list.
							msgList.removeAll(toDelList);
							clearCbCheckedArr();
						}
						// Notifies the host through its handler with message 102.
						if(mBaseActivity instanceof MessageActivity){
							((MessageActivity) mBaseActivity).getHandler().sendEmptyMessage(102);
						}
						if (null != prgDlg && prgDlg.isShowing()) {
							prgDlg.dismiss();
						}
						// For lists that were 20 or longer, pulls messages newer than the new
						// first item, using the sinceId cursor.
						if (isDeleteNeedRefresh) {
							loadType = TYPE_GET_NEW;
							getData();
						}
						Toast.makeText(mBaseActivity, getResources().getString(R.string.del_suc),
								Toast.LENGTH_SHORT).show();
						mBaseActivity.setEmptyViewVisible(msgList, 1);
					}
				});
	}

}
