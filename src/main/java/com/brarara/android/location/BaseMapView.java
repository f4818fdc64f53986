/*
 * Shared base for map views. It holds a context, a lite flag, a list of overlay entities and the
 * listener callbacks that concrete map classes use when they render or react to taps and camera
 * moves. Subclasses supply the drawing, the underlying view and the GoogleMap through the abstract
 * methods. This class adds helpers that send a coordinate to an installed map app or a browser,
 * check whether a package is installed, and draw any view into a bitmap. Overlays build up across
 * addOverlay calls until cleanOverlay empties the list.
 */
package com.brarara.android.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.brarara.android.location.entity.OverlayEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMapView{
	private boolean isLite = false;
	/**
	 * Overlays gathered for subclasses. Both addOverlay forms append, so duplicates are kept, and
	 * only cleanOverlay empties the list.
	 */
	protected List<OverlayEntity> mOverlayEntities;
	protected Context mContext;
	public BaseMapView(Context context){
		this.mContext = context;
		mOverlayEntities = new ArrayList<OverlayEntity>();
	}

	/**
	 * Does nothing here. The activity calls it before any other map call, so a subclass can
	 * override it for setup.
	 */
	public void init(){}



	public void setIsLite(boolean lite){
		isLite = lite;
	}

	public boolean getIsLite(){
		return isLite;
	}


	public void addOverlay(OverlayEntity overlay){
		mOverlayEntities.add(overlay);
	}


	public void addOverlay(List<OverlayEntity> overlays){
		mOverlayEntities.addAll(overlays);
	}

	public abstract void render();

	public abstract void render(double latitude, double longitude);

	public abstract void showMyLocationOnMap();

	public abstract View getMapView();

	public void cleanOverlay(){
		mOverlayEntities.clear();
	}


	/**
	 * Tries two map apps, identified by package name, in order, then falls back to a generic geo:
	 * intent. For example, latitude 31.2 and longitude 121.5 give geo:31.2,121.5. Any exception,
	 * such as no activity able to handle the intent, is caught and ignored, and then nothing
	 * opens.
	 */
	protected void viewInMapApp(double latitude, double longitude){
		try {
			if(isAppInstalled("com.baidu.BaiduMap")){
				Intent intent = new Intent();
				intent.setData(Uri.parse("baidumap://map/geocoder?location=" + latitude + "," + longitude));
				mContext.startActivity(intent);
			}else if(isAppInstalled("com.autonavi.minimap")){
				//启动高德地图
				Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=amap&lat="
						+ latitude + "&lon=" + longitude + "&dev=1&stype=0"));
				intent.setPackage("com.autonavi.minimap");
				// NEW_TASK lets startActivity run from a context that is not an activity.
				// CLEAR_TOP removes activities that sit above an existing instance of the target
				// in its task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}else {
				Intent mapIntent = new Intent();
				Uri geo =  Uri.parse("geo:" + latitude + "," + longitude);
				mapIntent =  new Intent(Intent.ACTION_VIEW, geo);
				mContext.startActivity(mapIntent);
			}
		}catch (Exception e){

		}

	}

	/**
	 * Opens driving navigation in the package named by googleMapPkg when that package is
	 * installed, then returns. Otherwise it opens a web map page through ACTION_VIEW. Exceptions
	 * from startActivity are not caught in this method.
	 */
	protected void viewInGoogleMapApp(double latitude, double longitude){
		String googleMapPkg = "com.google.android.apps.maps";
		if(isAppInstalled(googleMapPkg)) {
			StringBuffer stringBuffer = new StringBuffer("google.navigation:q=")
					.append(latitude).append(",").append(longitude).append("&mode=d");
			Intent intent    =new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
			intent.setPackage(googleMapPkg);
			mContext.startActivity(intent);
			return;
		}
		StringBuffer stringBuffer = new StringBuffer("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=").append(latitude).append(",").append(longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
		mContext.startActivity(intent);
	}

	/**
	 * getPackageInfo with flags 0 throws NameNotFoundException when the package is absent, and
	 * this method turns that into false.
	 */
	protected boolean isAppInstalled(String packageName) {
		PackageInfo packageInfo;
		try {
			packageInfo =
					mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Measures with UNSPECIFIED specs so the view takes the size it asks for. It then lays the
	 * view out at the origin with that size, builds its drawing cache and creates a bitmap from
	 * that cache.
	 */
	public Bitmap getViewBitmap(View view){
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0,0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	public abstract void setZoomPadding(int left, int top, int right, int bottom);

	/**
	 * This and the other listener fields stay null until their setters run.
	 */
	protected WindowInfoClickListener mInfoClickListener;

	public void setWindowInfoClickListener(WindowInfoClickListener clickListener){
		mInfoClickListener = clickListener;
	}

	protected GoogleStatusChangeListener googleStatusChangeListener;

	protected GoogleMarkerClickListener googleMarkerClickListener;

	public void setGoogleMarkerClickListener(GoogleMarkerClickListener googleMarkerClickListener){
		this.googleMarkerClickListener = googleMarkerClickListener;
	}

	public void setOnGoogleMapStatusChangeListener(GoogleStatusChangeListener googleStatusChangeListener){
		this.googleStatusChangeListener = googleStatusChangeListener;
	}

	public interface GoogleMarkerClickListener {
		void onGoogleMarkerClick(JsonObject object);
	}

	public interface GoogleStatusChangeListener {
		void onMapStatusChangeStart();

		void onMapStatusChangeFinish();
	}

	public interface WindowInfoClickListener{
		void clickListener(JsonObject jsonObject);
	}

	/**
	 * Exposes the underlying GoogleMap so callers can read state such as the camera position, as
	 * the activity does when the map stops moving.
	 */
	public abstract GoogleMap getGoogleMap();
}
