package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brarara.wcs.adapter.holder.TaskItemViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Popup listing the tasks of a tapped map marker, shown by the callers at the bottom of the
 * screen. Each row is a TaskItemViewHolder, whose tap opens that task; a touch outside closes the
 * popup. At most half the screen high; longer lists scroll.
 */
public class MapPopWindow extends PopupWindow {

    public MapPopWindow(Context context, JsonArray tasks) {
        super(context);
        ArrayList<JsonObject> taskList = new ArrayList<>();
        for (JsonElement task : tasks) {
            taskList.add(task.getAsJsonObject());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new EasyAdapter<>(context, TaskItemViewHolder.class, taskList));
        setContentView(listView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        listView.measure(
                ViewGroup.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                        ViewGroup.MeasureSpec.EXACTLY),
                ViewGroup.MeasureSpec.makeMeasureSpec(maxHeight, ViewGroup.MeasureSpec.AT_MOST));
        setHeight(Math.min(listView.getMeasuredHeight(), maxHeight));

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
