/*
 * Non-cancelable dialog with a hint text and two buttons from the dialog_custom_revoke layout. Its
 * views are looked up only in onCreate, so the setters must be called after the dialog has been
 * created or shown, or the fields are still null.
 */
package com.brarara.wcs.customize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarara.wcs.R;

public class RevokeCustomDialog extends Dialog
{
	protected TextView hintTv;

	protected Button doubleLeftBtn;

	protected Button doubleRightBtn;

	public RevokeCustomDialog(Context context)
	{
		super(context, R.style.CustomDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Back press does not dismiss it, so a button listener has to.
		this.setCancelable(false);
		setContentView(R.layout.dialog_custom_revoke);
		hintTv = (TextView) findViewById(R.id.tv_common_dialog_hint);
		doubleLeftBtn = (Button) findViewById(R.id.btn_common_dialog_double_left);
		doubleRightBtn = (Button) findViewById(R.id.btn_common_dialog_double_right);
	}

	public void setRightButton(String name, View.OnClickListener listener)
	{
		doubleRightBtn.setOnClickListener(listener);
		doubleRightBtn.setText(name);
	}

	public void setRightBtnGone()
	{
		doubleRightBtn.setVisibility(View.GONE);
	}

	public void setLeftButton(String name, View.OnClickListener listener)
	{
		doubleLeftBtn.setOnClickListener(listener);
		doubleLeftBtn.setText(name);
	}

	/**
	 * Also makes the hint visible, whatever its layout state.
	 */
	public void setHintText(String context)
	{
		hintTv.setText(context);
		hintTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes the labels only and keeps the listeners set earlier.
	 */
	public void setBtnText(String leftTxt, String rightTxt)
	{
		doubleLeftBtn.setText(leftTxt);
		doubleRightBtn.setText(rightTxt);
	}
}
