/*
 * Plain holder for the content of a dialog: message, title, two button labels and two
 * DialogInterface click listeners, set through constructors or setters. Fields that a constructor
 * does not take stay null.
 */
package com.brarara.wcs.entity;

import android.content.DialogInterface.OnClickListener;

public class ButtonDialog
{

	private String strMessage;

	private String strTitle;

	private String strPositiveBtn;

	private String strNegativeBtn;

	/**
	 * These are DialogInterface.OnClickListener, which receives the dialog and a which-button
	 * code, not a View.
	 */
	private OnClickListener positiveListener;

	private OnClickListener negativeListener;

	/**
	 * Only the message is set; title, labels and listeners are null.
	 */
	public ButtonDialog(String strMessage)
	{
		super();
		this.strMessage = strMessage;
	}

	/**
	 * Title comes first; labels and listeners stay null.
	 */
	public ButtonDialog(String strTitle, String strMessage)
	{
		super();
		this.strTitle = strTitle;
		this.strMessage = strMessage;
	}

	/**
	 * Takes the message before the title, the reverse of the two-string constructor, and sets only
	 * the positive label and the negative listener.
	 */
	public ButtonDialog(String strMessage, String strTitle, String strPositiveBtn, OnClickListener negativeListener)
	{
		super();
		this.strMessage = strMessage;
		this.strTitle = strTitle;
		this.strPositiveBtn = strPositiveBtn;
		this.negativeListener = negativeListener;
	}

	/**
	 * Takes the title first and fills every field.
	 */
	public ButtonDialog(String strTitle, String strMessage, String strPositiveBtn, String strNegativeBtn, 
			OnClickListener positiveListener,OnClickListener negativeListener)
	{
		super();
		this.strMessage = strMessage;
		this.strTitle = strTitle;
		this.strPositiveBtn = strPositiveBtn;
		this.strNegativeBtn = strNegativeBtn;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	public String getStrMessage()
	{
		return strMessage;
	}

	public void setStrMessage(String strMessage)
	{
		this.strMessage = strMessage;
	}

	public String getStrTitle()
	{
		return strTitle;
	}

	public void setStrTitle(String strTitle)
	{
		this.strTitle = strTitle;
	}

	public String getStrPositiveBtn()
	{
		return strPositiveBtn;
	}

	public void setStrPositiveBtn(String strPositiveBtn)
	{
		this.strPositiveBtn = strPositiveBtn;
	}

	public String getStrNegativeBtn()
	{
		return strNegativeBtn;
	}

	public void setStrNegativeBtn(String strNegativeBtn)
	{
		this.strNegativeBtn = strNegativeBtn;
	}
	public OnClickListener getPositiveListener()
	{
		return positiveListener;
	}
	public void setPositiveListener(OnClickListener positiveListener)
	{
		this.positiveListener = positiveListener;
	}
	public OnClickListener getNegativeListener()
	{
		return negativeListener;
	}

	public void setNegativeListener(OnClickListener negativeListener)
	{
		this.negativeListener = negativeListener;
	}
}
