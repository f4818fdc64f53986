/*
 * Abstract fragment base that records the host activity and resolves a display tag for the page.
 * It also wraps subclass setup so that exceptions thrown while the activity is created show a
 * toast and are reported instead of crashing. Subclasses put their setup in
 * onActivityCreatedHandledException, which onActivityCreated calls before the superclass method.
 */
package com.brarara.wcs.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brarara.common.resource.ResourceReader;
import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.LabaFragment;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseFragment extends LabaFragment {
	

	protected String TAG = getClass().getSimpleName();
	protected Activity activity;
	
	protected BaseWebViewActivity mBaseActivity;
	private String pageTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		
		// The host must be a BaseWebViewActivity, otherwise this cast throws a ClassCastException
		// in onCreate.
		mBaseActivity=(BaseWebViewActivity) getActivity();
		String name = getClass().getSimpleName();
		// pageTag is looked up as a string resource named exactly like the class. An id of 0 means
		// no such resource exists, so the plain class name is used instead.
		int id = ResourceUtil.getStringId(activity, name);
		if (id == 0) {
			pageTag = name;
		} else {
			pageTag = ResourceReader.readString(activity, id);
		}
	}

	/**
	 * 注意，委托类重写onActivityCreatedHandledException，不要重写onActivityCreated
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Any Exception from the subclass hook is caught here, so super.onActivityCreated still
		// runs after the toast and the report.
		try {
			onActivityCreatedHandledException(savedInstanceState);
		} catch (Exception e) {
			Toast.makeText(activity, getContext().getResources().getString(R.string.error_normal),
					Toast.LENGTH_SHORT).show();
			ReportErrorUtil.reportError(activity, e);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 委托类重写该方法，不要重写onActivityCreated
	 * @param savedInstanceState
	 */
	protected abstract void onActivityCreatedHandledException(
			Bundle savedInstanceState);

	@Override
	public void onPause() {
		super.onPause();
		SystemService.getInstance().isChinaEdition();
	}

	@Override
	public void onResume() {
		super.onResume();
		SystemService.getInstance().isChinaEdition();
	}

	/**
	 * 获取页面名称，默认以类名为页面名，如果页面名带有Fragment，将被剔除
	 * @return
	 */
	private String getPageName() {
		// 默认以类名为页面名，如果页面名带有Fragment，将被剔除
		return StringUtils.uncapitalize(getClass().getSimpleName()
				.replace("Fragment", ""));
	}
}
