/*
 * Builder stores the title, message, button texts and listeners. create() inflates
 * dialog_privacy_policy, fills the views by id, wires both buttons and sets the dialog
 * non-cancelable, but does not show it. Title and texts are copied at create time, while each
 * button listener is read from the builder field when the button is tapped, so setting a button
 * again later swaps its listener but not its text. The click handlers only forward the dialog and
 * the button constant; they never close it themselves.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarara.wcs.R;

/**
 * Privacy-policy dialog (China edition): a title, a message whose clickable spans open the
 * policy pages, and agree / refuse buttons. It is built through Builder; what agreeing or
 * refusing does is up to the listeners, which also dismiss it.
 */
public class PrivacyPolicyDialog extends Dialog {

    /**
     * theme is a style resource; create passes R.style.Dialog.
     */
    public PrivacyPolicyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The message may carry ClickableSpans (the links to the agreement and the policy).
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public PrivacyPolicyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so the click handlers below can pass this same dialog to the listeners.
            final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_privacy_policy, null);

            ((TextView) layout.findViewById(R.id.privacy_title)).setText(title);
            TextView messageView = (TextView) layout.findViewById(R.id.privacy_message);
            messageView.setText(message);
            // ClickableSpans only receive taps with a LinkMovementMethod.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            // A null text hides the button. A text with a null listener shows a button that does
            // nothing.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            // BUTTON_POSITIVE is the platform constant -1; the negative button
                            // below passes -2.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
            // The same rule as the positive button: no text hides it, and no listener makes taps
            // do nothing.
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // The user has to answer: neither Back nor a tap outside closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Returned unshown; the caller must call show() on it.
            return dialog;
        }
    }
}
