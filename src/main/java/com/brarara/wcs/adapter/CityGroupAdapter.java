/*
 * Backs a sticky-header list of cities grouped by the first character of their English name, and
 * marks the city stored under the "selectCityName" preference. The constructor computes
 * sectionIndices once from citylist, then sectionLetters from them. So the list is expected to be
 * ordered with equal first characters adjacent, and not to change afterwards. The SectionIndexer
 * and header methods all key on that same first character. getView picks the shown name by the
 * current language, and that shown name is what checkoutCity compares with the stored selection.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.entity.City;
import com.brarara.service.entity.HereCity;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityGroupAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<City> citylist;
	private String  selectedCityName;
	
	private int[] sectionIndices;
	private Character[] sectionLetters;
	
	public CityGroupAdapter(Context context, List<City> citylist) {
		super();
		this.context = context;
		this.citylist = citylist;
		inflater = LayoutInflater.from(context);
		// sectionLetters is read from sectionIndices, so the two must be built in this order.
		sectionIndices = getSectionIndices();
		sectionLetters = getSectionLetters();
		
		// The cast requires context to be a BaseWebViewActivity; any other context fails here with
		// a ClassCastException.
		BaseWebViewActivity baseWebViewActivity = (BaseWebViewActivity)context;
		selectedCityName = SharedPrefsUtils.getStringPreference(context, "selectCityName");
	}

	@Override
	public int getCount() {
		return citylist.size();
	}

	@Override
	public Object getItem(int position) {
		return citylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityGroupItemHolder holder = null;
		if(convertView == null){
			holder = new CityGroupItemHolder();
			convertView = inflater.inflate(R.layout.activity_city_group_item, null);
			holder.txt_cityname = (TextView)convertView.findViewById(R.id.txt_city_group_city);
			holder.img_selected = (ImageView)convertView.findViewById(R.id.img_selected);
			convertView.setTag(holder);
		}else{
			holder = (CityGroupItemHolder)convertView.getTag();
		}
		String showName = "";
		// Language "zh" shows getName. "km" shows the localized name of the HereCity looked up by
		// English name, falling back to the English name when there is none or it is empty. Any
		// other language shows the English name.
		if(SystemService.getInstance().getLanguage().equals("zh")){
			showName = citylist.get(position).getName();
		}else if(SystemService.getInstance().getLanguage().equals("km")){
			HereCity hereCity=NationalLocationService.getInstance().getCityByCityName(
					citylist.get(position).getEname());
			
			if(hereCity==null||hereCity.getLocalizedName()==null
					||"".equals(hereCity.getLocalizedName())){
				
				showName = citylist.get(position).getEname();
			}else{
				
				showName = hereCity.getLocalizedName();
			}
		}else{
			
			showName = citylist.get(position).getEname();
		}
		
		holder.txt_cityname.setText(showName);
		
		// The check runs on the shown, language-dependent name, so a stored selection marks a row
		// only when it matches the name displayed in the current language.
		if (checkoutCity(showName)) {
			holder.img_selected.setVisibility(View.VISIBLE);
		}else{
			holder.img_selected.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * True when a non-empty stored name equals cityName, either exactly or with the msg_city
	 * string appended. For example, stored "Shanghai" marks a row shown as "Shanghai" or as
	 * "Shanghai" followed by that string.
	 */
	private boolean checkoutCity(String cityName){
		boolean result = false;
		
		if(!"".equals(selectedCityName)){
			
			if(cityName.equals(selectedCityName)||
					cityName.equals(selectedCityName + context.getResources().getString(R.string.msg_city))){
				
				result = true;
			}

		}
		return result;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		CityGroupHeaderHolder holder = null;
		if(convertView == null){
			holder = new CityGroupHeaderHolder();
			convertView = inflater.inflate(R.layout.activity_city_group_header, null);
			holder.txt_header = (TextView)convertView.findViewById(R.id.txt_city_group_header);
			convertView.setTag(holder);
		}else{
			holder = (CityGroupHeaderHolder)convertView.getTag();
		}
		// Headers always use the English name's first character, whatever language the rows are
		// shown in.
		CharSequence header = citylist.get(position).getEname().subSequence(0, 1);
		holder.txt_header.setText(header);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the first character's code, so rows share a header only while that
		// exact character, case included, stays the same.
		CharSequence sb = citylist.get(position).getEname().subSequence(0, 1);
		return sb.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range section numbers are clamped to the first or last section.
		if(section >= sectionIndices.length){
			section = sectionIndices.length - 1;
		}else if(section < 0){
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start index greater than position. With indices [0,
		// 2], position 1 gives 0, and position 2 runs past the loop and gives the last section, 1.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionLetters;
	}

	/**
	 * A section starts wherever a city's first English-name character differs from the previous
	 * city's, so "Aba", "Anqing", "Baoding" give [0, 2]. An empty list gives an empty array.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if (citylist.size() > 0) {
			char lastFirstChar = citylist.get(0).getEname().charAt(0);
			
            sectionIndices.add(0);
            for (int i = 1; i < citylist.size(); i++) {
                if (citylist.get(i).getEname().charAt(0) != lastFirstChar) {
                    lastFirstChar = citylist.get(i).getEname().charAt(0);
                    sectionIndices.add(i);
                }
            }
            
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
            
            return sections;
        }
        else {
            return new int[0];
        }		
	}

	/**
	 * One letter per section, read from the first city of that section, so letters[i] lines up
	 * with sectionIndices[i].
	 */
	private Character[] getSectionLetters() {		
		Character[] letters = new Character[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			letters[i] = citylist.get(sectionIndices[i]).getEname().charAt(0);
		}	
		return letters;
	}

	private static class CityGroupItemHolder{
		TextView txt_cityname;
		ImageView img_selected;
	}
	
	private static class CityGroupHeaderHolder{
		TextView	txt_header;
	}
	
}
