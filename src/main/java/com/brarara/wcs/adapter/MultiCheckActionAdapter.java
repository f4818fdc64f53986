/*
 * Shows a checkable list of JSON items, each read for "name", "id" and a boolean "isSelect", and
 * keeps selectList, a list of selected ids, in step with those flags. The constructor seeds
 * selectList from the flags already set. Tapping a row's text or checkbox goes through
 * singleSelect, which flips the item's flag, adds or removes its id and refreshes every row. The
 * listener is then handed the same selectList object. selectAll and neverAll set every flag at
 * once, and all changes are written into the caller's JsonObjects in place.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PopUpMultitemViewHolder;

import java.util.ArrayList;

public class MultiCheckActionAdapter extends RecyclerView.Adapter<PopUpMultitemViewHolder> implements View.OnClickListener {

    private Context mContext;
    private int selectedColor;
    private int normalColor;
    private int defaultTextColor;
    private int selectedTextColor;
    /**
     * The caller's list itself, kept by reference, so flag edits made here are visible to whoever
     * passed it in.
     */
    private ArrayList<JsonObject> mList;
    /**
     * Ids in the order they were selected; the methods return this same object rather than a copy.
     */
    private ArrayList<String> selectList;
    private OnItemClickListener onItemClickListener = null;

    public MultiCheckActionAdapter(Context context, ArrayList<JsonObject> list) {
        this.mContext = context;
        mList = new ArrayList<>();
        this.mList = list;
        selectList = new ArrayList<>();
        // Every element must carry "isSelect" and "id", since get returns null for a missing key
        // and the chained getAs call would then throw a NullPointerException.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getAsJsonObject().get("isSelect").getAsBoolean()) {
                selectList.add(mList.get(i).getAsJsonObject().get("id").getAsString());
            }
        }

        // Unselected rows get a transparent background with black text, and selected rows get a
        // white background.
        normalColor = ResourceReader.readColor(context, R.color.transparent);
        selectedColor = ResourceReader.readColor(context, R.color.white);
        defaultTextColor = ResourceReader.readColor(context, R.color.black);

        // Selected text colour comes from the theme attribute actionbar_color; with resolveRefs
        // true, x.data holds the resolved colour value.
        Resources.Theme theme = mContext.getTheme();
        TypedValue x = new TypedValue();
        theme.resolveAttribute(R.attr.actionbar_color, x, true);
        @ColorInt int selectedTextColor = x.data;
        this.selectedTextColor = selectedTextColor;

    }

    @NonNull
    @Override
    public PopUpMultitemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_multi_check_item, viewGroup, false);
        return new PopUpMultitemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PopUpMultitemViewHolder itemViewHolder, final int position) {
        itemViewHolder.txtV.setText(mList.get(position).getAsJsonObject().get("name").getAsString());
        itemViewHolder.checkBox.setChecked(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean());
        // Background and text colour follow the same isSelect flag as the checkbox, so all three
        // change together on a rebind.
        itemViewHolder.itemView.setBackgroundColor(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean() ? selectedColor : normalColor);
        itemViewHolder.txtV.setTextColor(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean() ? selectedTextColor : defaultTextColor);
        itemViewHolder.txtV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The listener receives the live selectList, so later toggles also show up in
                    // any list it keeps.
                    onItemClickListener.onItemClick(singleSelect(position));
                }
                // Rebinds all rows so the checkbox, background and text colour of the toggled item
                // are redrawn.
                notifyDataSetChanged();
            }
        });

        itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(singleSelect(position));
                }
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(View view) {

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> idList);
    }

    /**
     * Rebuilds the selection from scratch in list order: with three items of which one was
     * selected, all three flags end true and the result holds all three ids.
     */
    public ArrayList<String> selectAll() {
        selectList.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (!Boolean.valueOf(mList.get(i).getAsJsonObject().get("isSelect").getAsBoolean()))
                mList.get(i).getAsJsonObject().addProperty("isSelect", true);

            selectList.add(mList.get(i).getAsJsonObject().get("id").getAsString());
        }
        notifyDataSetChanged();
        return selectList;
    }

    /**
     * Clears every flag and returns the now-empty selectList.
     */
    public ArrayList<String> neverAll() {
        selectList.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (Boolean.valueOf(mList.get(i).getAsJsonObject().get("isSelect").getAsBoolean()))
                mList.get(i).getAsJsonObject().addProperty("isSelect", false);

        }
        notifyDataSetChanged();
        return selectList;
    }

    /**
     * Toggles one item: if item "7" is unselected its flag becomes true and "7" is appended;
     * tapping again sets it false and removes the first entry equal to "7".
     */
    public ArrayList<String> singleSelect(final int position) {
        if (Boolean.valueOf(mList.get(position).getAsJsonObject().get("isSelect").getAsBoolean())) {
            mList.get(position).getAsJsonObject().addProperty("isSelect", false);
            selectList.remove(mList.get(position).getAsJsonObject().get("id").getAsString());
        } else {
            mList.get(position).getAsJsonObject().addProperty("isSelect", true);
            selectList.add(mList.get(position).getAsJsonObject().get("id").getAsString());
        }
        notifyDataSetChanged();
        return selectList;
    }


}
