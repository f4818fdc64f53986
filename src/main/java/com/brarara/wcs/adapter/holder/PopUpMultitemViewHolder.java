/*
 * Holds the name text view and SmoothCheckBox of one multi-select popup row, looked up once in the
 * constructor so an adapter can set text and check state directly on each bind.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.SmoothCheckBox;

public class PopUpMultitemViewHolder extends RecyclerView.ViewHolder {
    public TextView txtV;

    public SmoothCheckBox checkBox;

    public PopUpMultitemViewHolder(View itemView) {
        super(itemView);
        txtV = (TextView) itemView.findViewById(R.id.txt_project_name);
        checkBox = (SmoothCheckBox) itemView.findViewById(R.id.multi_checkbox);

    }
}
