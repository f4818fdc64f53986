/*
 * Builds a non-cancelable confirmation dialog that names both the GPS-detected city and the
 * selected city. The constructor stores the activity and both cities, then builds the dialog at
 * once, so the caller only has to create or show it. Confirming saves the selected city through
 * LocationService and closes the hosting activity. Cancelling only closes the dialog.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

public class CheckCityOnStartDialog extends AlertDialog.Builder {

	private City selectCity;
	private City gpsCity;
	private BaseWebViewActivity context;
	private boolean isCitySet=true;
	/**
	 * 
	 * Constructor
	 * @param context
	 * @param selectCity
	 * @param gpsCity
	 * @param isCitySet
	 */
	public CheckCityOnStartDialog(BaseWebViewActivity context, City selectCity, City gpsCity, boolean isCitySet) {
		super(context);

		this.context = context;
		this.selectCity = selectCity;
		this.gpsCity = gpsCity;
		this.isCitySet=isCitySet;
		buildDialog();

	}

	/**
	 * 
	 * Prepare for dialog 
	 */
	private void buildDialog() {
		
		// The user must press a button, because back presses and outside taps do not dismiss it.
		setCancelable(false);
		LocationService locationService = LocationService.getInstance();

		String selectCityName = locationService.getDisplayCityName(selectCity);
		String gpsCityName = locationService.getDisplayCityName(gpsCity);
		
		// In the Cambodia edition with Khmer as the language, the display names are replaced by
		// localized names. If a lookup throws, the exception is printed and any name not yet
		// replaced keeps its display form, so the selected name can end up localized while the GPS
		// name is not.
		if (SystemService.getInstance().isCambodiaEdition() && SystemService.getInstance().getLanguage().equals("km")) {
			try {
				selectCityName = NationalLocationService.getInstance().getCityByCityName(selectCityName).getLocalizedName();
				gpsCityName = NationalLocationService.getInstance().getCityByCityName(gpsCityName).getLocalizedName();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The message is built from msg_loc1, the GPS city, msg_loc2, the selected city and
		// msg_loc3, joined in that order.
		StringBuffer msg = new StringBuffer(256);
		msg.append(getContext().getResources().getString(R.string.msg_loc1))
		   .append(gpsCityName)
		   .append(getContext().getResources().getString(R.string.msg_loc2))
		   .append(selectCityName)
		   .append(getContext().getResources().getString(R.string.msg_loc3));

		setMessage(msg.toString());

		setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				LocationService.getInstance().setSelectedCity(selectCity.getCityId());
				// firstSetting defaults to true, so the first confirmation launches MainActivity
				// and clears the flag, while later confirmations return RESULT_OK to the caller
				// instead. In both cases the activity then finishes with a slide-down exit
				// animation.
				if(Prefs.getBoolean("firstSetting", true)) {
					ActivityUtility.switchTo(context, MainActivity.class);
					Prefs.putBoolean("firstSetting", false);
				}else{
					context.setResult(Activity.RESULT_OK);
				}
				context.finish();
				context.overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
			}
		});

		setNegativeButton(getContext().getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

	}
}
