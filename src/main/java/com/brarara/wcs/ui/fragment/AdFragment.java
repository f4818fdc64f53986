/*
 * Shows a full-screen ad as an overlay on the host activity's window. The ad HTML comes from a
 * cached local file and is loaded into a WebView. When the page finishes loading, a countdown
 * starts on the skip button, ticking once per second. The ad ends on a skip tap, a touch release
 * on the ad, or the countdown reaching the ad's duration. Each of these ends the countdown and
 * calls dismiss; only skip and timeout also notify the CompleteListener. onDestroyView animates
 * the overlay out and then detaches it from the window.
 */
package com.brarara.wcs.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.core.LabaFragment;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.AdService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.AdWebActivity;
import com.brarara.wcs.ui.BaseSplashActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AdFragment extends LabaFragment
{
	private Activity mActivity;
	private View mView;
	private TextView skipButton;
	private WebView webView;
	private int adDuration;
	private ViewGroup mGroup;
	private boolean mCancelled = false;
	private final String TAG = "adFragment";
	private String skipBtText;
	private Disposable intervalSubscription;

	private static final int ALPHA_DURATION = 300;
	private static final int TRANSLATE_DURATION = 200;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mActivity = getActivity();
		mGroup = (ViewGroup) mActivity.getWindow().getDecorView();

		// Inflated with no parent because the view is attached by hand to the decor view below,
		// not returned as the fragment's own view.
		mView = getLayoutInflater().inflate(R.layout.ad_layout, null);
		webView = (WebView) mView.findViewById(R.id.web_view);
		skipButton = (TextView) mView.findViewById(R.id.skip_button);
		skipBtText = getResources().getString(R.string.skip);

		settingWebView();

		// Attaching to the decor view makes the ad sit over the activity's content rather than
		// inside the fragment's container.
		mGroup.addView(mView);

		JsonObject adJsonObject = AdService.getInstance().getAdInfo();
		if (adJsonObject != null)
		{
			Log.wtf("getScreenAd :adJsonObject", adJsonObject.toString());

			String filePath = JsonUtil.jsonElementToString(adJsonObject.get("filePath"));
			// Counted in whole seconds: onPageFinished compares it against the one-second tick
			// count.
			adDuration = JsonUtil.jsonElementToInteger(adJsonObject.get("duration"));
			File sdFile = new File(filePath);
			// Nothing is loaded when the file is missing, so onPageFinished is never reached from
			// here and the countdown is not started.
			if (sdFile.exists())
			{
				webView.loadUrl("file://" + filePath);
			}
			else
			{
				// The cached ad file is gone, so drop the stored ad info
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				sp.edit().remove(WcsConstants.AD_JSON).commit();
			}
		}

		// The fragment's own view comes from the superclass; the ad view lives in the decor view
		// and is removed in onDestroyView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void settingWebView()
	{
		// Skip path: stop the countdown first so a pending tick cannot call the listener or
		// dismiss a second time.
		skipButton.setOnClickListener(v -> {
		    if (null != intervalSubscription)
            {
                intervalSubscription.dispose();
            }
			if(null != completeListener)
			{
				completeListener.call();
			}

			dismiss(getActivity());
		});

		// Returns false, so the WebView still receives every touch event; only the release
		// triggers navigation and dismissal.
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP)// 触摸抬起
				{
					// Ad info is read again at tap time, not reused from onCreateView.
					JsonObject adJsonObject = AdService.getInstance().getAdInfo();
					if (adJsonObject != null)
					{
						String url = JsonUtil.jsonElementToString(adJsonObject.get("clickLink"));
						if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url))
						{
							Intent intent = new Intent();
							intent.setData(Uri.parse(url));
							ActivityUtility.switchTo(getActivity(), intent);

						}
						else
						{
							int isExternal = JsonUtil.jsonElementToInteger(adJsonObject.get("externalLinkFlag"));
							// A flag of 1 hands the link to whatever app handles ACTION_VIEW; any
							// other value opens it in AdWebActivity.
							if (isExternal == 1)
							{
								Intent intentExternal = new Intent();
								intentExternal.setAction(Intent.ACTION_VIEW);
								intentExternal.setData(Uri.parse(url));
								startActivity(intentExternal);
							}
							else
							{
								String adId = JsonUtil.jsonElementToString(adJsonObject.get("id"));
								Intent intent = new Intent(getActivity(), AdWebActivity.class);
								Params params = new Params();
								params.put("url", url);
								params.put("adId", adId);
								// Extra action 1 is passed only when the ad is shown over
								// BaseSplashActivity.
								if(getActivity() instanceof BaseSplashActivity)
								{
									params.put("action", 1);
								}
								ActivityUtility.switchTo(getActivity(), intent, params);
							}
						}

					}
					if (null != intervalSubscription)
                    {
                        intervalSubscription.dispose();
                    }

					// Dismisses even when no ad info was found; unlike skip and timeout, the
					// CompleteListener is not called here.
					dismiss(getActivity());
				}
				return false;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// In-app links are routed through ActivityUtility, and returning true stops the
				// WebView from loading them itself.
				if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url))
				{
					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
					ActivityUtility.switchTo(view.getContext(), intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView arg0, String arg1)
			{
				super.onPageFinished(arg0, arg1);
				webView.setVisibility(View.VISIBLE);
				skipButton.setVisibility(View.VISIBLE);
				if (getActivity() != null)
				{
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				// interval emits 0, 1, 2, … starting immediately. With adDuration 3, the button
				// shows "3", "2", "1", "0" on ticks 0 to 3, and tick 3 ends the ad. With
				// adDuration 0, it ends on the first tick.
				intervalSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(aLong -> {
							if (adDuration - aLong >= 0)
							{
								skipButton.setText((adDuration - aLong) + " " + skipBtText);
							}
                            if (aLong == adDuration)
                            {
                                if (null != intervalSubscription)
                                {
                                    intervalSubscription.dispose();
                                }
                                if (null != completeListener)
                                {
                                    completeListener.call();
                                }
                                dismiss(getActivity());
                            }
						}, throwable -> {

						} );
			}
		});

	}

	/**
	 * Show this fragment through the given fragment manager.
	 * 
	 * @param fm
	 */
	public void show(FragmentManager fm)
	{
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(this, TAG);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public void dismiss(Activity activity)
	{
		// Set before any early return, so isCancelled reports true even when the fragment stays
		// attached.
		mCancelled = true;
		if (activity != null)
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// With BaseSplashActivity as host, the fragment is neither popped nor removed here; only
		// the fullscreen flag is cleared.
		if (activity instanceof BaseSplashActivity)
		{
			return;
		}
		if ((getFragmentManager() != null) && (getFragmentManager().findFragmentByTag(TAG) != null))
		{
			try
			{
				// Pops the back-stack entry added by show, then also removes the fragment in an
				// explicit transaction.
				getFragmentManager().popBackStack();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(this);
				ft.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		// Disposed before teardown so a late tick cannot update the button or call dismiss on a
		// destroyed view.
		if (null != intervalSubscription)
		{
			intervalSubscription.dispose();
		}
		AnimationSet outSet = new AnimationSet(false);
		outSet.addAnimation(createTranslationOutAnimation());
		outSet.addAnimation(createAlphaOutAnimation());
		outSet.setFillAfter(true);
		mView.startAnimation(outSet);
		// Removal waits ALPHA_DURATION (300 ms), which also covers the 200 ms slide, so both
		// animations finish before the view leaves the decor view.
		mView.postDelayed(new Runnable()
		{
			public void run()
			{
				mGroup.removeView(mView);
			}
		}, ALPHA_DURATION);
		super.onDestroyView();
	}

	public boolean isCancelled()
	{
		return mCancelled;
	}

	/**
	 * Fades from fully transparent to opaque over 300 ms.
	 */
	private Animation createAlphaInAnimation()
	{
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(ALPHA_DURATION);
		return fadeIn;
	}

	/**
	 * Slides up from one full height below its place to its resting position over 200 ms.
	 */
	private Animation createTranslationInAnimation()
	{
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(TRANSLATE_DURATION);
		return animation;
	}

	/**
	 * Slides down by its own height; fill-after keeps it off-screen once the animation ends.
	 */
	private Animation createTranslationOutAnimation()
	{
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(TRANSLATE_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Optional; when null, skip and timeout only dismiss.
	 */
	private CompleteListener completeListener;

	public void setCompleteListener(CompleteListener completeListener)
	{
		this.completeListener = completeListener;
	}

	public interface CompleteListener
	{
		public void call();
	}

	private Animation createAlphaOutAnimation()
	{
		// Fades from opaque to transparent and, with fill-after, stays invisible until the view is
		// removed.
		Animation fadeIn = new AlphaAnimation(1, 0);
		fadeIn.setDuration(ALPHA_DURATION);
		fadeIn.setFillAfter(true);
		return fadeIn;
	}

}
