package com.brarara.wcs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarara.service.entity.ChannelItem;

import java.util.List;

/**
 * Tag cells of a DragGrid. The adapter shows the caller's list itself, so changes the caller
 * makes to it show after notifyDataSetChanged. addItem and remove mark the list as changed, which
 * isListChanged reports. In the grid tagged "user" the first three tags are fixed and drawn
 * greyed.
 */
public class DragAdapter extends BaseAdapter {

    private static final String TAG_USER = "user";
    private static final int FIXED_USER_TAGS = 3;

    private final Context mContext;
    private final List<ChannelItem> mChannelList;
    private String mTag;
    private int mRemovePosition = -1;
    private boolean mListChanged;

    public DragAdapter(Context context, List<ChannelItem> channelList) {
        mContext = context;
        mChannelList = channelList;
    }

    /**
     * Names the grid this adapter fills: "user" or "server".
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public int getCount() {
        return mChannelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return mChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (8 * density);
            textView.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(Math.max(1, (int) density), Color.LTGRAY);
            background.setCornerRadius(4 * density);
            textView.setBackground(background);
        }
        textView.setText(getItem(position).getName());
        boolean fixed = TAG_USER.equals(mTag) && position < FIXED_USER_TAGS;
        textView.setTextColor(fixed ? Color.GRAY : Color.DKGRAY);
        return textView;
    }

    public void addItem(ChannelItem item) {
        mChannelList.add(item);
        mListChanged = true;
        notifyDataSetChanged();
    }

    /**
     * Marks the position that the next remove() takes out.
     */
    public void setRemove(int position) {
        mRemovePosition = position;
    }

    public void remove() {
        mChannelList.remove(mRemovePosition);
        mRemovePosition = -1;
        mListChanged = true;
        notifyDataSetChanged();
    }

    public boolean isListChanged() {
        return mListChanged;
    }
}
