/*
 * Shows one search-history keyword in a row.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.search_history_view_row) public
class SearchHistoryListViewHolder extends ItemViewHolder<String> {

    @ViewId(R.id.tv_keyword)
    TextView tvKeyword;
    public SearchHistoryListViewHolder(View view) {
        super(view);
    }

    /**
     * The bound item is the keyword itself and is shown unchanged, with no trimming or formatting.
     */
    @Override public void onSetValues(String search, PositionInfo positionInfo) {
        tvKeyword.setText(search);
    }

}
