/*
 * Turns a share request from the page into a parameter object and posts status-bar notifications.
 * shareContent reads the outer request fields (type, statusBarTips, tags) and the nested content
 * object, and copies them into a new JsonObject under keys such as shareTypes, mediaTypes, tags,
 * content and title. It then creates a fresh ShareCallback. statusBarTips and shareCallback are
 * instance state that onDestroy resets. showNotification posts one notification under a fixed id
 * and cancels any earlier one first.
 */
package com.brarara.mundo.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.R;

public class SocialController extends MundoController {
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private static final int MSG_TOAST = 1;
	protected static final String TAG = "ShareController";

	private boolean statusBarTips;
	private ShareCallback shareCallback;

	public SocialController() {
		statusBarTips = false;
	}

	/**
	 * 分享
	 * 
	 * @param data
	 */
	public void shareContent(JsonObject data) {
		// The nested content object holds the share payload, while the outer object carries only
		// type, statusBarTips and tags.
		JsonObject postData = JsonUtil.jsonElementToJsonObject(data.get("content"));

		int type = JsonUtil.jsonElementToInteger(data.get("type"));
		// Stored on the instance rather than kept local, so it outlives this call until onDestroy
		// clears it.
		statusBarTips = JsonUtil.jsonElementToBoolean(data.get("statusBarTips"));
		JsonArray tags = JsonUtil.jsonElementToArray(data.get("tags"));

		String text = JsonUtil.jsonElementToString(postData.get("text"));
		String title = JsonUtil.jsonElementToString(postData.get("title"));
		String titleUrl = JsonUtil.jsonElementToString(postData.get("titleUrl"));
		String site = JsonUtil.jsonElementToString(postData.get("site"));
		String siteUrl = JsonUtil.jsonElementToString(postData.get("siteUrl"));
		String url = JsonUtil.jsonElementToString(postData.get("url"));
		String image = JsonUtil.jsonElementToString(postData.get("image"));
		String musicUrl = JsonUtil.jsonElementToString(postData.get("musicUrl"));
		int mediaType = JsonUtil.jsonElementToInteger(postData.get("mediaType"));
		double latitude = JsonUtil.jsonElementToInteger(postData.get("latitude"));
		double longitude = JsonUtil.jsonElementToInteger(postData.get("longitude"));

		final JsonObject params = new JsonObject();

		JsonArray shareTypes = new JsonArray();
		// shareTypes and mediaTypes below are each one-element arrays built from the single type
		// values in the request.
		shareTypes.add(new JsonPrimitive(convertShareType(type)));
		params.add("shareTypes", shareTypes);

		JsonArray mediaArr = new JsonArray();
		mediaArr.add(new JsonPrimitive(mediaType));
		params.add("mediaTypes", mediaArr);

		params.add("forceTypes", new JsonArray());

		params.addProperty("minchannels", 1);
		params.addProperty("content", text);
		params.add("tags", tags);
		params.addProperty("title", title);
		// subtitle is always sent empty, whatever the request contains.
		params.addProperty("subtitle", "");
		// The same image string is stored under both image and imageUrl, so either key carries it.
		params.addProperty("image", image);
		params.addProperty("imageUrl", image);
		params.addProperty("url", url);
		params.addProperty("titleUrl", titleUrl);
		params.addProperty("site", site);
		params.addProperty("siteUrl", siteUrl);
		params.addProperty("musicUrl", musicUrl);
		params.addProperty("latitude", latitude);
		params.addProperty("longitude", longitude);

		// Each call replaces the previous callback, so only the latest request's ShareCallback is
		// kept.
		shareCallback = new ShareCallback();
	}

	/**
	 * 显示消息提示
	 * 
	 * @param text
	 */
	private void showNotification(String text) {
		// Convenience overload that uses a delay of 2000 ms.
		showNotification(2000, text);
	}

	/**
	 * 显示消息提示
	 * 
	 * @param delay
	 * @param text
	 */
	private void showNotification(long delay, String text) {
		try {
			Context context = mMundoWebView.getMundoActivity().getApplicationContext();

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// A fixed id lets the cancel and notify below target the same slot, so this method
			// keeps at most one of its notifications on screen.
			final int notify_id = 165191050;

			// Cancelling first removes the previous notification before the new text is posted.
			manager.cancel(notify_id);

			long _when = System.currentTimeMillis();
			Notification notification = new Notification(com.brarara.mundo.R.drawable.ic_notify, text,
					_when);

			PendingIntent pendingintent = PendingIntent.getActivity(context, 0, new Intent(), 0);

			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			manager.notify(notify_id, notification);

			if (delay > 0) {
				// Built but not dispatched
				Message m = new Message();
				// The message is tagged MSG_CANCEL_NOTIFY and carries the manager in obj and the
				// notification id in arg1.
				m.what = MSG_CANCEL_NOTIFY;
				m.obj = manager;
				m.arg1 = notify_id;
			}
		} catch (Exception e) {
			// Any failure, such as a missing activity or service, is only printed, so callers
			// never see an exception.
			e.printStackTrace();
		}
	}

	private class ShareCallback implements Handler.Callback {
		public ShareCallback() {

		}

		@Override
		public boolean handleMessage(Message msg) {
			// Returning false tells the Handler that this callback did not consume the message.
			return false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both fields go back to their constructor state, which drops the last request's callback.
		statusBarTips = false;
		shareCallback = null;
	}

	private int convertShareType(int type) {
		return 0;
	}

}
