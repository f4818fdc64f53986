/*
 * Lists the elements of a Gson JsonArray as dialog rows, each showing the object's "name" text and
 * an image loaded from its "icon" URL. getView reuses the row holder kept in the view's tag and
 * reads the element at the given position anew on each call, so rows always reflect the array
 * instance passed to the constructor.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogItemAdapter extends BaseAdapter {

	JsonArray jsonArray ;
	private Context context;

	
	public DialogItemAdapter(Context context,JsonArray array) {
		this.jsonArray = array;
		this.context = context;
	}

	@Override
	public int getCount() {
		return jsonArray.size();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_item, null);

			holder.textview = (TextView) convertView
					.findViewById(R.id.textview);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.selectCompanyLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_select_company);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each element is turned into a JsonObject before its "name" and "icon" fields are read.
		JsonObject jsonitem = JsonUtils.jsonElementToJsonObject(jsonArray.get(position));
		String encompanyname = JsonUtil.jsonElementToString(jsonitem.get("name"));
		String companyImageUrl = JsonUtil.jsonElementToString(jsonitem.get("icon"));
		holder.textview.setText(encompanyname);
		// displayImage is called on every bind, not only on first inflation, so a recycled row is
		// pointed at the current item's icon.
		ImageLoader.getInstance().displayImage(companyImageUrl,holder.imageView);		
		return convertView;
	}

	/**
	 * Holds a row's views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		TextView textview;
		ImageView imageView;
		LinearLayout selectCompanyLayout;
	}
}
