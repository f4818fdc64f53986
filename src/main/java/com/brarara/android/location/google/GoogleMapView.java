/*
 * Wraps a Google Maps MapView so that it can act as a BaseMapView. init starts the MapView and
 * requests the map asynchronously. onMapReady then stores the GoogleMap and installs the marker
 * and camera listeners; until that happens, the drawing methods either return or repost
 * themselves. The two render methods clear the map, draw one marker per entry in the inherited
 * mOverlayEntities list and then move the camera. markersMap remembers which entity each Marker
 * came from, so a marker tap can hand that entity's extra data to the inherited click listener.
 */
package com.brarara.android.location.google;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.library.R;

import java.util.HashMap;
import java.util.Map;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

/**
 * 谷歌地图包装类
 */
public class GoogleMapView extends BaseMapView implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs. checkReady tests exactly this field, so it is the only readiness
     * signal in the class.
     */
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private Context mContext;
    /**
     * Links each drawn Marker back to its entity for the marker click listener. Both render
     * methods add entries; only cleanOverlay removes them.
     */
    private Map<Marker, OverlayEntity> markersMap;
    /**
     * Compared only against "km", which picks different marker layouts and drawables and adds the
     * USD label. Any other value, null included, takes the default branch.
     */
    private String edition;
    /**
     * textViewMarker, textViewReward and popMarker are scratch holders that are overwritten for
     * each marker that has tasks. After a render they point at the views of the last such marker.
     */
    private TextView textViewMarker;
    private TextView textViewReward;
    View  popMarker;

    /**
     * Only creates the MapView. No GoogleMap exists until init is called and onMapReady follows.
     */
    public GoogleMapView(Context context, String edition) {
        super(context);
        this.mContext = context;
        this.edition = edition;
        this.mMapView = new MapView(context);
        markersMap = new HashMap<Marker, OverlayEntity>();
    }


    /**
     * Builds a complete custom info window for a marker. Because getInfoWindow returns a view,
     * Google Maps uses it for the whole window and does not consult getInfoContents.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View view;
        private Context context;

        public CustomInfoWindowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.balloon_overlay, null);

            // 设置内容
            render(marker, view);

            return view;
        }

        private void render(Marker marker, View view) {
            TextView tvTitle = (TextView) view.findViewById(R.id.balloon_item_title);
            TextView tvSnippet = (TextView) view.findViewById(R.id.balloon_item_snippet);
            LinearLayout layout_taskInfo = (LinearLayout) view.findViewById(R.id.layout_taskInfo);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_navigation);
            tvTitle.setText(marker.getTitle());
            tvSnippet.setText(marker.getSnippet());
            imageView.setImageResource(R.drawable.ic_map_overlay_indicator_ms);

            imageView.setOnClickListener(v -> Toast.makeText(mContext, "您尚未安装Google地图，请安装后再导航", Toast.LENGTH_SHORT).show());
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }


    /**
     * Drives the MapView lifecycle in order: onCreate with no saved state, then onResume, then
     * getMapAsync, which later calls onMapReady on this object.
     */
    @Override
    public void init() {
        // 地图初始化
        mMapView.onCreate(null);
        mMapView.onResume();
        mMapView.getMapAsync(this);
    }

    @Override
    public void setZoomPadding(int top,int left,int right,int bottom){

    }

    @Override
    public GoogleMap getGoogleMap() {
        return this.mGoogleMap;
    }

    @Override
    public View getMapView() {
        return this.mMapView;
    }

    @Override
    public void showMyLocationOnMap() {

        // Gives up at once if the map is not ready, unlike the render methods, which retry.
        if (!checkReady()) {return;}

        ReactiveLocationProvider reactiveLocationProvider = new ReactiveLocationProvider(mContext);

        // 没有定位权限时直接返回
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses only the last known location, not a fresh fix. A null result, meaning nothing is
        // cached, leaves the camera where it is.
        reactiveLocationProvider.getLastKnownLocation().subscribe(location -> {
            if (location == null) {
                return;
            }
            // Jumps to the location at zoom 15, then animates out to zoom 14 over 2000 ms. The
            // jump makes the animation start already centred on the user.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
        });
    }


    @Override
    public void cleanOverlay() {
        // Also empties markersMap, so that taps cannot resolve to entities from the previous
        // overlay set.
        super.cleanOverlay();
        markersMap.clear();
    }

    /**
     * Draws the entities without a user position. If the map is not ready, it reposts itself after
     * 1000 ms on a Handler bound to the calling thread's Looper and repeats until onMapReady has
     * run. The caller's thread must therefore have a Looper.
     */
    @Override
    public void render() {

        if (!checkReady()) {
            new Handler().postDelayed(() -> {
                render();
            }, 1000);
            return;
        }

        // Removes every marker from the map, so each call redraws the whole set.
        mGoogleMap.clear();

        // With exactly one entity, the marker always uses the standard drawable, whatever the
        // edition or extra data. The camera then jumps to it at zoom 14 instead of fitting bounds.
        if (mOverlayEntities.size() == 1) { //一个overlay时，直接显示info窗
            OverlayEntity entity = mOverlayEntities.get(0);
            LatLng position = new LatLng(entity.getLatitude(), entity.getLongitude());
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(position);
            markerOption.title(entity.getTitle());
            markerOption.snippet(entity.getSnippet());
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_ms));

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,14)); //定位到覆盖物

            Marker marker = mGoogleMap.addMarker(markerOption);
            if (entity.showInfoWindow()) {
                marker.showInfoWindow();
            }
            markersMap.put(marker, entity);
        } else {
            // With zero or several entities, every position goes into the bounds builder. With
            // zero, the loop does nothing and the later size check skips the camera move.
            LatLngBounds.Builder b = new LatLngBounds.Builder();

            for (OverlayEntity entity : mOverlayEntities) {
                LatLng position = new LatLng(entity.getLatitude(), entity.getLongitude());

                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(position);
                markerOption.title(entity.getTitle());
                markerOption.snippet(entity.getSnippet());
                // A non-empty "tasks" array gets a bitmap icon made from an inflated layout that
                // shows maxReward; otherwise a fixed drawable is used. The layout variant depends
                // on whether extraData has a "maxReward" entry and on edition.
                JsonArray  tasks = JsonUtil.jsonElementToArray(entity.getExtraData().get("tasks"));
                String maxReward = JsonUtil.jsonElementToString(entity.getExtraData().get("maxReward"));
                if (tasks.size()>0) {
                    if (entity.getExtraData().get("maxReward")==null){
                        if ("km".equals(edition)){
                            popMarker = View.inflate( mContext, R.layout.marker_google_smart,null);
                        }else {
                            popMarker = View.inflate( mContext, R.layout.marker_google,null);
                        }
                        textViewMarker = popMarker.findViewById(R.id.textView_marker);
                        textViewReward = popMarker.findViewById(R.id.textView_reward);
                    }else {
                        if ("km".equals(edition)){
                            popMarker = View.inflate( mContext, R.layout.marker_google_smart_new,null);
                        }else {
                            popMarker = View.inflate( mContext, R.layout.marker_google_new,null);
                        }
                        textViewMarker = popMarker.findViewById(R.id.textView_marker);
                        textViewReward = popMarker.findViewById(R.id.textView_reward);
                    }
                    textViewMarker.setText("" + maxReward);
                    if ("km".equals(edition)){
                        textViewReward.setText("USD");
                    }
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(popMarker)));
                }
                else {
                    if ("km".equals(edition)){
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_smart));
                    }else {
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_ms));
                    }
                }

                Marker marker = mGoogleMap.addMarker(markerOption);
                // Google Maps shows only one info window at a time, so if several entities ask for
                // it, the last marker added keeps its window open.
                if (entity.showInfoWindow()) {
                    marker.showInfoWindow();
                }
                markersMap.put(marker, entity);
                b.include(position);
            }

            // LatLngBounds.Builder.build throws when no point has been included, so an empty list
            // must not reach it.
            if (mOverlayEntities != null && mOverlayEntities.size() > 0) {

                LatLngBounds bounds = b.build();
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                int height = mContext.getResources().getDisplayMetrics().heightPixels;
                // Padding is 12% of screen width; a 1080 px wide screen gives 129 px. The screen's
                // pixel size is passed as the map size, so the fit is computed as if the map fills
                // the screen.
                int padding = (int) (width * 0.12);
                CameraUpdate m = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                mGoogleMap.animateCamera(m);
            }
        }
    }

    /**
     * Draws the entities around a user position and keeps that position centred. When the map is
     * not ready, it retries every 1000 ms, as render() does.
     */
    @Override
    public void render(double latitude, double longitude) {

        if (!checkReady()) {
            new Handler().postDelayed(() -> {
                render(latitude, longitude);
            }, 1000);
            return;
        }

        // The map is cleared even when there are no entities; in that case the method ends with an
        // empty map and the camera unchanged.
        mGoogleMap.clear();
        if (mOverlayEntities != null && mOverlayEntities.size() > 0) {
            //1.把用户放到定位点，但是其中的一定要包括与此定位点对称的任务点.
            LatLngBounds.Builder b = new LatLngBounds.Builder();

            for (OverlayEntity entity : mOverlayEntities) {
                LatLng position = new LatLng(entity.getLatitude(), entity.getLongitude());

                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(position);
                markerOption.title(entity.getTitle());
                markerOption.snippet(entity.getSnippet());
                JsonArray  tasks = JsonUtil.jsonElementToArray(entity.getExtraData().get("tasks"));
                String maxReward = JsonUtil.jsonElementToString(entity.getExtraData().get("maxReward"));
                if (tasks.size()>0) {
                    if (entity.getExtraData().get("maxReward")==null){
                        if ("km".equals(edition)){
                            popMarker = View.inflate( mContext, R.layout.marker_google_smart,null);
                        }else {
                            popMarker = View.inflate( mContext, R.layout.marker_google,null);
                        }
                        textViewMarker = popMarker.findViewById(R.id.textView_marker);
                        textViewReward = popMarker.findViewById(R.id.textView_reward);
                    }else {
                        if ("km".equals(edition)){
                            popMarker = View.inflate( mContext, R.layout.marker_google_smart_new,null);
                        }else {
                            popMarker = View.inflate( mContext, R.layout.marker_google_new,null);
                        }
                        textViewMarker = popMarker.findViewById(R.id.textView_marker);
                        textViewReward = popMarker.findViewById(R.id.textView_reward);
                    }
                    textViewMarker.setText("" + maxReward);
                    if ("km".equals(edition)){
                        textViewReward.setText("USD");
                    }
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(popMarker)));
                }
                else {
                    if ("km".equals(edition)){
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_smart));
                    }else {
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_ms));
                    }
                }

                Marker marker = mGoogleMap.addMarker(markerOption);
                if (entity.showInfoWindow()) {
                    marker.showInfoWindow();
                }
                markersMap.put(marker, entity);
                b.include(position);
                // Adds the entity's mirror point through the user: (2·lat − pLat, 2·lng − pLng).
                // Example: user (30.00, 120.00) and entity (30.01, 120.02) give (29.99, 119.98).
                // The bounds become symmetric about the user, so a view centred on the user at the
                // fitted zoom still contains every entity.
                b.include(new LatLng(latitude + latitude - position.latitude, longitude + longitude - position.longitude));
            }

            //将location与覆盖物同时放到矩形区域内
            b.include(new LatLng(latitude, longitude));
            LatLng leftDownPoint = new LatLng(latitude, longitude);

            LatLngBounds bounds = b.build();
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            // Padding is 20% of screen width, for example 216 px on a 1080 px screen, which is
            // wider than render()'s 12%.
            int padding = (int) (width * 0.2);
            CameraUpdate m = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mGoogleMap.moveCamera(m);
            // This second move keeps the zoom chosen by the bounds fit and only recentres exactly
            // on the user. Both moves use moveCamera, so nothing animates.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(leftDownPoint));
        }
    }


    /**
     * Runs once the map request from init completes. The listeners read the inherited listener
     * fields when each event fires, so those fields can be set or replaced after this method has
     * run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the permission check, so checkReady passes even without permission; in
        // that case only the my-location layer stays off.
        this.mGoogleMap = googleMap;
        //隐藏定位按钮
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Either fine or coarse permission is enough. setMyLocationEnabled throws
        // SecurityException without one of them, so it is called only when one is granted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mGoogleMap.setMyLocationEnabled(true);
        }
            this.mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                }

            });

            this.mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the tap, so Google Maps skips its default centring
                    // and info window. Returning false when no listener is set keeps that default
                    // behaviour.
                    OverlayEntity overlayEntity = markersMap.get(marker);
                    if (googleMarkerClickListener != null && marker != null) {
                        googleMarkerClickListener.onGoogleMarkerClick(overlayEntity.getExtraData());
                        return true;
                    }

                    return false;
                }
            });

            //地图移动过程监听
            this.mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    // The move reason i is ignored, so every camera move start is forwarded,
                    // whether it comes from a gesture or from code such as render's camera moves.
                    if (googleStatusChangeListener != null) {
                        googleStatusChangeListener.onMapStatusChangeStart();
                    }
                }
            });

            //地图移动完成监听
            this.mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (googleStatusChangeListener != null) {
                        googleStatusChangeListener.onMapStatusChangeFinish();
                    }
                }
            });

    }

    /**
     * False until onMapReady has stored the map. The render methods retry while it is false, and
     * showMyLocationOnMap returns.
     */
    private boolean checkReady() {

        return this.mGoogleMap != null;
    }
}
