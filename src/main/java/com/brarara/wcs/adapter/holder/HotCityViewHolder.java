/*
 * Binds a City to a hot-city row by putting the city's name on its single button.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.Button;

import com.brarara.service.entity.City;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_city_hot)
public class HotCityViewHolder extends ItemViewHolder<City> {

    @ViewId(R.id.btn_cityname)
    Button btn_cityname;

    public HotCityViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(City city, PositionInfo positionInfo) {
        // Only the text is set here; this holder attaches no click handling.
        btn_cityname.setText(city.getName());
    }

}
