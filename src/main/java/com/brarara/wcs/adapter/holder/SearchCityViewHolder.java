/*
 * Binds one city row in search results. It shows the Chinese name when the app language is exactly
 * "zh" and the English name otherwise. The constructor adds equal top and bottom padding from a
 * dimension resource.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.brarara.service.entity.City;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_city_group_item)
public class SearchCityViewHolder extends ItemViewHolder<City> {

  @ViewId(R.id.txt_city_group_city)
  TextView txtCity;
  public SearchCityViewHolder(View view) {
    super(view);
    // txtCity is used right after super(view), so this relies on the @ViewId fields being bound by
    // then; horizontal padding is set to 0.
    int size = view.getContext().getResources().getDimensionPixelOffset(R.dimen.city_item_paddingVer);
    txtCity.setPadding(0,size,0,size);
  }

  @Override public void onSetValues(City city, PositionInfo positionInfo) {
    // equals is an exact match, so a language value such as "zh-CN" takes the English branch.
    if(SystemService.getInstance().getLanguage().equals("zh")) {
      txtCity.setText(city.getName());
    }else {
      txtCity.setText(city.getEname());
    }
  }
}
