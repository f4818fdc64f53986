/*
 * Builds a dialog that asks a task's approval question before applying. The type decides the
 * content: 1 adds a plain EditText, 4 inflates a layout with an answer field but only when the
 * context is an Activity, and any other type yields a title-only dialog with no buttons.
 * setListener wires OK to send a non-empty answer either to TaskActivity.applyForTask or to
 * ApplyTools.applyForTask with the task JSON.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.common.ApplyTools;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

public class AnswerQuestionDialog extends AlertDialog.Builder{

    private int type;
    private String taskQuestion;
    private Context context;
    private JsonObject taskObj;
    /**
     * Builds nothing: the type stays 0 and there is no title.
     */
    public AnswerQuestionDialog(Context context) {
        super(context);
        this.context =context;
    }

    /**
     * taskObj stays null, so outside TaskActivity ApplyTools receives a null task.
     */
    public AnswerQuestionDialog(Context context, int type,String taskQuestion) {
        super(context);
        this.context = context;
        this.type = type;
        this.taskQuestion = taskQuestion;
        buildDialog();
    }

    public AnswerQuestionDialog(Context context, JsonObject taskObj){
        super(context);
        this.context = context;
        this.taskObj = taskObj;
        // The question type and text come from "approvalQuestionFlag" and "approvalQuestion".
        this.type = JsonUtil.jsonElementToInteger(taskObj.get("approvalQuestionFlag"));
        this.taskQuestion =JsonUtil.jsonElementToString(taskObj.get("approvalQuestion"));
        buildDialog();
    }

    private void buildDialog(){
        setTitle(taskQuestion);
        setCancelable(true);
        // Types other than 1 and 4, or type 4 with a non-Activity context, add no view and no
        // buttons.
        switch(type){
            case 1://需要填答案
                LinearLayout layout= new LinearLayout(context);
                final EditText editText = new EditText(context);
                editText.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(editText);
                setView(layout);
                setListener(editText);
                break;
            case 4:// 带定位的问题
                if(context instanceof Activity){
                    Activity contextActivity = (Activity)context;

                    LayoutInflater inflater = contextActivity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_question_with_gps, null);
                    final EditText answerText = (EditText)view.findViewById(R.id.answerText);
                    this.setView(view);
                    setListener(answerText);

                }
                break;
        }
    }


    private void setListener(final EditText editText){
        this.setPositiveButton(getContext().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String  answer = editText.getText().toString();
                        // An empty answer shows only a hint toast and applies nothing.
                        if(StringUtils.isEmpty(answer))
                        {
                            Toast.makeText(context, AnswerQuestionDialog.this.getContext().getResources().getString(R.string.msg_task_hint1),Toast.LENGTH_SHORT).show();
                        }else{
                            // Inside TaskActivity the answer goes to the activity itself, and the
                            // soft keyboard is closed.
                            if(context instanceof TaskActivity){
                                ((TaskActivity)context).applyForTask(answer);
                                ActivityUtility.closeSoftInput(context, editText);
                            }else{
                                ApplyTools.applyForTask(context, null, taskObj, answer);
                            }
							dialog.cancel();
                        }

                    }
                });

        this.setNegativeButton(getContext().getResources().getString(R.string.menu_cancle),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });

    }

}
