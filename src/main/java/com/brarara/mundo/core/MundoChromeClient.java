/*
 * WebChromeClient that shows page alert, confirm and prompt calls as native dialogs on the hosting
 * activity, and also uses prompt as a bridge channel. onJsPrompt first asks promptOnJsPrompt
 * whether the default value carries a bridge command. A non-null answer confirms the prompt at
 * once; otherwise a text-input dialog is shown. Every dialog handler returns true, so WebView
 * shows none of its own dialogs and waits for the JsResult to be settled. Geolocation requests are
 * granted for the asking origin without being remembered.
 */
package com.brarara.mundo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.brarara.mundo.R;
import com.brarara.mundo.controller.ControllerManager;

import org.json.JSONArray;
import org.json.JSONException;

public class MundoChromeClient extends WebChromeClient {
	protected MundoWebView mMundoWebView;

	public static final int TAKE_PHOTO = 5173;

	public MundoChromeClient(MundoWebView view) {
		mMundoWebView = view;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mMundoWebView.getMundoActivity());
		dlg.setMessage(message);
		dlg.setTitle(mMundoWebView.getContext().getResources().getString(R.string.hint));
		dlg.setCancelable(true);
		dlg.setPositiveButton(android.R.string.ok, (di, i) -> result.confirm());
		dlg.setOnCancelListener(di -> result.cancel());
		// Back confirms the alert and returns false so the dialog still handles the key. Other
		// keys return true and are consumed.
		dlg.setOnKeyListener((di, i, e) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                result.confirm();
                return false;
            } else
                return true;
        });
		dlg.show();
		return true;
	}

	/**
	 * Tell the client to display a confirm dialog to the user.
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mMundoWebView.getMundoActivity());
		dlg.setMessage(message);
		dlg.setTitle(mMundoWebView.getContext().getResources().getString(R.string.button_ok));
		dlg.setCancelable(true);
		dlg.setPositiveButton(android.R.string.ok, (di, i) -> result.confirm());
		dlg.setNegativeButton(android.R.string.cancel, (di, i) -> result.cancel());
		dlg.setOnCancelListener(di -> result.cancel());
		// Here back counts as a cancel, so the page's confirm() returns false.
		dlg.setOnKeyListener((di, i, e) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                result.cancel();
                return false;
            } else
                return true;
        });
		dlg.show();
		return true;
	}

	/**
	 * Tell the client to display a prompt dialog to the user.
	 * 
	 * Prompts whose default value starts with "mundo:" or "mundo_poll:" are
	 * handled by the Mundo bridge and answered directly; any other prompt is
	 * shown to the user in a text input dialog.
	 * 
	 * window.prompt(request, "mundo:" + <json_array>)
	 * 
	 * @param view
	 * @param url
	 * @param message
	 * @param defaultValue
	 * @param result
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		String handledRet = promptOnJsPrompt(url, message, defaultValue);
		// A bridge prompt skips the dialog entirely, and the page's prompt() returns the
		// controller's string.
		if (handledRet != null) {
			result.confirm(handledRet);
		} else {
			final Activity activity = mMundoWebView.getMundoActivity();
			AlertDialog.Builder dlg = new AlertDialog.Builder(activity);

			dlg.setMessage(message);
			final EditText input = new EditText(activity);

			if (defaultValue != null) {
				input.setText(defaultValue);
			}
			dlg.setView(input);
			// The dialog cannot be dismissed by back or outside touch, so the result is settled
			// only through OK or Cancel.
			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, (di, i) -> {
                String usertext = input.getText().toString();
                result.confirm(usertext);
            });
			dlg.setNegativeButton(android.R.string.cancel, (di, i) -> result.cancel());
			dlg.show();
		}
		return true;
	}

	/**
	 * 定位权限
	 * 
	 * @param origin
	 * @param callback
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		// The arguments allow the request (true) without retaining it (false), so the same origin
		// is asked again next time.
		callback.invoke(origin, true, false);
	}

	public String promptOnJsPrompt(String url, String message, String defaultValue) {
		// The mundo: prefix already guarantees length > 3. substring(6) strips those six
		// characters, so mundo:["Svc","act","cb1"] gives service Svc, action act and callbackId
		// cb1. The prompt message is passed to exec as the argument JSON.
		if ((defaultValue != null) && (defaultValue.length() > 3) && defaultValue.startsWith("mundo:")) {
			try {
				JSONArray array = new JSONArray(defaultValue.substring(6));
				String service = array.getString(0);
				String action = array.getString(1);
				String callbackId = array.getString(2);
				String r = ControllerManager.getInstance().exec(service, action, callbackId, message, mMundoWebView);
				// A null result becomes an empty string so that the prompt is still answered here
				// and no dialog is shown.
				return r == null ? "" : r;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Parse or access failures also return an empty string, so a malformed bridge command
			// never falls through to the user dialog.
			return "";
		} else if (((defaultValue != null) && defaultValue.startsWith("mundo_poll:"))) {
			try {
				String r = ControllerManager.getInstance().retrieveJsMessages(mMundoWebView.jsMessageQueue);
				return r == null ? "" : r;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return "";
		}
		// Null tells onJsPrompt that this is an ordinary prompt to show to the user.
		return null;
	}

}
