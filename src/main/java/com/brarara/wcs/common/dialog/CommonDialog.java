/*
 * Builds an AlertDialog whose title and buttons depend on a type code, taking the message and any
 * custom texts and listeners from a ButtonDialog.
 */
package com.brarara.wcs.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.ButtonDialog;

public class CommonDialog extends AlertDialog.Builder {

	/**
	 * The type codes are 1 and 2. Any other value falls to the default branch, which uses the
	 * ButtonDialog's title and both of its buttons.
	 */
	public final static int TYPE_MESSAGE         = 0x001;
	public final static int TYPE_CONFIRM_EXECUTE = 0x002;

	private int type;
	private ButtonDialog buttonDialog;

	public CommonDialog(Context context, ButtonDialog buttonDialog, int type) {
		super(context);
		
		this.buttonDialog = buttonDialog;
		this.type = type;

		buildDialog();
	}

	private void buildDialog() {
		
		setMessage(buttonDialog.getStrMessage());
			
		switch (this.type) {
			case TYPE_MESSAGE:
				setTitle(getContext().getResources().getString(R.string.msg_apply_hint));
				// A null listener means the button only dismisses the dialog.
				setPositiveButton(getContext().getResources().getString(R.string.ok), null);
				
				break;
			case TYPE_CONFIRM_EXECUTE:
				setTitle(buttonDialog.getStrTitle());
				setPositiveButton(buttonDialog.getStrPositiveBtn(), buttonDialog.getPositiveListener());
				// Only the positive action is supplied by the caller here, and the cancel button
				// just closes the dialog.
				setNegativeButton(getContext().getResources().getString(R.string.menu_cancle), null);
				
				break;

			default:
				setTitle(buttonDialog.getStrTitle());
				setPositiveButton(buttonDialog.getStrPositiveBtn(), buttonDialog.getPositiveListener());
				setNegativeButton(buttonDialog.getStrNegativeBtn(), buttonDialog.getNegativeListener());
		}
	}
}
