/*
 * Delivers results for one JavaScript callback id back through the owning MundoWebView. Every
 * success and error overload wraps its argument in a ControllerResult and passes it to
 * sendControllerResult. That method marks the context finished unless the result asks to keep the
 * callback. Later sends on a finished context are logged and dropped.
 */
package com.brarara.mundo.core;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Used in the exec() method to return results back to the JavaScript
 * callbackContext.
 *
 * If a controller wants to generate multiple JavaScript callbacks, its
 * ControllerResult must ask to keep the callback; otherwise the context is
 * finished after the first result.
 */
public class CallbackContext {

	private static final String LOG_TAG = "CallbackContext";
	private String callbackId;
	private MundoWebView webView;
	/**
	 * isChangingThreads reports true while this counter is above zero.
	 */
	private int changingThreads;
	private boolean finished;

	public CallbackContext(MundoWebView mundoWebView,String callbackId) {
		this.webView = mundoWebView;
		this.callbackId = callbackId;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isChangingThreads() {
		return changingThreads > 0;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void sendControllerResult(ControllerResult pluginResult) {
		// Checking and setting finished under the lock stops two threads from both delivering a
		// final result. The webView call runs after the lock is released.
		synchronized (this) {
			if (finished) {
				Log.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + pluginResult.getMessage());
				return;
			} else {
				// A result with keepCallback set leaves the context open, so a controller can
				// stream several results to one callback id.
				finished = !pluginResult.getKeepCallback();
			}
		}
		// The callback id travels with the result so the web view can route it to the matching
		// JavaScript callback.
		webView.sendControllerResult(pluginResult, callbackId);
	}

	public void success(JsonObject message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
	}

	public void success(String message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
	}

	public void success(JsonArray message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
	}

	public void success(byte[] message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
	}

	public void success(int message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
	}

	public void success() {
		sendControllerResult(new ControllerResult(ControllerResult.Status.OK));
	}

	public void error(JsonObject message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.ERROR, message));
	}

	public void error(String message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.ERROR, message));
	}

	/**
	 * Unlike the other error overloads, this one lets the caller pick any status, not only ERROR.
	 */
	public void error(ControllerResult.Status status, String message) {
		sendControllerResult(new ControllerResult(status, message));
	}

	public void error(int message) {
		sendControllerResult(new ControllerResult(ControllerResult.Status.ERROR, message));
	}
}
