/*
 * Builds a modal dialog that shows a server-issued picture verification code for a phone number
 * and checks what the user types against it. The Builder starts fetching the image as soon as it
 * is constructed. create() inflates the layout and wires the buttons, and the fetch callback then
 * paints the image into the view that create() found. The positive listener fires only after the
 * server accepts the typed code, and from then on getPicCode() returns that code. A change-code
 * link in the layout fetches a fresh image.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomPicDialog extends Dialog {

    public CustomPicDialog(Context context) {
        super(context);
    }

    public CustomPicDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        /**
         * Both views stay null until create() runs. The image callback in getPicCode writes to
         * imageView, so create() must have run before the first image arrives.
         */
        private ImageView imageView;
        private CleanEditText etPicCode;
        /**
         * Holds the last code the server accepted. checkPicCode sets it on success, so it stays
         * null until then unless a caller sets it directly.
         */
        private String picCode;
        /**
         * Sent with both the image request and the check, so the image and the code being checked
         * belong to the same number.
         */
        private String cellphone;
        /**
         * The network request starts here, before create(), so every Builder costs one image
         * request even if its dialog is never shown.
         */
        public Builder(Context context,String cellphone) {
            this.context = context;
            this.cellphone=cellphone;
            getPicCode(cellphone);
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPicCode(String picCode) {
            this.picCode = picCode;
            return this;
        }

        public String getPicCode() {
            return picCode;
        }

        /**
         * Set the Dialog message from resource
         */
        public
        Builder setMessage(int message) {
            this.message = (String)context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String)context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call inflates a new layout and dialog and repoints imageView and etPicCode at them,
         * so later image callbacks and checks use the most recently created dialog.
         */
        public CustomPicDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomPicDialog dialog = new CustomPicDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_picdialog, null);
            imageView = (ImageView) layout.findViewById(R.id.imageView_piccode);
            etPicCode = (CleanEditText) layout.findViewById(R.id.et_pic_code);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // If text is set without a listener, the button is shown but a tap does nothing.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Trimming means input made only of whitespace counts as empty
                                    // and only shows the toast.
                                    String code = etPicCode.getText().toString().trim();
                                    if (StringUtils.isEmpty(code)) {
                                        Toast.makeText(context, context.getResources().getString(R.string.wcs_pic_code), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The confirm listener is not called here. It waits for
                                        // the server check, so a wrong code leaves the dialog
                                        // open.
                                        checkPicCode(context, cellphone, etPicCode.getText().toString().trim(), dialog);
                                    }
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The negative listener is called directly, without any check.
                                    // Nothing here dismisses the dialog, so the listener must do
                                    // it.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.custom_msg)).setText(message);
            }
            ((TextView) layout.findViewById(R.id.textView_changeCode)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requests a new image for the same number, which replaces the old picture
                    // when it arrives. Any text already typed is kept.
                    getPicCode(cellphone);
                }
            });
            dialog.setContentView(layout);
            // Taps outside the dialog do not close it. It closes only through the button listeners
            // or the back key.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }


        /**
         * subscribeOn moves the request to the IO scheduler, and observeOn brings the callbacks
         * back to the main thread, so onNext can touch views.
         */
        private void getPicCode(String cellphone) {
            Map<String, Object> paramMaps = new HashMap<String, Object>();
            paramMaps.put("cellphone", cellphone);
            UserService.getInstance().getPictureVerifyCode(paramMaps)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<byte[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(byte[] inputStream) {
                            Log.i("wcs", "inputStream= " + inputStream.toString());
                            // decodeByteArray returns null when the bytes are not an image, and
                            // setImageBitmap then shows an empty view.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(inputStream, 0, inputStream.length);
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("wcs", "getPictureVerifyCode failed", e);
                            // Falls back to toString() when the message is null, so the toast
                            // always has some text.
                            Toast.makeText(context, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {}
                    });
        }

        /**
         * No schedulers are set here. WcsSubscriber decides how failures are reported, and only
         * the success path is handled in this method.
         */
        private void checkPicCode(final Context context, String cellphone, final String picCode, final CustomPicDialog dialog) {
            Map<String, Object> paramMaps = new HashMap<String, Object>();
            paramMaps.put("cellphone", cellphone);
            paramMaps.put("picCode", picCode);
            UserService.getInstance().checkPicVerifyCode(paramMaps).subscribe(new WcsSubscriber(context) {
                @Override
                public void success(JsonObject result) {
                    // Stores the accepted code first, so the positive listener can read it through
                    // getPicCode().
                    Builder.this.setPicCode(picCode);
                    // positiveButtonClickListener is non-null here because the click handler that
                    // leads to this call is only installed when it is set.
                    positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
    }
}
