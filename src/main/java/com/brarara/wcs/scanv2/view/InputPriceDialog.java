/*
 * Collects a price typed by hand in a dialog using the R.style.Dialog theme and passes it to a
 * single listener. setOnConfirmOnclickListener must be called before either button is pressed,
 * because both click handlers call the listener without a null check. Each button dismisses the
 * dialog before calling the listener, so the listener can open another dialog or screen without
 * this one in the way.
 */
package com.brarara.wcs.scanv2.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brarara.wcs.scan.R;

/**
 * Asks for the price of a scanned code (a decimal number). Confirm closes the dialog and hands the text to the
 * listener as typed; cancel closes it.
 */
public class InputPriceDialog extends Dialog {

    private onConfirmOnclickListener onConfirmOnclickListener;

    public InputPriceDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_price);
        final EditText priceEditText = (EditText) findViewById(R.id.input_price_edittext);

        findViewById(R.id.input_price_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The text is passed exactly as typed, with no trimming or number check, so an
                // empty string reaches the listener when nothing was entered.
                onConfirmOnclickListener.onConfirmClick(priceEditText.getText().toString());
            }
        });
        findViewById(R.id.input_price_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirmOnclickListener.onCancelClick();
            }
        });
    }

    public void setOnConfirmOnclickListener(onConfirmOnclickListener onConfirmOnclickListener) {
        this.onConfirmOnclickListener = onConfirmOnclickListener;
    }

    public interface onConfirmOnclickListener {
        void onConfirmClick(String price);

        void onCancelClick();
    }
}
