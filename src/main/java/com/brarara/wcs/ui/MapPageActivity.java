/*
 * Shows one location, passed in through intent extras, as a single marker on a map, and opens a
 * popup with its details when the marker is tapped. The activity reads the name, address and
 * coordinates, then sets up the embedded map widget. It builds an overlay whose extra data repeats
 * the same fields under a "tasks" array, renders it, and registers a click listener that hands
 * that array to the popup.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;

public class MapPageActivity extends BaseWebViewActivity{
    BaseMapView mapView;
    WcsMapView wcsBaiduMapView;
    private View parentView;
    String locationName;
    String address;
    float latitude;
    float longitude;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The inflated root is kept in a field because the marker popup later anchors itself to
        // it.
        parentView = getLayoutInflater().inflate(R.layout.activity_map_page, null);
        setContentView(parentView);

        locationName = getIntent().getStringExtra("locationName");
        address = getIntent().getStringExtra("locationAddress");
        // If a coordinate extra is missing it defaults to 0.0, so the marker is placed at latitude
        // 0, longitude 0 and no error is raised.
        latitude = getIntent().getFloatExtra("latitude",0.0f);
        longitude = getIntent().getFloatExtra("longitude",0.0f);

        wcsBaiduMapView = (WcsMapView) findViewById(R.id.wcs_baidumap_view_detail);
        wcsBaiduMapView.hideNextPage();
        wcsBaiduMapView.hideRefresh();
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.setZoomPadding(0,0,0,0);

        //addMarkInf
        OverlayEntity overlayEntity = new OverlayEntity();
        overlayEntity.setTitle(locationName);
        overlayEntity.setSnippet(address);
        overlayEntity.setLatitude(latitude);
        overlayEntity.setLongitude(longitude);

        // The extra data holds a one-element "tasks" array, which the click listener reads back by
        // the same key.
        JsonObject extraData = new JsonObject();//overlay extra data
        JsonArray tasks = new JsonArray();
        JsonObject elem = new JsonObject();
        elem.addProperty("title", locationName);
        elem.addProperty("subject", address);
        elem.addProperty("latitude", latitude);
        elem.addProperty("longitude", longitude);
        tasks.add(elem);
        extraData.add("tasks",tasks);

        overlayEntity.setExtraData(extraData);
        mapView.addOverlay(overlayEntity);
        mapView.render();

        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject markerExtraData) {
                // A marker without extra data opens no popup.
                if (markerExtraData == null)
                    return;

                MapPopWindow mapPopWindow = new MapPopWindow(MapPageActivity.this, JsonUtil.jsonElementToArray(markerExtraData.get("tasks")));
                // Bottom gravity with zero offsets places the popup along the bottom edge of the
                // activity's root view.
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
