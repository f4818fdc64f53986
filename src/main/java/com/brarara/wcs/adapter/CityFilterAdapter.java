/*
 * Shows a list of cities by name and narrows it as the user types. getFilter hands out one lazily
 * created CityFilter. Its performFiltering picks an English-name search or a getName search from
 * the shape of the typed text and scans allCities. Its publishResults copies the hits into
 * citylist and notifies the list view. citylist is the list getView reads and is refilled in
 * place, so the caller's list object changes with each non-empty search, while allCities is only
 * read and stays the source for every search.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brarara.service.entity.City;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityFilterAdapter extends BaseAdapter implements Filterable {
	
	private static final String TAG = "CityFilterAdapter";
	private List<City> citylist;
	private List<City> allCities;
	private LayoutInflater inflater;
	private Context context;
	private CityFilter filter;
	private BaseApplication application;
	
	private static final int SEARCH_BY_NAME = 1000;
	private static final int SEARCH_BY_ENAME = 1001;
	
	public CityFilterAdapter(Context context, List<City> citylist, List<City> allCities) {
		super();
		this.context = context;
		this.citylist = citylist;
		this.allCities = allCities;
		inflater = LayoutInflater.from(context);
		application = (BaseApplication) context.getApplicationContext();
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
		// The holder kept in the row's tag is reused, so findViewById runs only when a row is
		// first inflated.
		CityViewHolder holder = null;
		if(convertView == null){
			holder = new CityViewHolder();
			convertView = inflater.inflate(R.layout.item_city_search, null);
			holder.txt_city = (TextView)convertView.findViewById(R.id.txt_city);
			convertView.setTag(holder);
		}else{
			holder = (CityViewHolder)convertView.getTag();
		}
		
		City city = citylist.get(position);
		holder.txt_city.setText(city.getName());
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new CityFilter();
		}
		return filter;
	}
	
	private class CityFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint yields null results, which publishResults treats as a request to
			// invalidate the view without touching citylist.
			if(constraint == null)return null;
			
			List<City> searchedCities = null;
			// Text made only of ASCII letters, such as "Bei", is matched against English names.
			// Text made only of characters in the escaped Unicode range below is matched against
			// getName. Anything else, including an empty string or mixed text like "bei1", matches
			// neither and leaves searchedCities null.
			String patternTemplate = "^[A-Za-z]+$";
			Pattern pattern = Pattern.compile(patternTemplate);		   
		    Matcher matcher = pattern.matcher(constraint);
			if (matcher.matches()) {
				searchedCities = getCities(constraint.toString(), SEARCH_BY_ENAME);
			}
			else {
				patternTemplate = "^[\u4e00-\u9fa5]+$";
				pattern = Pattern.compile(patternTemplate);
				matcher = pattern.matcher(constraint);
				if (matcher.matches()) {
					searchedCities = getCities(constraint.toString(), SEARCH_BY_NAME);
				}
			}
				
			FilterResults results = new FilterResults();
			results.values = searchedCities;
			// A null list counts as zero hits.
			results.count = searchedCities == null ? 0 : searchedCities.size();
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results == null) {
				notifyDataSetInvalidated();
				return;
			}
				
			List<City> searchedCities = (List<City>)results.values;					
			// Only a non-empty hit list replaces citylist; an empty or null result invalidates the
			// view and keeps the previous rows.
			if (results.values != null && searchedCities.size() > 0) {
				citylist.clear();
				citylist.addAll(searchedCities);
				notifyDataSetChanged();
			}
			else {
				notifyDataSetInvalidated();
			}
		}		
	}
	
	/**
	 * Maps the search type to its scan; an unknown type returns null, which performFiltering
	 * counts as zero hits.
	 */
	private List<City> getCities(String str, int searchType) {
		List<City> cities = null;
		switch (searchType) {
			case SEARCH_BY_NAME:
				cities = getCitiesByName(str);
				break;
			case SEARCH_BY_ENAME:
				cities = getCitiesByEName(str);
				break;			
		}		
		return cities;
	}
	
	/**
	 * Case-sensitive prefix match on getName over every city, keeping allCities order.
	 */
	private List<City> getCitiesByName(String name) {
		List<City> cities = new ArrayList<City>();
		for(City city : allCities){
			if(city.getName().startsWith(name)){
				cities.add(city);
			}
		}
		return cities;
	}
	
	/**
	 * Example: "bei" keeps a city whose English name is "Beijing", and so does "BEI".
	 */
	private List<City> getCitiesByEName(String ename) {
		List<City> cities = new ArrayList<City>();
		for(City city : allCities){
			// The English name and the constraint are both lowercased before the prefix test.
			if (city.getEname().toLowerCase().startsWith(ename.toLowerCase())) {
				cities.add(city);
			}
		}
		return cities;
	}
	
	private static class CityViewHolder{
		TextView txt_city;
	}

}
