/*
 * Shows a map that marks one place, drawn straight onto the hosting activity's window instead of
 * inside a fragment container. Callers set the name, address and coordinates, then call show(),
 * which adds the fragment to the back stack. Once the activity is created, the map is initialised
 * and a single marker with an info window is added from those fields. A touch on the window,
 * dismiss(), or a back-stack pop tears the view down. Teardown slides the view down and fades it
 * out, then removes it from the window. mDismissed guards against double show and double dismiss.
 */
package com.brarara.wcs.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.ui.widget.WcsMapView;

public class ShowMapFragment extends BaseFragment {
	private static final int TRANSLATE_DURATION = 200;

	private static final int ALPHA_DURATION = 300;

	/**
	 * True while the map is not on screen, so show() is ignored while showing and dismiss() is
	 * ignored while hidden.
	 */
	private boolean mDismissed = true;

	private ViewGroup mGroup;
	private View mView;

	private String address;
	private String locationName;
	/**
	 * Both coordinates start at -1 and stay there unless the setters run before the map is drawn.
	 */
	private float longitude=-1f;
	private float latitude=-1f;

	WcsMapView wcsBaiduMapView;
	BaseMapView mapView;

	public ShowMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is attached to the decor view and not to the fragment's container, so it
		// covers the whole window.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mView = getLayoutInflater().inflate(R.layout.activity_detail_map, null);
		mGroup.addView(mView);
		wcsBaiduMapView = (WcsMapView) mView.findViewById(R.id.wcs_baidumap_view);
		// The listener sits on the decor view and consumes each touch it receives. Any such touch
		// closes the map.
		mGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		// The returned view is not the map. The visible map lives in mView on the decor view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Reads locationName, address, latitude and longitude at this point, so the setters must be
	 * called before show(). The same title and address are also copied into the overlay's extra
	 * JSON as "title" and "subject".
	 */
	@Override protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
		mapView=wcsBaiduMapView.getMapView();
		mapView.init();
		mapView.showMyLocationOnMap();
		OverlayEntity overlayEntity = new OverlayEntity();
		overlayEntity.setTitle(locationName);
		overlayEntity.setSnippet(address);
		overlayEntity.setLatitude(latitude);
		overlayEntity.setLongitude(longitude);
		overlayEntity.setShowInfoWindow(true);
		JsonObject entityExtraData=new JsonObject();
		entityExtraData.addProperty("title",locationName);
		entityExtraData.addProperty("subject",address);
		overlayEntity.setExtraData(entityExtraData);
		mapView.addOverlay(overlayEntity);
		mapView.render();
	}

	public void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		// The flag is set before the commit. A second show() before the transaction runs is
		// therefore already blocked.
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.addToBackStack(null);
		ft.commit();

	}

	public boolean isDismiss() {
		return mDismissed;
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// Popping undoes the back-stack entry that show() added. The explicit remove then detaches
		// the fragment itself.
		getFragmentManager().popBackStack();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public void onDestroyView() {
		// Also reached through a back press, which bypasses dismiss(). Setting the flag here lets
		// a later show() work again.
		mDismissed = true;
		mGroup.setOnTouchListener(null);
		// The animations run independently: a 200 ms slide and a 300 ms fade. Fill-after keeps the
		// view invisible and moved down until it is removed.
		AnimationSet outSet = new AnimationSet(false);
		outSet.addAnimation(createTranslationOutAnimation());
		outSet.addAnimation(createAlphaOutAnimation());
		outSet.setFillAfter(true);
		mView.startAnimation(outSet);
		// Removal waits ALPHA_DURATION (300 ms), the longer of the two animations, so the fade
		// finishes before the view leaves the window.
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGroup.removeView(mView);
			}
		}, ALPHA_DURATION);
		super.onDestroyView();
	}

	private Animation createAlphaInAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(ALPHA_DURATION);
		return alphaAnimation;
	}

	private Animation createTranslationInAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(TRANSLATE_DURATION);
		return translateAnimation;
	}

	/**
	 * RELATIVE_TO_SELF with a y value from 0 to 1 moves the view down by its own full height.
	 */
	private Animation createTranslationOutAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		translateAnimation.setDuration(TRANSLATE_DURATION);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	private Animation createAlphaOutAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(ALPHA_DURATION);
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	public String getAddress() {
		return address;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
