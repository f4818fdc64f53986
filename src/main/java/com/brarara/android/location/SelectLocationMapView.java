/*
 * Composite layout that places a map beneath overlay controls: paging arrows with a current/total
 * label, a refresh button, a my-location button and a centre marker. The constructor inflates the
 * control layout, creates the map, inserts the map's view underneath the controls and then looks
 * up each control. Callers wire the buttons and toggle visibility through the public methods, and
 * reach the map itself through getMapView.
 */
package com.brarara.android.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.android.location.google.GoogleMapView;
import com.brarara.library.R;

public class SelectLocationMapView extends FrameLayout{
	BaseMapView mapView;
	ImageView refreshImageButton;
	ImageView preImageButton;
	ImageView nextImageButton;
	TextView currentTextView;
	ImageView myLocationImageButton;
	View navNextPage;

	ImageView centerMarker;
	View navWrapView;

	public SelectLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.select_mapview, this, true);

		mapView = new GoogleMapView(context, "ms");

		// Index 0 makes the map the first child, so the inflated controls are drawn after it and
		// appear on top.
		this.addView(mapView.getMapView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		navWrapView = findViewById(R.id.nav_wrap_view);
		navNextPage = findViewById(R.id.nav_next_page);
		refreshImageButton = (ImageView) findViewById(R.id.refresh_imagebutton);
		preImageButton = (ImageView) findViewById(R.id.pre_imagebutton);
		currentTextView = (TextView) findViewById(R.id.current_textview);
		nextImageButton = (ImageView) findViewById(R.id.next_imagebutton);

		centerMarker = (ImageView) findViewById(R.id.center_marker);

		myLocationImageButton = (ImageView) findViewById(R.id.my_location_imagebutton);
		// The only button wired here. The others do nothing until their setters are given a
		// listener.
		myLocationImageButton.setOnClickListener(view -> mapView.showMyLocationOnMap());

	}

	public BaseMapView getMapView() {
		return mapView;
	}

	public void setRefreshButtonClickListener(OnClickListener listener){
		refreshImageButton.setOnClickListener(listener);
	}

	public void setPreButtonClickListener(OnClickListener listener){
		preImageButton.setOnClickListener(listener);
	}

	public void setNextButtonClickListener(OnClickListener listener){
		nextImageButton.setOnClickListener(listener);
	}

	/**
	 * Shows the pair as now/total; for example, 2 and 5 give 2/5. Neither value is checked.
	 */
	public void setCurrentText(int now, int total){
		currentTextView.setText(now + "/" + total);
	}


	/**
	 * GONE, rather than INVISIBLE, lets the hidden views give up their layout space. The other
	 * hide methods below work the same way.
	 */
	public void hideNavView(){
		navWrapView.setVisibility(GONE);
	}

	public void hideNextPage(){
		navNextPage.setVisibility(GONE);
	}

	public void showNextPage(){
		navNextPage.setVisibility(VISIBLE);
	}

	public void hideRefresh(){
		refreshImageButton.setVisibility(GONE);
	}

	public void showCenterMarker(){
		centerMarker.setVisibility(VISIBLE);
	}

	public void hideCenterMarker(){
		centerMarker.setVisibility(GONE);
	}
}
