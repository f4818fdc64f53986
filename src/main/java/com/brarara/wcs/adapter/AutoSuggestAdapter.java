/*
 * Lists map search suggestions from the HERE SDK, showing each suggestion's title and, by type, a
 * vicinity address and distance for places, the completion text for queries, or nothing more for
 * search results. The distance runs from the place's position to the coordinate given at
 * construction, through getDistance. Because rows are recycled, each branch sets the visibility of
 * the address view it touches, and the distance view is hidden first so only place rows show it.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.AutoSuggestQuery;
import com.here.android.mpa.search.AutoSuggestSearch;
import com.brarara.wcs.R;

import java.math.BigDecimal;
import java.util.List;

public class AutoSuggestAdapter extends ArrayAdapter<AutoSuggest> {
    /**
     * The same list handed to ArrayAdapter; getCount and getItem read it directly.
     */
    private List<AutoSuggest> m_resultsList;
    /**
     * Reference point that every place distance is measured from.
     */
    private GeoCoordinate geoCoordinateLatlng;
    public AutoSuggestAdapter(Context context, int textViewResourceId, List<AutoSuggest> m_resultsList, GeoCoordinate geoCoordinateLatlng) {
        super(context, textViewResourceId, m_resultsList);
        this.m_resultsList = m_resultsList;
        this.geoCoordinateLatlng = geoCoordinateLatlng;
    }

    @Override
    public int getCount() {
        return m_resultsList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AutoSuggest item = getItem(position);


        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_search_location_item, parent, false);
        }

        TextView textViewLocName = (TextView) convertView.findViewById(R.id.textview_locationName); 
        textViewLocName.setText(item.getTitle());
        // Hidden before the type switch so a recycled row that showed a place distance does not
        // keep it for a query or search row.
        convertView.findViewById(R.id.textview_distance).setVisibility(View.GONE);
        switch (item.getType()) {
            case PLACE:
                AutoSuggestPlace suggestPlace = (AutoSuggestPlace) item;
                TextView textviewLocAddr = (TextView) convertView.findViewById(R.id.textview_location_address);
                textviewLocAddr.setVisibility(View.VISIBLE);
                if(suggestPlace.getVicinity() != null) {
                    // Replaces each literal <br/> in the vicinity with a space so the address
                    // reads on one line.
                    textviewLocAddr.setText(suggestPlace.getVicinity().replaceAll("<br/>", " "));
                } else {
                    textviewLocAddr.setText("");
                }
                
                TextView textviewDistance = (TextView) convertView.findViewById(R.id.textview_distance);
                textviewDistance.setVisibility(View.VISIBLE);
                // The distance is filled only when the place has a vicinity; otherwise the view
                // stays visible but blank.
                if(suggestPlace.getVicinity() != null) {
                    textviewDistance.setText(this.getDistance(suggestPlace.getPosition(), this.geoCoordinateLatlng));
                } else {
                    textviewDistance.setText("");
                }
                break;
            case QUERY:
                AutoSuggestQuery suggestQuery = (AutoSuggestQuery) item;
                TextView textviewLocAddrQue = (TextView) convertView.findViewById(R.id.textview_location_address);
                textviewLocAddrQue.setVisibility(View.VISIBLE);
                textviewLocAddrQue.setText(" " + suggestQuery.getQueryCompletion());
                break;
            case SEARCH:
                AutoSuggestSearch suggestSearch = (AutoSuggestSearch) item;
                TextView textviewLocAddrSear = (TextView) convertView.findViewById(R.id.textview_location_address);
                textviewLocAddrSear.setVisibility(View.GONE);
            default:
                break;
        }
        
        return convertView;
    }

    @Override
    public AutoSuggest getItem(int position) {
        return m_resultsList.get(position);
    }
    
    /**
     * Computes the great-circle distance by the spherical law of cosines on a 6371 km sphere, from
     * both latitudes and the longitude difference in radians. Below 1 km it shows metres rounded
     * half-up to a whole number, e.g. 0.4567 km gives "457.0m"; otherwise kilometres to two
     * places, e.g. 3.14159 gives "3.14Km".
     */
    public String getDistance(GeoCoordinate geoCoordinateItemLatlng, GeoCoordinate geoCoordinateLatlng)  {
        double EARTH_RADIUS = 6371.0;
        double radLat1 = (Math.PI / 180) * geoCoordinateItemLatlng.getLongitude();
        double radLat2 = (Math.PI / 180) * geoCoordinateLatlng.getLongitude();
        double radLng1 = (Math.PI / 180) * geoCoordinateItemLatlng.getLatitude();
        double radLng2 = (Math.PI / 180) * geoCoordinateLatlng.getLatitude();
        double dis = Math.acos(Math.sin(radLng1) * Math.sin(radLng2) + Math.cos(radLng1) * Math.cos(radLng2) * Math.cos(radLat2 - radLat1))* EARTH_RADIUS;
        if(dis < 1) { 
            return new BigDecimal(dis * 1000).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() + "m";
        } else {
            return new BigDecimal(dis).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "Km";
        }
    }
}
