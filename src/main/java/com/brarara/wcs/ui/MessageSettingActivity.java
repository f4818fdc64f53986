/*
 * Loads the user's task-notification settings from AvailableService, shows them as task-type
 * checkboxes, distance radio buttons, a day-and-time entry, a masked phone number and several
 * toggles, and uploads the edited values when the user leaves by the up button or the back key.
 * init's success callback fixes the load order: getAllTime builds dayDataList, timeDataList and
 * selectPicker before initDate turns saved ids into names. initDistance then hides the loading
 * cover. The shown time is kept as names in avaiableTime and turned back into ids by
 * getJsonArrayTime on upload. The free toggle leads through a confirm dialog to updateFreeFlag,
 * which returns to MainActivity.
 */
package com.brarara.wcs.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.StringUtil;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.AvailableService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.SelectPicker;
import com.brarara.wcs.ui.widget.WordWrapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * onClick serves three views: the time picker icon, the WeChat toggle and the free toggle.
 */
public class MessageSettingActivity extends BaseWebViewActivity implements
		View.OnClickListener {

	@BindView(R.id.textView_done)
	TextView textViewDone;
	@BindView(R.id.containe)
	RelativeLayout layoutContaine;

	@BindView(R.id.cb_msg)
	CheckBox cbMsg;

	@BindView(R.id.cb_msg1)
	CheckBox cbMsg1;
	@BindView(R.id.cb_msg2)
	CheckBox cbMsg2;
	@BindView(R.id.cb_msg3)
	CheckBox cbMsg3;

	@BindView(R.id.relative)
	RelativeLayout relative;

	@BindView(R.id.imageView_edit)
	ImageView imageViewEdit;
	@BindView(R.id.layout_modifytel)
	RelativeLayout layoutModifyTel;

	@BindView(R.id.edittext_tel)
	EditText editTextTel;

	@BindView(R.id.textView_tel)
	TextView textViewTel;

	@BindView(R.id.layout_time)
	LinearLayout layoutTime;

	@BindView(R.id.layout_distance)
	WordWrapView layoutDistance;

	@BindView(R.id.imageView_time)
	ImageView imageViewPickTime;

	/**
	 * Filled by getAllTime from timeDef.dayTypes as maps with "id" and "name" keys; used to turn
	 * ids into names on load and names into ids on upload.
	 */
	private List<Map<String, String>> dayDataList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> timeDataList = new ArrayList<Map<String, String>>();
	/**
	 * Created in getAllTime inside init's success callback, so it stays null until the first load
	 * succeeds.
	 */
	SelectPicker selectPicker;

	@BindView(R.id.togglebtn_free)
	ToggleButton toggleButtonFree;

	@BindView(R.id.togglebtn_weixin)
	ToggleButton toggleBtnWeiXin;

	/**
	 * Read from the intent; 0 hides the relative layout, and leaving the screen then also opens
	 * FreeActivity.
	 */
	int initialSetup = 0;
	@BindView(R.id.togglebtn_location)
	ToggleButton toggleBtnLocation;

	@BindView(R.id.togglebtn_offline)
	ToggleButton toggleBtnOffline;

	/**
	 * Server value of wechatmallFlag; 1 turns the WeChat toggle on and sets weixinFlag.
	 */
	int isWeiXin = 1;

	/**
	 * Id of the saved distance option, compared against each button's id in initDistance.
	 */
	int selectDistance = 0;

	/**
	 * onClick reads this to put the WeChat toggle back after the tap has flipped it.
	 */
	boolean weixinFlag;

	/**
	 * Starts from the intent extra and is replaced by the server value once init succeeds.
	 */
	int allowGpsTrack = 0;

	int updateWillOfflineTaskFlag = 0;

	/**
	 * Number sent on upload; replaced by an edited number only when StringUtil.isPhone accepts it.
	 */
	String cellphone = "";

	String taskTypes = "";

	/**
	 * Holds "dayName,timeName" for the one time entry on screen, or "" after that entry is
	 * removed.
	 */
	String avaiableTime = "";

	String phoneString = "";

	/**
	 * setContentView and ButterKnife.bind must run before any bound view is touched. The container
	 * is made visible as a loading cover and stays up until initDistance hides it.
	 */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_setting);
		ButterKnife.bind(this);
		GuidePageManager.showGuideView(this, null,
				null, 100, GuidePageTipsView.GUIDE_TYPE_MESSAGE_SETTING1);
		GuidePageManager.showGuideView(this, null,
				null, 100, GuidePageTipsView.GUIDE_TYPE_MESSAGE_SETTING);
		// The location toggle is set from this extra first and set again from the server response
		// in init.
		initialSetup = getIntent().getIntExtra("initialSetup", 0);
		allowGpsTrack = getIntent().getIntExtra("allowGpsTrack", 0);
		// Paired with unregister in onDestroy; onEventMainThread gives the class the subscriber
		// method that register looks for.
		EventBus.getDefault().register(this);
		layoutContaine.setVisibility(View.VISIBLE);
		imageViewPickTime.setOnClickListener(this);
		// This toggle is always shown on; tapping it opens a confirm dialog and does not switch it
		// off.
		toggleButtonFree.setChecked(true);
		toggleButtonFree.setOnClickListener(this);
		toggleBtnWeiXin.setOnClickListener(this);
		if (initialSetup == 0) {
			relative.setVisibility(View.GONE);
		}
		if (allowGpsTrack == 1) {
			toggleBtnLocation.setChecked(true);
		} else {
			toggleBtnLocation.setChecked(false);
		}
		init();
		initTel();
	}

	/**
	 * Tapping the phone row swaps the masked number for the edit field and a Done button. Each tap
	 * sets a new Done listener, which replaces the one before.
	 */
	private void initTel() {
		layoutModifyTel.setOnClickListener(view -> {
			textViewTel.setVisibility(View.GONE);
			imageViewEdit.setVisibility(View.GONE);
			textViewDone.setVisibility(View.VISIBLE);
			editTextTel.setVisibility(View.VISIBLE);
			editTextTel.setCursorVisible(true);
			phoneString = editTextTel.getText().toString();
			textViewDone.setOnClickListener(arg0 -> {
				editTextTel.setVisibility(View.GONE);
				textViewTel.setVisibility(View.VISIBLE);
				textViewDone.setVisibility(View.GONE);
				imageViewEdit.setVisibility(View.VISIBLE);
				ActivityUtility.closeSoftInput(MessageSettingActivity.this, editTextTel);
				// A rejected number only shows a toast, so cellphone and the masked text keep
				// their earlier values.
				if (StringUtil.isPhone(editTextTel.getText().toString())) {
					setTel(editTextTel.getText().toString());
					cellphone = editTextTel.getText().toString();
				} else {
					Toast.makeText(
							MessageSettingActivity.this,
							getResources().getString(R.string.reg_input_mobile1),
							Toast.LENGTH_SHORT).show();
				}

			});

		});

	}

	/**
	 * Shows progress and fetches the settings; WcsSubscriber calls success with the parsed
	 * response.
	 */
	private void init() {
		showProgressView();

		AvailableService.getInstance().getAvailableUserInfoV2_4()
				.subscribe(new WcsSubscriber(this) {

					@Override
					public void success(final JsonObject json) {
						if (StringUtils.isNotEmpty(json + "")) {
							JsonObject jsonTime = JsonUtil.jsonElementToJsonObject(json.get("availableTime"));
							// Must run before initDate, which looks up names in the lists built
							// here.
							getAllTime(jsonTime);
							initDate(jsonTime);
							isWeiXin = JsonUtil.jsonElementToInteger(json.get("wechatmallFlag"));
							allowGpsTrack = JsonUtil .jsonElementToInteger(json .get("allowGpsTrack"));
							updateWillOfflineTaskFlag = JsonUtil .jsonElementToInteger(json .get("willOffilineTask"));
							cellphone = JsonUtil.jsonElementToString(json.get("cellphone"));
							taskTypes = JsonUtil.jsonElementToString(json.get("taskTypes"));
							JsonObject distance = JsonUtil.jsonElementToJsonObject(json .get("distance"));
							initDistance(distance);
							setTel(cellphone);
							if (allowGpsTrack == 1) {
								toggleBtnLocation.setChecked(true);
							} else {
								toggleBtnLocation.setChecked(false);
							}
							if (updateWillOfflineTaskFlag == 1) {
								toggleBtnOffline.setChecked(true);
							} else {
								toggleBtnOffline.setChecked(false);
							}
							// An empty taskTypes string means all four types, so every box is
							// checked.
							if (StringUtils.isNotEmpty(taskTypes)) {
								initCheckBoxStatus(taskTypes);
							} else {
								cbMsg.setChecked(true);
								cbMsg1.setChecked(true);
								cbMsg2.setChecked(true);
								cbMsg3.setChecked(true);
							}
							if (isWeiXin == 1) {
								toggleBtnWeiXin.setChecked(true);
								weixinFlag = true;
							} else {
								toggleBtnWeiXin.setChecked(false);
								weixinFlag = false;
							}

						}
					}

				});
	}

	/**
	 * An 11-character number keeps its first 3 and last 4 characters, so "13812345678" shows as
	 * "138****5678". Any other non-empty value falls back to the logged-in user's number, masked
	 * the same way if it has 11 characters. An empty phone, or a fallback of another length,
	 * leaves the text unchanged.
	 */
	private void setTel(String phone) {
		if (StringUtils.isNotEmpty(phone)) {
			if (phone.length() == 11) {
				String phones = phone.substring(0, 3) + "****"
						+ phone.substring(7, 11);
				textViewTel.setText(phones);
			} else {
				if (StringUtils.isNotEmpty(UserService.getInstance().getUser()
						.getUserNumberPhone())) {
					if (UserService.getInstance().getUser().getUserNumberPhone().length() == 11) {
						String phoneStr = UserService.getInstance().getUser().getUserNumberPhone().substring(0, 3) + "****"
								+ UserService.getInstance().getUser().getUserNumberPhone().substring(7, 11);
						textViewTel.setText(phoneStr);
					}

				}
			}
		}

	}

	/**
	 * All four boxes are cleared first, so only the listed types end up checked. For example,
	 * "0,2" checks cbMsg and cbMsg2. Tokens other than "0" to "3" are ignored, and a repeated
	 * token does no harm.
	 */
	public void initCheckBoxStatus(String taskTypes) {
		String[] type = taskTypes.split(",");
		cbMsg.setChecked(false);
		cbMsg1.setChecked(false);
		cbMsg2.setChecked(false);
		cbMsg3.setChecked(false);
		for (int i = 0; i < type.length; i++) {
			switch (type[i]) {
				case "0":
					cbMsg.setChecked(true);
					break;
				case "1":
					cbMsg1.setChecked(true);
					break;
				case "2":
					cbMsg2.setChecked(true);
					break;
				case "3":
					cbMsg3.setChecked(true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Adds one RadioButton per distanceDef entry to layoutDistance. That is a WordWrapView, not a
	 * RadioGroup, so the click listener keeps the selection single by hand.
	 */
	public void initDistance(JsonObject distance) {
		JsonArray jsonArray = JsonUtil.jsonElementToArray(distance .get("distanceDef"));
		selectDistance = JsonUtil.jsonElementToInteger(distance .get("distance"));
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonObject json = jsonArray.get(i).getAsJsonObject();
			int id = JsonUtil.jsonElementToInteger(json.get("id"));
			String name = JsonUtil.jsonElementToString(json.get("name"));

			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(name);
			radioButton.setTextColor(this.getResources().getColor(R.color.project_subtext_color));
			// The id is stored as a boxed Integer; getRatioButtonId casts it back to int.
			radioButton.setTag(id);
			radioButton.setOnClickListener(v -> {
				int childCount = layoutDistance.getChildCount();
				for (int i1 = 0; i1 < childCount; i1++) {
					// Every child is cast to RadioButton, so layoutDistance must hold nothing
					// else.
					RadioButton childAt = (RadioButton) layoutDistance .getChildAt(i1);
					if (childAt.equals(v)) {
						childAt.setChecked(true);
					} else {
						childAt.setChecked(false);
					}
				}
			});
			layoutDistance.addView(radioButton);
			// Selection is by the id stored in the tag, not by position in distanceDef. For
			// example, selectDistance 1 checks the button whose id is 1, wherever it sits.
			if (StringUtils.isNotEmpty(selectDistance + "")) {
				if (id == selectDistance) {
					radioButton.setChecked(true);
				}
			} else {
				if (i == jsonArray.size() - 1) {
					radioButton.setChecked(true);
				}
			}
		}
		// A distance that matches no id (0 before the first setup) checks the first button, as the
		// position match did.
		if (getRatioButtonId() == -1 && layoutDistance.getChildCount() > 0) {
			((RadioButton) layoutDistance.getChildAt(0)).setChecked(true);
		}
		// This is the end of the load path, so the progress view and loading cover are hidden
		// here.
		hideProgressView();
		layoutContaine.setVisibility(View.GONE);
	}

	/**
	 * Holds a single time entry: the layout and avaiableTime are cleared before the new row is
	 * added. The delete icon removes the row and empties avaiableTime.
	 */
	public void getMyTextView(String name1, String name2) {

		layoutTime.removeAllViews();
		avaiableTime = "";

		LayoutInflater inflater = LayoutInflater.from(MessageSettingActivity.this);
		final View view = inflater.inflate(R.layout.message_view, null);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		TextView txt_name1 = (TextView) view.findViewById(R.id.txt_name1);
		ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
		img_icon.setOnClickListener(v -> {
			layoutTime.removeView(view);
			avaiableTime = "";
		});
		txt_name.setText(name1);
		txt_name1.setText(name2);
		txt_name.setTextColor(this.getResources().getColor(R.color.project_subtext_color));
		txt_name1.setTextColor(this.getResources().getColor(R.color.project_subtext_color));
		// The names are also kept as view tags under the two TextView ids.
		view.setTag(R.id.txt_name, name1);
		view.setTag(R.id.txt_name1, name2);
		layoutTime.addView(view);
		// Set last so the field matches the row, for example names "A" and "B" give "A,B".
		avaiableTime = name1 + "," + name2;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A tap flips a ToggleButton before this runs, so the setChecked calls here put each toggle
	 * back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_time:
			selectPicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			selectPicker
					.setPickerListener((singleTime, doubleTime) -> {
						String[] times = doubleTime.split(",");
						getMyTextView(times[0], times[1]);
					});
			break;
		case R.id.togglebtn_weixin:
			// When weixinFlag is true the toggle stays on; otherwise the dialog opens and the
			// toggle stays off, so it can't be changed from this screen.
			if (weixinFlag) {
				toggleBtnWeiXin.setChecked(true);
			} else {
				showWeixinDialog();
				toggleBtnWeiXin.setChecked(false);
			}

			break;
		case R.id.togglebtn_free:
			showFreeDialog();
			toggleButtonFree.setChecked(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the positive button sends the change, through updateFreeFlag.
	 */
	private void showFreeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MessageSettingActivity.this);
		builder.setTitle(R.string.msg_apply_hint);
		builder.setMessage(R.string.msg_close_free);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateFreeFlag();
			}
		});
		builder.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The positive button copies a fixed string to the system clipboard and confirms with a toast.
	 */
	private void showWeixinDialog() {
		AlertDialog dl = new AlertDialog.Builder(MessageSettingActivity.this)
				.setTitle(R.string.msg_weixin)
				.setPositiveButton(R.string.msg_copy_weixin, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 获取系统剪贴板
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								// 复制
								clipboard.setText("wcsmall");
								Toast.makeText(
										MessageSettingActivity.this,
										getResources().getString(R.string.msg_copy_mall),
										Toast.LENGTH_SHORT).show();
							}

						}).create();
		dl.show();
	}

	/**
	 * Sends flag 0. On success it posts UpDate "0", stores isGpsOn as false and posts UpDate "2".
	 * It then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above
	 * it in the task if it is already there, and finishes this screen.
	 */
	private void updateFreeFlag() {
		Map<String, Object> map = new HashMap<>();
		map.put("flag", 0);
		AvailableService.getInstance().updateAvailableFlagV2_4(map)
				.subscribe(new WcsSubscriber(
						MessageSettingActivity.this) {
					@Override
					public void success(JsonObject json) {
						if (StringUtils
								.isNotEmpty(JsonUtil
										.jsonElementToInteger(json
												.get("updateCount"))
										+ "")) {
							EventBus.getDefault().post(new UpDate("0"));
							SharedPrefsUtils.setBooleanPreference(
									MessageSettingActivity.this, "isGpsOn",
									false);
							EventBus.getDefault().post(new UpDate("2"));
							Intent intent = new Intent(
									MessageSettingActivity.this,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(
									R.anim.anim_show_left_to_right,
									R.anim.anim_hide_left_to_right);
							finish();
						}

					}
				});
	}

	/**
	 * A missing or empty saved list falls back to the first day type and first time type. That
	 * needs both lists to be non-empty, or get(0) throws IndexOutOfBoundsException.
	 */
	private void initDate(JsonObject jsonTime) {
		JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonTime.get("availableTime"));
		if (StringUtils.isNotEmpty(jsonArray + "")) {
			if (jsonArray.size() == 0) {
				getMyTextView(dayDataList.get(0).get("name"), timeDataList
						.get(0).get("name"));
			} else {
				getAvailableTime(jsonArray);
			}
		} else {
			getMyTextView(dayDataList.get(0).get("name"), timeDataList.get(0)
					.get("name"));
		}

	}

	/**
	 * An id with no match leaves its name as "". If ids repeat, the last match wins. Each entry
	 * goes through getMyTextView, which clears the layout, so with several entries only the last
	 * one stays shown.
	 */
	private void getAvailableTime(JsonArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
			String dayType = JsonUtil.jsonElementToString(jsonObject.get("dayType"));
			String timeType = JsonUtil.jsonElementToString(jsonObject.get("timeType"));
			String name1 = "";
			String name2 = "";
			for (int j = 0; j < dayDataList.size(); j++) {
				if (dayType.equals(dayDataList.get(j).get("id"))) {
					name1 = dayDataList.get(j).get("name");
				}
			}
			for (int j = 0; j < timeDataList.size(); j++) {
				if (timeType.equals(timeDataList.get(j).get("id"))) {
					name2 = timeDataList.get(j).get("name");
				}
			}
			getMyTextView(name1, name2);
		}
	}

	/**
	 * Names go into the picker lists in server order, so picker position i matches index i of
	 * dayDataList and timeDataList.
	 */
	private void getAllTime(JsonObject jsonTime) {
		List<String> listOne = new ArrayList<String>();
		List<String> listTwo = new ArrayList<String>();
		JsonObject json = JsonUtil.jsonElementToJsonObject(jsonTime.get("timeDef"));
		JsonArray jsonArrayOne = JsonUtil.jsonElementToArray(json .get("dayTypes"));
		JsonArray jsonArrayTwo = JsonUtil.jsonElementToArray(json.get("timeTypes"));

		for (int i = 0; i < jsonArrayOne.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			JsonObject jsonObject = jsonArrayOne.get(i).getAsJsonObject();
			map.put("id",
					JsonUtil.jsonElementToString(jsonObject.get("id")));
			map.put("name", JsonUtil.jsonElementToString(jsonObject .get("name")));
			dayDataList.add(map);
			listOne.add(JsonUtil.jsonElementToString(jsonObject.get("name")));
		}
		for (int i = 0; i < jsonArrayTwo.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			JsonObject jsonObject = jsonArrayTwo.get(i).getAsJsonObject();
			map.put("id",
					JsonUtil.jsonElementToString(jsonObject.get("id")));
			map.put("name", JsonUtil.jsonElementToString(jsonObject .get("name")));
			timeDataList.add(map);
			listTwo.add(JsonUtil .jsonElementToString(jsonObject.get("name")));
		}

		selectPicker = new SelectPicker(this, listOne, listTwo);
	}

	/**
	 * The up button takes the same leave path as the back key: at least one task type and a
	 * network connection are needed. upLoadMessage is asynchronous and not awaited, so finish runs
	 * right away. The item is consumed even when leaving is blocked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (getTaskTypeId().equals("")) {
				Toast.makeText(MessageSettingActivity.this, getResources().getString(R.string.msg_choosed_type), Toast.LENGTH_SHORT).show();
			} else {
				if (LabaNetWorkUtil.isNetworkAvailable(MessageSettingActivity.this)) {
					upLoadMessage();
					if (initialSetup == 0) {
						Intent intent = new Intent(MessageSettingActivity.this, FreeActivity.class);
						startActivity(intent);
					}
					overridePendingTransition(R.anim.anim_show_left_to_right,
							R.anim.anim_hide_left_to_right);
					finish();
				} else {
					Toast.makeText(MessageSettingActivity.this, getResources().getString(R.string.net_msg), Toast.LENGTH_SHORT).show();
				}
			}
			return true;

		default:
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so back stays on this screen when no type is chosen or
		// there is no network. After a successful upload it returns false and lets normal back
		// handling run after finish(). Keys other than back go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving is blocked with a toast while no task type is checked.
			if (getTaskTypeId().equals("")) {
				Toast.makeText(MessageSettingActivity.this, getResources().getString(R.string.msg_choosed_type), Toast.LENGTH_SHORT).show();
				return true;
			} else {
				if (LabaNetWorkUtil.isNetworkAvailable(MessageSettingActivity.this)) {
					upLoadMessage();
					if (initialSetup == 0) {
						Intent intent = new Intent(MessageSettingActivity.this, FreeActivity.class);
						startActivity(intent);
					}
					overridePendingTransition(R.anim.anim_show_left_to_right, R.anim.anim_hide_left_to_right);
					finish();
					return false;
				} else {
					Toast.makeText(MessageSettingActivity.this, getResources().getString(R.string.net_msg), Toast.LENGTH_SHORT).show();
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Reverses the lookups in getAvailableTime: "X,Y" becomes [{"dayType": idOfX, "timeType":
	 * idOfY}], and a name that matches nothing sends "". With avaiableTime empty, "".split(",")
	 * gives one element, so times[1] throws. The catch then returns an empty array.
	 */
	private JsonArray getJsonArrayTime() {
		JsonArray jsonArray = new JsonArray();
		try {
			String[] times = avaiableTime.split(",");
			String name1 = times[0];
			String name2 = times[1];

			String dayType = "";
			String timeType = "";
			for (int j = 0; j < dayDataList.size(); j++) {
				if (name1.equals(dayDataList.get(j).get("name"))) {
					dayType = dayDataList.get(j).get("id");
				}
			}
			for (int j = 0; j < timeDataList.size(); j++) {
				if (name2.equals(timeDataList.get(j).get("name"))) {
					timeType = timeDataList.get(j).get("id");
				}
			}
			JsonObject jsonO = new JsonObject();
			jsonO.addProperty("dayType", dayType);
			jsonO.addProperty("timeType", timeType);
			jsonArray.add(jsonO);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonArray;
	}

	/**
	 * Gathers the current screen state into one request. initialSetup is always sent as 1, and
	 * each toggle is sent as 1 or 0. The success callback does nothing.
	 */
	private void upLoadMessage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskTypes", getTaskTypeId());
		map.put("distance", getRatioButtonId());
		map.put("availableTime", getJsonArrayTime());
		map.put("cellphone", cellphone);
		map.put("initialSetup", 1);
		map.put("allowGpsTrack", toggleBtnLocation.isChecked() ? 1 : 0);
		map.put("willOffilineTask", toggleBtnOffline.isChecked() ? 1 : 0);
		AvailableService.getInstance().updateAvailableInfoV2_4(map)
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject json) {
					}
				});
	}


	/**
	 * Returns the id of the first checked button, or -1 when none is checked; initDistance uses -1
	 * to find a saved distance that matched no button.
	 */
	private int getRatioButtonId() {
		int childCount = layoutDistance.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RadioButton childAt = ((RadioButton) layoutDistance.getChildAt(i));
			if (childAt.isChecked()) {
				return (int) childAt.getTag();
			}
		}
		return -1;
	}

	/**
	 * Builds ids in the fixed order 0 to 3 and drops the trailing comma. With cbMsg1 and cbMsg3
	 * checked, "1,3," becomes "1,3". An empty result means no type is chosen, which blocks
	 * leaving.
	 */
	private String getTaskTypeId() {
		String id = "";
		if (cbMsg.isChecked()) {
			id += "0,";
		}
		if (cbMsg1.isChecked()) {
			id += "1,";
		}
		if (cbMsg2.isChecked()) {
			id += "2,";
		}
		if (cbMsg3.isChecked()) {
			id += "3,";
		}
		if (!id.equals("")) {
			id = id.substring(0, id.length() - 1);
		}
		return id;
	}

	/**
	 * Empty handler for UpDate events posted on EventBus; it runs on the main thread and does
	 * nothing.
	 */
	public void onEventMainThread(UpDate upDate) {
	}
}
