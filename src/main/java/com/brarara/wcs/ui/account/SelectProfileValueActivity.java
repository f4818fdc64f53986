/*
 * A login-required screen built around a list of profile option values. On creation it inflates
 * its layout, binds the list view through ButterKnife, and builds a JSON-row adapter whose rows
 * are drawn by ProfileValueItemViewHolder.
 */
package com.brarara.wcs.ui.account;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProfileValueItemViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class SelectProfileValueActivity extends BaseWebViewActivity {

    @BindView(R.id.lv_optionValues)
    ListView lv_optionValues;

    private EasyAdapter<JsonObject> optionValueAdapter;
    private ArrayList<JsonObject> datalist;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_profile_value);
        // Must follow setContentView so that lv_optionValues can be found under the inflated
        // layout.
        ButterKnife.bind(this);
        initAllDatas();

    }

    private void initAllDatas() {
        // The adapter reads its rows from datalist and makes one ProfileValueItemViewHolder per
        // row.
        optionValueAdapter = new EasyAdapter<>(this,ProfileValueItemViewHolder.class,datalist);
    }
}
