/*
 * Drives a pull-to-refresh header that changes its image with the pull state and shows a per-page
 * "last refreshed" time. The constructor picks a still "ready" image and a frame animation by
 * edition, and opens the "config" preferences. The base class hands over the idle image through
 * onLoadingDrawableSet. pullToRefreshImpl then shows the saved time for currentPage.
 * refreshingImpl starts the animation and stores the current time under that key. resetImpl stops
 * the animation again.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;
import com.brarara.service.service.SystemService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RunningLoadingLayout extends LoadingLayout {
	
	private AnimationDrawable animDrawable;
    SharedPreferences sharedPreferences;

	private Drawable readyDrawable;
	private Drawable normalDrawable;
	SimpleDateFormat formatter = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	private String currentPage;
	

	public RunningLoadingLayout(Context context, final PullToRefreshBase.Mode mode,
			final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// This is the preferences key for the saved time; it starts as the context's simple class
		// name, e.g. "MainActivity", until a fragment tag replaces it.
		currentPage=context.getClass().getSimpleName();
	
	  // Each edition branch loads a matching pair: the image shown once the pull passes the
	  // threshold, and the animation run while refreshing.
	  if (SystemService.getInstance().isChinaEdition()){
			readyDrawable = context.getResources().getDrawable(R.drawable.running5);
			animDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.running);

	  }else if(SystemService.getInstance().isCambodiaEdition()) {
			readyDrawable = context.getResources().getDrawable(R.drawable.running1_km);
			animDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.running_km);
	  }else {
			readyDrawable = context.getResources().getDrawable(R.drawable.running1_en);
			animDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.running_en);
	  }

		
		sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);


	}

	@Override
	protected int getDefaultDrawableResId() {
		if (SystemService.getInstance().isChinaEdition()){
		  return R.drawable.running_default;

	  }else if(SystemService.getInstance().isCambodiaEdition()){
			return R.drawable.running1_km;

	  }else {
			return R.drawable.running1_en;

	  }

	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		normalDrawable = imageDrawable;
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
		// Rekeys to the fragment tag when one is set, so each fragment keeps its own time.
		if((curFragmentTag!=null)&&(!currentPage.equals(curFragmentTag))){
			currentPage=curFragmentTag;
		}
		mHeaderImage.setImageDrawable(normalDrawable);
		String refresh_last=sharedPreferences.getString(currentPage, "");
		// No time is stored for this key yet, so the current time is shown but not saved.
		if("".equals(refresh_last)){
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间		     
		     refresh_last = formatter.format(curDate); 
		}
		setLastUpdatedLabel(getResources().getString(R.string.refresh_last)+refresh_last);
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.setImageDrawable(animDrawable);
		animDrawable.start();
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	     String str = formatter.format(curDate); 
	     setLastUpdatedLabel(getResources().getString(R.string.refresh_last)+str);
			// The time is saved at refresh start under currentPage, and commit writes it
			// synchronously before returning.
			SharedPreferences.Editor editor = sharedPreferences.edit();

	     editor.putString(currentPage, str);
	     editor.commit();//提交修改	 
		setSubHeaderTextVisible(View.VISIBLE);
	}

	@Override
	protected void releaseToRefreshImpl() {
		mHeaderImage.setImageDrawable(readyDrawable);
	}

	@Override
	protected void resetImpl() {
		// The animation is stopped only if it is running; after that the progress view is hidden
		// and the image is shown again.
		if(animDrawable!=null && animDrawable.isRunning()){
			mHeaderImage.clearAnimation();
			animDrawable.stop();
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
	}



}
