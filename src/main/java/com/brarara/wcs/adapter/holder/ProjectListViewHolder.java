/*
 * Binds one project row from a JsonObject: name, subject, icon, a reward range, and one colored
 * tag view per category. When the hosting activity is FavoritesActivity, the row also joins that
 * screen's edit mode. A checkbox appears while edit mode is on, and its state is kept in the
 * activity's sparse array keyed by adapter position. A long press outside edit mode posts a
 * MenuCommandEvent. A normal tap opens the project through CommonSwitch, except during edit mode.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_projectlist_pro_item)
public class ProjectListViewHolder extends ItemViewHolder<JsonObject> {
	@ViewId(R.id.txtV_proName)
	TextView txtVProjectName;
	@ViewId(R.id.txtV_subject)
	TextView txtVSubject;
	@ViewId(R.id.txtV_reward)
	TextView txtVReward;
	@ViewId(R.id.imgView_icon)
	ImageView imgViewIcon;
	@ViewId(R.id.layout_content)
	RelativeLayout layoutContent;
	@ViewId(R.id.cb_task)
	CheckBox cbTask;
	@ViewId(R.id.layout_category)
	LinearLayout layoutCategory;
	/**
	 * Non-null only when the context is a FavoritesActivity, which is used here as a
	 * BaseEditActivity; every checkbox path depends on it.
	 */
	private BaseEditActivity baseEditActivity; // only in FavoritesActivity
	private boolean isFavCheckboxVisible = false; // only in FavoritesActivity

	/**
	 * Both are read in pixels once per holder; the text size is later applied with COMPLEX_UNIT_PX
	 * so the dimension is not scaled again.
	 */
	private int padding = ResourceReader.readDimen(getContext(), R.dimen.category_padding);
	private int textsize = ResourceReader.readDimen(getContext(), R.dimen.text_size_h10);

	public ProjectListViewHolder(View itemView) {
		super(itemView);
		// initOtherViews must run first, because setListener returns early while baseEditActivity
		// is still null.
		initOtherViews();
		setListener();
	}

	private void setListener() {
		if (baseEditActivity == null)
			return;
		cbTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The bound PositionInfo is stored as the checkbox tag in onSetValues, so the
				// listener acts on the item currently shown. Unchecking deletes the key, so the
				// array only ever holds checked positions.
				int pos = ((PositionInfo) cbTask.getTag()).getPosition();
				if (isChecked)
					baseEditActivity.getCbCheckedArr().put(pos, true);
				else
					baseEditActivity.getCbCheckedArr().delete(pos);
			}
		});
		layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The event is posted only while the checkbox is hidden, that is outside edit
				// mode. Returning false leaves the long press unconsumed.
				if (cbTask.getVisibility() == View.GONE) {
					if (getContext() instanceof FavoritesActivity)
						EventBus.getDefault().post(new MenuCommandEvent(100));
				}
				return false;
			}
		});
	}

	private void initOtherViews() {
		if (getContext() instanceof FavoritesActivity) {
			baseEditActivity = (BaseEditActivity) getContext();
		}
	}

	@Override
	public void onSetValues(JsonObject object, PositionInfo positionInfo) {
		String icon = JsonUtil.jsonElementToString(object.get("icon"));
		String subject = JsonUtil.jsonElementToString(object.get("subject"));
		String maxvalue = JsonUtil.jsonElementToString(object.get("maxValue"));
		String minValue = JsonUtil.jsonElementToString(object.get("minValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(object.get("rewardUnitValue"));
		String projectName = JsonUtil.jsonElementToString(object.get("name"));
		JsonUtil.jsonElementToInteger(object.get("type"));
		JsonArray jsonArray = JsonUtil.jsonElementToArray(object.get("categories"));
		int categoryCount = jsonArray.size();
		// A recycled holder still holds the previous item's tag views, so they are cleared before
		// the new ones are added.
		layoutCategory.removeAllViews();
		if (categoryCount > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// One LayoutParams instance is shared by all tags. Each category color must be empty
			// (drawn black) or a string Color.parseColor accepts, such as "#FF0000".
			lp.rightMargin = 3;
			for (int i = 0; i < categoryCount; i++) {
				JsonObject categoryObj = jsonArray.get(i).getAsJsonObject();
				String categoryStr = JsonUtil.jsonElementToString(categoryObj.get("name"));
				String categoryColor = JsonUtil.jsonElementToString(categoryObj.get("color"));
				BorderTextView bv = new BorderTextView(getContext(),
						StringUtils.isEmpty(categoryColor) ? Color.BLACK : Color.parseColor(categoryColor));
				bv.setLayoutParams(lp);
				bv.setText(categoryStr);
				// Horizontal padding is 7 px wider than vertical; for example, a padding of 4
				// gives 11, 4, 11, 4.
				bv.setPadding(padding + 7, padding, padding + 7, padding);
				bv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
				bv.setSingleLine(true);
				layoutCategory.addView(bv);
			}
			layoutCategory.setVisibility(View.VISIBLE);
		} else
			layoutCategory.setVisibility(View.GONE);

		// fall back to the bundled default project icon
		if (StringUtils.isEmpty(icon))
			icon = "drawable://2131232165";

		ImageLoader.getInstance().displayImage(icon, imgViewIcon);

		// The reward is hidden when both bounds are empty, both are "0", or one is "0" and the
		// other is empty. Otherwise, for example with min "10" and max "50", WcsConstants formats
		// the range with the reward unit.
		if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxvalue)) {
			txtVReward.setVisibility(View.INVISIBLE);
		} else if (minValue.equals(maxvalue) && maxvalue.equals("0")) {
			txtVReward.setVisibility(View.INVISIBLE);
		} else if (minValue.equals("0") && StringUtils.isEmpty(maxvalue)) {
			txtVReward.setVisibility(View.INVISIBLE);
		} else if (maxvalue.equals("0") && StringUtils.isEmpty(minValue)) {
			txtVReward.setVisibility(View.INVISIBLE);
		} else {
			txtVReward.setText(WcsConstants.getRewardValue(rewardUnitValue, minValue, maxvalue));
			txtVReward.setVisibility(View.VISIBLE);
		}

		txtVProjectName.setText(projectName);
		if (!StringUtils.isEmpty(subject))
			txtVSubject.setText(subject);
		else
			txtVSubject.setText("");

		// Edit mode is queried on every bind, so refreshing the list after toggling it shows or
		// hides the checkboxes.
		if (baseEditActivity != null)
			isFavCheckboxVisible = ((FavoritesActivity) getContext()).isEditMode();

		if (isFavCheckboxVisible) {
			// Only these two editions swap the checkbox drawable; other editions keep the layout's
			// drawable.
			if (SystemService.getInstance().isCambodiaEdition()) {
				cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
			} else if (SystemService.getInstance().isMalaysiaEdition()) {
				cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
			}
			cbTask.setVisibility(View.VISIBLE);
			// The tag is set before setChecked, so the listener fired by setChecked reads the new
			// position. Because it writes back the stored state, the array is left unchanged.
			cbTask.setTag(positionInfo);
			// Positions absent from the array count as unchecked.
			boolean isChecked = baseEditActivity.getCbCheckedArr().get(positionInfo.getPosition(), false);
			cbTask.setChecked(isChecked);
		} else {
			cbTask.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSetListeners() {
		layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast does not stop the tap, so navigation still proceeds without a network.
				if (!LabaNetWorkUtil.isNetworkAvailable(getContext()))
					Toast.makeText(getContext(), R.string.msg_network_exception, Toast.LENGTH_SHORT).show();

				// In edit mode a tap does nothing beyond the toast; selection happens only through
				// the checkbox.
				if (getContext() instanceof FavoritesActivity)
					if (((FavoritesActivity) getContext()).isEditMode())
						return;

				CommonSwitch.switchToProject(getContext(), getItem());
			}
		});
		cbTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int pos = ((PositionInfo) cbTask.getTag()).getPosition();
				if (isChecked)
					baseEditActivity.getCbCheckedArr().put(pos, true);
				else
					baseEditActivity.getCbCheckedArr().delete(pos);
			}
		});
	}
}
