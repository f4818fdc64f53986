/*
 * Shows a reject-reason message under a fixed title, with one OK button that runs the caller's
 * listener.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.R;

public class ConfirmRejectReasonDialog extends AlertDialog.Builder {

	private String strMessage;
	@SuppressWarnings("unused")
	private Activity activity;
	private DialogInterface.OnClickListener listener;
	
	/**
	 * 
	 * Constructor
	 * @param activity
	 * @param strMessage
	 * @param listener
	 */
	public ConfirmRejectReasonDialog(Activity activity, String strMessage, DialogInterface.OnClickListener listener) {
		super(activity);
		
		this.activity = activity;
		this.strMessage = strMessage;
		this.listener = listener;

		buildDialog();
	}
	
	private void buildDialog() {

		setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
		setMessage(strMessage);
		// The OK text is placed in the negative button slot. AlertDialog dismisses the dialog
		// after the listener runs, as it does for any button.
		setNegativeButton(getContext().getResources().getString(R.string.ok), listener);

	}

}
