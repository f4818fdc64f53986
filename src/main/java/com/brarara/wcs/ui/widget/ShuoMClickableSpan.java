/*
 * A clickable text span that draws its text in the app's action-bar colour and, when tapped, opens
 * WebActivity on a terms or privacy page. The page depends on two choices: the Cambodia edition
 * gets its own URLs, and flag 1 selects the msg_login2 title with the terms page while any other
 * flag value selects the msg_login4 title with the privacy page.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brarara.core.common.Params;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class ShuoMClickableSpan extends ClickableSpan{
	String string;
	Context context;
	int flag = 0;

	public ShuoMClickableSpan(String string, Context context,int flag) {
		this.string = string;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Because super is not called, ClickableSpan's default link styling, including its
		// underline, is not applied; only the text colour is set.
		ds.setColor(ApplicationContextManager.getApplicationContextInstance().getResources()
				.getColor(R.color.ms_actionbar_color));
	}

	@Override
	public void onClick(View widget) {
		// WebActivity receives the keys "title" and "url" in these Params.
		Params params = new Params();

		if(SystemService.getInstance().isCambodiaEdition()){
			if(flag == 1){
				params.put("title", ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login2));
				params.put("url", "http://portal.example/kh-termsandconditions/");
			}else{
				params.put("title", ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login4));
				params.put("url", "http://portal.example/kh-privacypolicies/");
			}
		}else{
			if(flag == 1){
				params.put("title",ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login2));
				params.put("url", "http://www.portal.example/terms-conditions/");
			}else{
				params.put("title",ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login4));
				params.put("url", "http://www.portal.example/privacy-policy/");
			}
		}

		// The activity is started from the context given to the constructor, not from the clicked
		// widget's context.
		ActivityUtility.switchTo(context, WebActivity.class, params);
	}

}
