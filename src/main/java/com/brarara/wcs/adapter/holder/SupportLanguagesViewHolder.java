/*
 * Fills one row of a language list with the language's display name and a radio-style icon. The
 * icon comes from the current theme: the custom_radio_select attribute when selectLanguage equals
 * "1", and custom_radio_unselect otherwise.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.language_list_row)
public class SupportLanguagesViewHolder extends ItemViewHolder<JsonObject> {

    /**
     * 选中状态图标
     */
    @ViewId(R.id.imageView_city)
    private ImageView cityImageView;

    /**
     * 语言
     */
    @ViewId(R.id.layout_language)
    private RelativeLayout languageLayout;

    /**
     * 语言标签
     */
    @ViewId(R.id.language_textview)
    private TextView languageTextView;

    public SupportLanguagesViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject ob_language, PositionInfo positionInfo) {
        String txtV_project_name = JsonUtil.jsonElementToString(ob_language.get("name"));
        // The flag is compared as a string, so only the exact text "1" counts as selected; "true"
        // or " 1" would show the unselected icon.
        String isSelected = JsonUtil.jsonElementToString(ob_language.get("selectLanguage"));
        // 设置支持的语言
        languageTextView.setText(txtV_project_name);
        JsonUtils.jsonElementToString(ob_language.get("language"));
        // 选中语言图标
        Resources.Theme theme = getContext().getTheme();
        TypedValue tv = new TypedValue();
        if (isSelected.equals("1")) {
            // With resolveRefs true, resolveAttribute follows references to their final value. The
            // drawable id then comes from tv.resourceId, so the icon depends on the theme of the
            // hosting context.
            theme.resolveAttribute(R.attr.custom_radio_select, tv, true);
            cityImageView.setImageResource(tv.resourceId);
        } else {
            theme.resolveAttribute(R.attr.custom_radio_unselect, tv, true);
            cityImageView.setImageResource(tv.resourceId);
        }

    }

    @Override
    public void onSetListeners() {
        // Only delegates to the base class; no listeners are added for this row.
        super.onSetListeners();
    }
}
