/*
 * A ProgressBar subclass that stores a total and can build a label from the msg_progress string,
 * the current progress, a slash and that total. Drawing produces the same result as a plain
 * ProgressBar.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brarara.wcs.R;

public class UpdateProgress extends ProgressBar {

	Paint mPaint;
	String text;
	/**
	 * The denominator of the label. For example, progress 30 with forwad 100 gives the
	 * msg_progress text followed by "30/100".
	 */
	private int forwad;
	public UpdateProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		System.out.println("2");

	}

	public UpdateProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpdateProgress(Context context) {
		super(context);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		int x = getWidth() / 2;
		rect.centerX();
		int y1 = getHeight() / 2;
		rect.centerY();
	}

	private void setText() {
		setText(this.getProgress());
	}

	public int getForwad() {
		return forwad;
	}

	public void setForwad(int forwad) {
		this.forwad = forwad;
	}

	/**
	 * This method only stores the text in the field and draws nothing.
	 */
	private void setText(int progress) {

		text = this.getResources().getString(R.string.msg_progress) + progress + "/" + forwad;
	}

}
