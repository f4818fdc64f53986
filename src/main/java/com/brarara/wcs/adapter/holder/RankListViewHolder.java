/*
 * Binds one leaderboard row from a JsonObject, showing the customer name and reward strings from
 * the item plus a rank taken from the row's place in the list rather than from the data.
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

@LayoutId(R.layout.ranking_list_item)
public class RankListViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.customerNameTextView)
	TextView userNameTxtV;

	@ViewId(R.id.rewardTextView)
	TextView rewardTxtV;

	@ViewId(R.id.rankingTextView)
	TextView rankTxtV;

	public RankListViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onSetValues(JsonObject rankingObject, PositionInfo positionInfo) {

		// The adapter position is zero-based, so one is added to get the rank: position 0 shows
		// "1" and position 9 shows "10", which assumes the list is already sorted.
		int displayPosition = positionInfo.getPosition() + 1;

		rankTxtV.setText(displayPosition + "");
		String customerName = JsonUtil.jsonElementToString(rankingObject.get("customerName"));
		String reward = JsonUtil.jsonElementToString(rankingObject.get("reward"));

		userNameTxtV.setText(customerName);
		rewardTxtV.setText(reward);
	}
}
