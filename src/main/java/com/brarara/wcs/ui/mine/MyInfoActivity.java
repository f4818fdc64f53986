/*
 * Shows the user's profile fields in a list and saves any edits back through UserService. Profiles
 * load into datalist on create. Edits arrive as InputInfoEvent posts on the EventBus and collect
 * in listJsonUserSelect, one entry per seq. Leaving the screen with pending edits asks whether to
 * save; saving sends the edits without their comment text and closes the activity whatever the
 * outcome. A child screen that returns INPUT_EMAIL updates the email row and shows each edit's
 * comment in its matching row.
 */
package com.brarara.wcs.ui.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.UserInfoViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.InputInfoEvent;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class MyInfoActivity extends BaseWebViewActivity {
	@BindView(R.id.lv_userInfo)
	ListView lvUserInfo;
	/**
	 * Rows shown by infoAdapter, one profile object per row in the order the server returned them.
	 */
	private ArrayList<JsonObject> datalist;
	private EasyAdapter<JsonObject> infoAdapter;
	/**
	 * Request array that the save step fills from listJsonUserSelect.
	 */
	private JsonArray jsonArraUserSelectOption = new JsonArray();
	/**
	 * Pending edits, each holding seq, value and comment; an empty list means there is nothing to
	 * save.
	 */
	private List<JsonObject> listJsonUserSelect = new ArrayList<JsonObject>();
	private ProgressDialog progressDlg;
	public static final int INPUT_EMAIL = 0x0c;
	public static final int INPUT_NOTHING = 1119;
	@BindView(R.id.layoutFrm)
	FrameLayout layoutFrm;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myinfo);
		ButterKnife.bind(this);
		initDatas();
		setListener();
		executeGetUserData();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		progressDlg.setMessage(getResources().getString(R.string.userinfo_save));
		// This registration pairs with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		datalist = new ArrayList<JsonObject>();
		infoAdapter = new EasyAdapter<JsonObject>(this, UserInfoViewHolder.class, datalist);
		lvUserInfo.setAdapter(infoAdapter);
	}

	@Override
	public void onBackPressed() {
		// With no pending edits, back leaves at once; otherwise the save prompt decides.
		if (listJsonUserSelect.size() < 1) {
			super.onBackPressed();
			return;
		}
		promptIsSaveUserProfile();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (listJsonUserSelect.size() < 1) {
				super.onBackPressed();
				return true;
			}
			promptIsSaveUserProfile();
			return true;
		default:
			return false;
		}

	}

	/**
	 * 提示是否保存用户信息
	 */
	private void promptIsSaveUserProfile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
		builder.setTitle(getResources().getString(R.string.msg_apply_hint));
		builder.setMessage(getResources().getString(R.string.userinfo_issave)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
					executeSaveOptionValueToServer();
				}).setNegativeButton(getResources().getString(R.string.menu_cancle), (dialog, id) -> {
					dialog.cancel();
					finish();
				});
		builder.create().show();
	}

	/**
	 * 请求服务器保存修改过的用户资料
	 */
	private void executeSaveOptionValueToServer() {
		if (!progressDlg.isShowing()) {
			progressDlg.setMessage(getResources().getString(R.string.userinfo_save_msg));
			progressDlg.show();
		}
		// Removes comment from each pending edit in place, so only seq and value are sent.
		// Example: {seq:3, value:1, comment:"Male"} goes out as {seq:3, value:1}.
		for (int i = 0; i < listJsonUserSelect.size(); i++) {
			JsonObject jsonObjectUserSelect = listJsonUserSelect.get(i);
			jsonObjectUserSelect.remove("comment");
			jsonArraUserSelectOption.add(jsonObjectUserSelect);
		}
		JsonObject jsonProfiles = new JsonObject();
		jsonProfiles.add("profiles", jsonArraUserSelectOption);
		// The body nests the array twice: the map key profiles holds an object whose own profiles
		// member is the array.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("profiles", jsonProfiles);
		UserService.getInstance().updateMyProfilesV2_2(data).observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io()).doOnError(e -> {
					SuperToast.create(MyInfoActivity.this, getResources().getString(R.string.msg_save_fail),
							2000).show();
					if (progressDlg != null && progressDlg.isShowing()) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					finish();
				}).subscribe(new WcsSubscriber(MyInfoActivity.this) {
					@Override
					public void success(JsonObject jsonObject) {
						// A status of 0 is reported as success and any other value as failure; the
						// activity closes in both cases.
						int status = jsonObject.get("status").getAsInt();
						if (status == 0) {
							SuperToast
									.create(MyInfoActivity.this, getResources().getString(R.string.msg_save_success),
											2000)
									.show();
						} else {
							SuperToast
									.create(MyInfoActivity.this, getResources().getString(R.string.msg_save_fail),
											2000)
									.show();
						}

						if (progressDlg != null && progressDlg.isShowing()) {
							progressDlg.dismiss();
							progressDlg = null;
						}
						MyInfoActivity.this.finish();
					}
				});
	}

	/**
	 * Called on the main thread for each InputInfoEvent; an int value of -1 means the event
	 * carries a string value instead.
	 */
	public void onEventMainThread(InputInfoEvent event) {
		JsonObject j = new JsonObject();
		j.addProperty("seq", event.getSeq());
		if (event.getIntValue() != -1) {
			j.addProperty("value", event.getIntValue());
		} else {
			j.addProperty("value", event.getStrValue());
		}
		j.addProperty("comment", event.getStrComment());
		// Drops any earlier edit with the same seq, so the newest edit replaces it.
		for (int i = 0; i < listJsonUserSelect.size(); i++) {
			if (j.get("seq").getAsInt() == listJsonUserSelect.get(i).get("seq").getAsInt()) {
				listJsonUserSelect.remove(i);
			}
		}
		listJsonUserSelect.add(j);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code that the input screen returns, not on the request code.
		switch (resultCode) {

		case MyInfoActivity.INPUT_EMAIL:

			 String valueInput = data.getStringExtra("input_value");
			// Puts the returned text into every row whose name contains the localized email label.
			for (int i = 0; i < datalist.size(); i++) {
				if (datalist.get(i).get("name").getAsString()
						.contains(
								getResources().getString(R.string.msg_user_mail))) {
					datalist.get(i).addProperty("value", valueInput);
				}
				Log.i("MyInfo  ", datalist.get(i).toString());
			}
			/**
			 * 对修改过的数值更新
			 */
			for (int j = 0; j < listJsonUserSelect.size(); j++) {
				int seq = listJsonUserSelect.get(j).get("seq").getAsInt();
				listJsonUserSelect.get(j).get("value").getAsString();
				String comment = listJsonUserSelect.get(j).get("comment").getAsString();

				// After the email update, each pending edit's comment becomes the value of the
				// first row with the same seq, so an edit for the email row overrides the typed
				// text. Example: an edit {seq:3, comment:"Male"} sets row 3's value to "Male".
				for (int n = 0; n < datalist.size(); n++) {
					int seq1 = datalist.get(n).get("seq").getAsInt();
					if (seq == seq1) {
						datalist.get(n).addProperty("value", comment);
						break;
					}
				}
			}
			infoAdapter.notifyDataSetChanged();
			break;
		case MyInfoActivity.INPUT_NOTHING:
			break;

		}
	}

	/**
	 * 请求服务器获取用户资料数据
	 */
	private void executeGetUserData() {
		// Covers layoutFrm with a progress view and clears the rows before the fetch; the list
		// becomes visible only after the profiles arrive.
		showProgressView(layoutFrm);
		datalist.clear();
		UserService.getInstance().getMyProfilesV2_2().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
				.doOnError(e -> {
				}).subscribe(new WcsSubscriber(MyInfoActivity.this) {
					@Override
					public void success(JsonObject jsonObject) {
						JsonArray jsonArrayPro = jsonObject.getAsJsonArray("profiles");
						int size = jsonArrayPro.size();
						for (int i = 0; i < size; i++) {
							JsonObject userinfoObj = jsonArrayPro.get(i).getAsJsonObject();
							datalist.add(userinfoObj);
						}
						infoAdapter.notifyDataSetChanged();
						lvUserInfo.setVisibility(View.VISIBLE);
						hideProgressView(layoutFrm);
					}
				});
	}

	private void setListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
