/*
 * Binds ToolActivity's upload-log view, buttons, text view and two edit texts. Lookups run under
 * the window's decor view by default, or under a given root. Each lookup fails with an exception
 * naming the field if the ID is missing or has the wrong type. unbind may run only once: it clears
 * the activity reference first, so a repeat call throws, and then nulls all nine fields it
 * assigned.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class ToolActivity_ViewBinding implements Unbinder {

    private ToolActivity target;

    public ToolActivity_ViewBinding(ToolActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ToolActivity_ViewBinding(ToolActivity target, View source) {
        this.target = target;

 		// The upload control is bound as a plain View with no cast, since ToolActivity only
 		// attaches a click listener to it.
 		target.uploadLogTextView = Utils.findRequiredView(source, R.id.upload_log_textview, "field 'uploadLogTextView'");
 		target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
 		target.button_temp = Utils.findRequiredViewAsType(source, R.id.button_temp, "field 'button_temp'", Button.class);
 		target.button_offline = Utils.findRequiredViewAsType(source, R.id.button_offline, "field 'button_offline'", Button.class);
 		target.button_answer = Utils.findRequiredViewAsType(source, R.id.button_answer, "field 'button_answer'", Button.class);
 		target.button_wcs = Utils.findRequiredViewAsType(source, R.id.button_wcs, "field 'button_wcs'", Button.class);
 		target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
 		target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
		// editText1 receives the encrypted text produced by ToolActivity, so it must stay an
		// EditText in the layout.
		target.editText1 = Utils.findRequiredViewAsType(source, R.id.editText1, "field 'editText1'", EditText.class);
    }

    @Override
    public void unbind() {
        ToolActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference before nulling the fields is what makes a second unbind call
        // throw.
        this.target = null;

         target.uploadLogTextView = null;
         target.button = null;
         target.button_temp = null;
         target.button_offline = null;
         target.button_answer = null;
         target.button_wcs = null;
         target.textView = null;
         target.editText = null;
         target.editText1 = null;
    }
}
