package com.brarara.wcs.scanv2.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brarara.wcs.scan.R;

/**
 * Asks for a code typed by hand. Confirm hands the text to the listener and leaves the dialog open, so the caller can
 * check the code first and dismiss the dialog itself; cancel closes it.
 */
public class InputBarcodeDialog extends Dialog {

    private onConfirmOnclickListener onConfirmOnclickListener;

    public InputBarcodeDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_barcode);
        final EditText barcodeEditText = (EditText) findViewById(R.id.input_barcode_edittext);

        findViewById(R.id.input_barcode_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmOnclickListener.onConfirmClick(barcodeEditText.getText().toString());
            }
        });
        findViewById(R.id.input_barcode_cancel).setOnClickListener(new View.OnClickListener() {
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
        void onConfirmClick(String code);

        void onCancelClick();
    }
}
