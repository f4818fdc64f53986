/*
 * Turns JSON commands from the web layer into native Android alert, confirm and prompt dialogs and
 * into toasts. Each public method reads its strings and labels from the params object on the
 * calling thread. It then posts to the activity's UI thread, where it builds a light-themed
 * AlertDialog through createDialog and shows it through changeTextDirection. The user's choice
 * goes back through the inherited jsCallbackContext as a success object. Its buttonIndex is 0 for
 * a cancel and 1 to 3 for the button's place in the label list, and prompt also adds the entered
 * text as inputText.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.MundoActivity;

public class DialogsController extends MundoController
{
    protected static final String TAG = "AppController";

    /**
     * Shows a message dialog with a single button, which reports buttonIndex 1.
     */
    public void alert(final JsonObject params)
    {
        final String dialogMessage = JsonUtil.jsonElementToString(params.get("message"));
        final String dialogTitle = JsonUtil.jsonElementToString(params.get("title"));
        final String dialogButtonLabel = JsonUtil.jsonElementToString(params.get("buttonName"));

        // Dialog building touches views, so it is posted to the UI thread; the strings are read
        // beforehand so the lambda only captures final values.
        Activity ctx = mMundoWebView.getMundoActivity();
        ctx.runOnUiThread(() -> {
            AlertDialog.Builder createDialog = createDialog(ctx);
            createDialog.setMessage(dialogMessage);

            createDialog.setTitle(dialogTitle);
            // A non-cancelable dialog does not close on the back key, so the cancel listener below
            // reports buttonIndex 0 only if the dialog is cancelled some other way.
            createDialog.setCancelable(false);
            createDialog.setPositiveButton(dialogButtonLabel, (dialog, which) -> {
                dialog.dismiss();
                JsonObject successClose = new JsonObject();
                successClose.addProperty("buttonIndex", 1);
                jsCallbackContext.success(successClose);
            });
            createDialog.setOnCancelListener(dialog -> {
                dialog.dismiss();
                JsonObject successClose = new JsonObject();
                successClose.addProperty("buttonIndex", 0);
                jsCallbackContext.success(successClose);
            });

            // When the activity is finishing, the dialog is never shown, so neither listener runs
            // and no callback is sent for this call.
            if (!ctx.isFinishing()) changeTextDirection(createDialog);
        });
    }

    /**
     * Shows up to three buttons taken in order from buttonLabels; a missing label leaves that slot
     * out, and labels past the third are ignored.
     */
    public void confirm(final JsonObject params)
    {
        final String dialogMessage = JsonUtil.jsonElementToString(params.get("message"));
        final String dialogTitle = JsonUtil.jsonElementToString(params.get("title"));
        final JsonArray buttonLabels = JsonUtil.jsonElementToArray(params.get("buttonLabels"));

        Activity ctx = mMundoWebView.getMundoActivity();
        ctx.runOnUiThread(() -> {
            AlertDialog.Builder createDialog = createDialog(ctx);
            createDialog.setMessage(dialogMessage);
            createDialog.setTitle(dialogTitle);
            createDialog.setCancelable(false);
            // Label 0 goes to the negative slot, label 1 to neutral and label 2 to positive, and
            // the reported buttonIndex is the label's position plus one. With
            // ["No","Later","Yes"], a tap on Yes sends buttonIndex 3 wherever the platform draws
            // that button.
            if (buttonLabels.size() > 0)
            {
                String button = JsonUtil.jsonElementToString(buttonLabels.get(0));
                createDialog.setNegativeButton(button, (dialog, which) -> {
                    dialog.dismiss();
                    JsonObject successClose = new JsonObject();
                    successClose.addProperty("buttonIndex", 1);
                    jsCallbackContext.success(successClose);
                });
            }
            if (buttonLabels.size() > 1)
            {
                String button = JsonUtil.jsonElementToString(buttonLabels.get(1));
                createDialog.setNeutralButton(button, (dialog, which) -> {
                    dialog.dismiss();
                    JsonObject successClose = new JsonObject();
                    successClose.addProperty("buttonIndex", 2);
                    jsCallbackContext.success(successClose);
                });
            }
            if (buttonLabels.size() > 2)
            {
                String button = JsonUtil.jsonElementToString(buttonLabels.get(2));
                createDialog.setPositiveButton(button, (dialog, which) -> {
                    dialog.dismiss();
                    JsonObject successClose = new JsonObject();
                    successClose.addProperty("buttonIndex", 3);
                    jsCallbackContext.success(successClose);
                });
            }
            createDialog.setOnCancelListener(dialog -> {
                dialog.dismiss();
                JsonObject successClose = new JsonObject();
                successClose.addProperty("buttonIndex", 0);
                jsCallbackContext.success(successClose);
            });

            changeTextDirection(createDialog);
        });
    }

    /**
     * Works like confirm but adds an EditText as the dialog's view; defaultText only appears as
     * the field's hint and is not placed in the field as text.
     */
    public void prompt(final JsonObject params)
    {
        final String dialogMessage = JsonUtil.jsonElementToString(params.get("message"));
        final String dialogTitle = JsonUtil.jsonElementToString(params.get("title"));
        final String defaultInput = JsonUtil.jsonElementToString(params.get("defaultText"));
        final JsonArray buttonLabels = JsonUtil.jsonElementToArray(params.get("buttonLabels"));

        Activity ctx = mMundoWebView.getMundoActivity();
        ctx.runOnUiThread(() -> {
            final EditText text = new EditText(ctx);
            text.setHint(defaultInput);

            AlertDialog.Builder createDialog = createDialog(ctx);
            createDialog.setMessage(dialogMessage);
            createDialog.setTitle(dialogTitle);
            createDialog.setCancelable(false);
            createDialog.setView(text);
            // A single result object is shared by every listener below, and each one overwrites
            // the same two keys before sending it.
            final JsonObject result = new JsonObject();

            if (buttonLabels.size() > 0)
            {
                String button = JsonUtil.jsonElementToString(buttonLabels.get(0));
                createDialog.setNegativeButton(button, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        String buttonText = "";
                        // Blank input falls back to defaultText. With hint "Bob" and input of only
                        // spaces, the trimmed length is 0, so inputText is "Bob"; input " Ann " is
                        // not blank and is sent untrimmed as " Ann ".
                        if (text.getText().toString().trim().length() == 0)
                        {
                            buttonText = defaultInput;
                        }
                        else
                        {
                            buttonText = text.getText().toString();
                        }

                        result.addProperty("buttonIndex", 1);
                        result.addProperty("inputText", buttonText);
                        jsCallbackContext.success(result);
                    }
                });
            }
            if (buttonLabels.size() > 1)
            {
                String button = JsonUtil.jsonElementToString(buttonLabels.get(1));
                createDialog.setNeutralButton(button, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        String buttonText = "";
                        if (text.getText().toString().trim().length() == 0)
                        {
                            buttonText = defaultInput;
                        }
                        else
                        {
                            buttonText = text.getText().toString();
                        }
                        result.addProperty("buttonIndex", 2);
                        result.addProperty("inputText", buttonText);
                        jsCallbackContext.success(result);
                    }
                });
            }
            if (buttonLabels.size() > 2)
            {
                String button = JsonUtil.jsonElementToString(buttonLabels.get(2));
                createDialog.setPositiveButton(button, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        String buttonText = "";
                        if (text.getText().toString().trim().length() == 0)
                        {
                            buttonText = defaultInput;
                        }
                        else
                        {
                            buttonText = text.getText().toString();
                        }
                        result.addProperty("buttonIndex", 3);
                        result.addProperty("inputText", buttonText);
                        jsCallbackContext.success(result);
                    }
                });
            }
            // Reading the field here means a cancel still returns what was typed, or the default,
            // together with buttonIndex 0.
            createDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();
                    String buttonText = "";
                    if (text.getText().toString().trim().length() == 0)
                    {
                        buttonText = defaultInput;
                    }
                    else
                    {
                        buttonText = text.getText().toString();
                    }
                    result.addProperty("buttonIndex", 0);
                    result.addProperty("inputText", buttonText);
                    jsCallbackContext.success(result);
                }
            });

            changeTextDirection(createDialog);
        });
    }

    /**
     * Displays the text through the activity's own showToast on the UI thread; position falls back
     * to 1 when it is absent.
     */
    public void showToast(JsonObject params)
    {
        String msg = JsonUtil.jsonElementToString(params.get("text"));
        int position = JsonUtil.jsonElementToInteger(params.get("position"), 1);
        int duration = JsonUtil.jsonElementToInteger(params.get("duration"));

        // The cast requires the web view's activity to be a MundoActivity, because showToast is
        // called on that type.
        MundoActivity ctx = (MundoActivity) mMundoWebView.getMundoActivity();
        ctx.runOnUiThread(() -> {
            ctx.showToast(msg);
        });
    }

    /**
     * Every dialog in this class comes from here: on API 11 and later it uses the device's default
     * light theme, and on older releases the plain builder.
     */
    private AlertDialog.Builder createDialog(Activity ctx)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        else
        {
            return new AlertDialog.Builder(ctx);
        }
    }

    /**
     * Shows the built dialog and then, on API 17 and later, makes the message text follow the
     * locale's direction so that right-to-left languages lay out correctly.
     */
    private void changeTextDirection(AlertDialog.Builder createDialog)
    {
        int currentapiVersion = Build.VERSION.SDK_INT;
        createDialog.create();
        // The message view can only be looked up after the dialog is shown, so the findViewById
        // call below must come after show().
        AlertDialog alertDialog = createDialog.show();

        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
    }
}
