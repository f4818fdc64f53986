/*
 * A FrameLayout that inflates a navigation overlay and places a map view beneath it. Outside the
 * China edition the map is a GoogleMapView created with the code "km" for the Cambodia edition or
 * "ms" otherwise. Tapping a marker's info window reads the marker's id and title from its JSON and
 * opens TaskActivity. The refresh, previous and next buttons get their listeners from the caller
 * through the setters, and this class keeps no page state; the other methods only set text or
 * visibility on the overlay views.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.google.GoogleMapView;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class WcsMapView extends FrameLayout {
    /**
     * Set in the constructor according to the edition and returned by getMapView.
     */
    BaseMapView mapView;

    View navWrapView;
    View navNextPage;
    ImageView centerMarker;
    ImageView myLocationImageButton;
    ImageView refreshImageButton;
    ImageView preImageButton;
    TextView currentTextView;
    ImageView nextImageButton;

    public WcsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // With attachToRoot set to true, the overlay's children are added directly to this
        // FrameLayout, which lets the findViewById calls below run on this view.
        LayoutInflater.from(context).inflate(R.layout.wcs_mapview, this, true);

        if(!SystemService.getInstance().isChinaEdition()){
            if(SystemService.getInstance().isCambodiaEdition())
                mapView = new GoogleMapView(context, "km");
            else
                mapView = new GoogleMapView(context, "ms");
        }
        // Index 0 puts the map behind the overlay children added by the inflate call, and
        // MATCH_PARENT makes it fill the frame.
        this.addView(mapView.getMapView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        navWrapView = this.findViewById(R.id.nav_wrap_view);
        navNextPage = this.findViewById(R.id.nav_next_page);
        centerMarker = (ImageView) this.findViewById(R.id.center_marker);
        myLocationImageButton = (ImageView) this.findViewById(R.id.my_location_imagebutton);
        refreshImageButton = (ImageView) this.findViewById(R.id.refresh_imagebutton);
        preImageButton = (ImageView) this.findViewById(R.id.pre_imagebutton);
        currentTextView = (TextView) this.findViewById(R.id.current_textview);
        nextImageButton = (ImageView) this.findViewById(R.id.next_imagebutton);


        // The my-location button hands its click straight to the map implementation.
        myLocationImageButton.setOnClickListener(v -> mapView.showMyLocationOnMap());


        mapView.setWindowInfoClickListener(new BaseMapView.WindowInfoClickListener() {
            @Override
            public void clickListener(JsonObject markerModel) {
                // A taskId of 0 counts as no task, so tapping that marker's info window does
                // nothing.
                long taskId = JsonUtil.jsonElementToLong(markerModel.get("id"));
                if (taskId != 0) {
                    String title = JsonUtil.jsonElementToString(markerModel.get("title"));
                    Params targetParam = new Params();
                    // TaskActivity receives the keys "id" and "taskTitle".
                    targetParam.put("id", taskId);
                    targetParam.put("taskTitle", title);
                    ActivityUtility.switchTo(WcsMapView.this.getContext(), TaskActivity.class, targetParam);
                }
            }
        });


    }


    public BaseMapView getMapView() {
        return mapView;
    }

    /**
     * 刷新按钮点击事件
     *
     * @param listener
     */
    public void setRefreshButtonClickListener(OnClickListener listener) {
        // This view attaches no listener of its own to the refresh, previous or next buttons; each
        // setter replaces whatever listener was set before.
        refreshImageButton.setOnClickListener(listener);
    }

    /**
     * 前一页事件
     *
     * @param listener
     */
    public void setPreButtonClickListener(OnClickListener listener) {
        preImageButton.setOnClickListener(listener);
    }

    /**
     * 后一页事件
     *
     * @param listener
     */
    public void setNextButtonClickListener(OnClickListener listener) {
        nextImageButton.setOnClickListener(listener);
    }

    public void setCurrentText(int page, int maxpage) {
        // Shows a page counter, for example page 2 and maxpage 5 display "2/5".
        currentTextView.setText(page + "/" + maxpage);
    }

    /**
     * 隐藏工具条
     */
    public void hideNavView() {
        // GONE takes the whole toolbar out of the layout instead of leaving empty space as
        // INVISIBLE would.
        navWrapView.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部切换
     */
    public void hideNextPage() {
        navNextPage.setVisibility(View.GONE);
    }

    /**
     * Undoes hideNextPage; the toolbar and the refresh button have no matching show method in this
     * class.
     */
    public void showNextPage() {
        navNextPage.setVisibility(View.VISIBLE);
    }

    public void hideRefresh() {
        refreshImageButton.setVisibility(View.GONE);
    }

    /**
     * 显示中心位置
     */
    public void showCenterMarker() {
        // The centre marker is an overlay image and does not depend on the map's state.
        centerMarker.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏中心位置
     */
    public void hideCenterMarker() {
        centerMarker.setVisibility(View.GONE);
    }

}
