/*
 * Shows the "comment" string of one option-value JsonObject in a single text view; the easyadapter
 * base inflates the annotated layout, injects the annotated view, and calls onSetValues for each
 * bound item.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_option_value_item)
public class ProfileValueItemViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.tv_optionValue)
	TextView tv_optionValue;

	public ProfileValueItemViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onSetValues(JsonObject object, PositionInfo positionInfo) {
		String comment = JsonUtil.jsonElementToString(object.get("comment"));
		tv_optionValue.setText(comment);
	}

}
