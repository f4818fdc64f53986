/*
 * Static helpers that show an AlertDialog with an optional title and message and one to three
 * buttons. All overloads end in the seven-argument show. It does nothing unless the context is an
 * Activity, and it builds the dialog inside runOnUiThread so callers may be on any thread. The
 * length of buttonText sets the buttons: 1 gives positive, 2 adds negative, 3 adds neutral. Other
 * lengths give a buttonless dialog here, but the listener-array overload shows nothing for them.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import org.apache.commons.lang3.StringUtils;

public class AppDialog {
	
	public static void show(final Context context, final String title,
			final String message, final String[] buttonText,
			final OnClickListener positiveOnClickListener,
			final OnClickListener negativeOnClickListener,
			final OnClickListener neutralOnClickListener) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					// A null or empty title or message is simply left off.
					if (StringUtils.isNotEmpty(title)) {
						builder.setTitle(title);
					}
					if (StringUtils.isNotEmpty(message)) {
						builder.setMessage(message);
					}
					// A null buttonText throws inside the Runnable. Listeners may be null; a
					// button with a null listener still dismisses the dialog.
					switch (buttonText.length) {
					case 1:
						builder.setPositiveButton(buttonText[0], positiveOnClickListener);
						break;
					case 2:
						builder.setPositiveButton(buttonText[0], positiveOnClickListener);
						builder.setNegativeButton(buttonText[1], negativeOnClickListener);
						break;
					case 3:
						builder.setPositiveButton(buttonText[0], positiveOnClickListener);
						builder.setNegativeButton(buttonText[1], negativeOnClickListener);
						builder.setNeutralButton(buttonText[2], neutralOnClickListener);
						break;
					default:
						break;
					}
					builder.create().show();
				}
			});
		}
	}

	public static void show(final Context context, final String title,
			final String message, final String[] buttonText,
			final OnClickListener[] clickListeners) {
		// clickListeners needs at least as many entries as buttonText; for example, two texts and
		// one listener throw ArrayIndexOutOfBoundsException.
		switch (buttonText.length) {
		case 1:
			show(context, title, message, buttonText, clickListeners[0],
					null, null);
			break;
		case 2:
			show(context, title, message, buttonText, clickListeners[0],
					clickListeners[1], null);
			break;
		case 3:
			show(context, title, message, buttonText, clickListeners[0],
					clickListeners[1], clickListeners[2]);
			break;
		default:
			break;
		}
	}
	
	public static void show(Context context, String title, String message,
			String buttonText, OnClickListener clickListener) {
		show(context, title, message, new String[] { buttonText },
				clickListener, null, null);
	}
	
	public static void show(Context context, String message,
			String buttonText, OnClickListener clickListener) {
		// Passes an empty title, so no title is set.
		show(context, "", message, new String[] { buttonText },
				clickListener, null, null);
	}
	
	public static void show(Context context, String title, String message,
			String[] buttonText, OnClickListener positiveOnClickListener,
			OnClickListener negativeOnClickListener) {
		show(context, title, message, buttonText, positiveOnClickListener,
				negativeOnClickListener, null);
	}
}
