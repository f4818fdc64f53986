/*
 * Runs a pull-to-refresh header that swaps images by pull state and labels it with the last
 * refresh time, stored per page. At construction an edition check chooses the ready image and the
 * running animation, and the "config" preferences are opened. onLoadingDrawableSet keeps the idle
 * image from the base class. On pull, the saved time for currentPage is shown. On refresh, the
 * animation starts and the current time is written under that key. On reset, the animation stops.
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

public class RunningLoadingWithHeaderLayout extends LoadingLayout {
	
	private AnimationDrawable animDrawable;
    SharedPreferences sharedPreferences;

	private Drawable readyDrawable;
	private Drawable normalDrawable;
	SimpleDateFormat formatter = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	private String currentPage;
	

	public RunningLoadingWithHeaderLayout(Context context, final PullToRefreshBase.Mode mode,
			final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// This is the starting preferences key, the context's simple class name such as
		// "MainActivity"; pullToRefreshImpl may switch it to a fragment tag.
		currentPage=context.getClass().getSimpleName();
	
	  // Every branch sets both drawables, so releaseToRefreshImpl and refreshingImpl always have
	  // an image to show.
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
		// A non-null fragment tag that differs from the current key becomes the key, separating
		// times per fragment.
		if((curFragmentTag!=null)&&(!currentPage.equals(curFragmentTag))){
			currentPage=curFragmentTag;
		}
		mHeaderImage.setImageDrawable(normalDrawable);
		String refresh_last=sharedPreferences.getString(currentPage, "");
		// The empty-string default means nothing is saved yet; the current time is displayed
		// instead and left unstored.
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
			// Stored at refresh start with the same "MM/dd/yyyy HH:mm:ss" text that is displayed;
			// commit blocks until it is written.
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
		// The null and isRunning check stops the animation only when it is active; the image is
		// then made visible and the progress view hidden.
		if(animDrawable!=null && animDrawable.isRunning()){
			mHeaderImage.clearAnimation();
			animDrawable.stop();
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
	}



}
