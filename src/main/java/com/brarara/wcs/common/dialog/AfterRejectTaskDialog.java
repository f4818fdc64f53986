/*
 * Builds a non-cancelable notice shown after a task application: a fixed title, the given message
 * or a default resource string when msg is null or empty, and one button that finishes the passed
 * activity.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

public class AfterRejectTaskDialog  extends AlertDialog.Builder {
    private Activity activity;


    public AfterRejectTaskDialog(Activity activity, String msg){
        super(activity);
        this.activity = activity;

        init(msg);
    }


    private void init(String msg){

        setTitle(this.getContext().getResources().getString(R.string.msg_apply_hint));
        if(StringUtils.isNotEmpty(msg)){
            setMessage(msg);
        }else{
            this.setMessage(this.getContext().getResources().getString(R.string.msg_task_hint));
        }
        setCancelable(false);
        this.setNegativeButton(getContext().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The button closes the whole activity, not just the dialog.
                        activity.finish();
                    }
                });
    }


}
