/*
 * Checks whether a newer offline data package exists at a URL and, if one does, asks the user to
 * confirm and then downloads it behind a horizontal progress dialog, reporting the outcome through
 * DownLoadKayleCallBack. checkKayleIsNewVersionValid fetches the package JSON on an IO thread and
 * then does one of two things: it calls onSuccess at once, or it shows ConfirmDownloadKayleDialog,
 * whose confirm button calls showDownloadKayleDialog. The static dialog and the two progress
 * fields are shared by the progress subject, the cancel button and the download observer. Because
 * they are static, a second download running at the same time would share them.
 */
package com.brarara.wcs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class CheckKayleUtils {

	/**
	 * Shared progress dialog. It is set to null before each confirm prompt so a fresh one is built
	 * for the new context, and the cancel button also clears it.
	 */
	private static ProgressDialog downloadKayleDialog;
	/**
	 * Percent from 0 to 100 of the running download; the cancel button reads it and ignores
	 * presses at 90 or above.
	 */
	private static int currentProgress;  //当前的进度
	/**
	 * Percent last pushed to the dialog's bar; it is reset to 0 at the start of each download.
	 */
	private static int lastProgress;	//上一次弹出进度

	public static void checkKayleIsNewVersionValid(
			final String url,
			final Context context,
			final DownLoadKayleCallBack downLoadKayleCallBack){
		MundoService.getInstance().getKayleOfflineJson(url).observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {

			}
		}).subscribe(new WcsSubscriber(ApplicationContextManager.getApplicationContextInstance()) {
			@Override
			public void success(JsonObject updateInfo) {
				// checkKayleVersion decides from the fetched JSON whether an update is needed.
				// When none is, the caller goes on as if a download had succeeded.
				if(MundoService.getInstance().checkKayleVersion(url,updateInfo,context)){
					// Clearing the dialog makes showDownloadKayleDialog build a new ProgressDialog
					// bound to this context.
					downloadKayleDialog = null;
					new ConfirmDownloadKayleDialog(url, context, updateInfo, downLoadKayleCallBack).show();
				} else {
					downLoadKayleCallBack.onSuccess();
				}
			}
		});
	}

	private static void setUpProgressDialog(ProgressDialog dialog ,int progress,int total){
		dialog.setProgressNumberFormat(String.format("%1d /%2d ", progress,total));
	}
	
	public static void showDownloadKayleDialog(final String url,
											   final Context context,
											   final JsonObject updateInfo,
											   final DownLoadKayleCallBack downLoadKayleCallBack){

		// 取消下载的标记，由取消按钮设置
		final boolean[] booleans = {false};
		lastProgress = 0;
		// The service polls this to learn whether the user cancelled. The one-element array lets
		// the button lambda change a value the anonymous class has captured.
		MundoService.DownloadCancelable downloadCancelable = new MundoService.DownloadCancelable() {
			@Override
			public boolean cancel() {
				return booleans[0];
			}
		};
		// The service pushes "progress/total" strings here, and distinct() drops repeated readings
		// so identical values do not redraw the dialog.
		PublishSubject<String> so = PublishSubject.create();
		so.distinct().subscribe(new Observer<String>() {

			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable arg0) {

			}

			@Override
			public void onNext(String onNext) {
				// After a cancel the dialog is gone; the file being fetched still reports, then the
				// download stops.
				if (booleans[0]) {
					return;
				}
				// For example, "30/120" gives progress 30 and total 120.
				String[] ons = onNext.split("/");
				int progress = Integer.parseInt(ons[0]);
				int total = Integer.parseInt(ons[1]);

				// The number label is updated on every reading. Showing the dialog is posted
				// through the Activity's UI thread, so the context must be an Activity.
				setUpProgressDialog(downloadKayleDialog,progress,total);
				if(!downloadKayleDialog.isShowing()){
					((Activity)context).runOnUiThread(() -> {
						downloadKayleDialog.show();
					});
				}

				downLoadKayleCallBack.onProgress(progress,total);
				// Fraction done scaled to a whole percent: 30/120 is 0.25, so 25.
				currentProgress = (int)((progress / (float) total) * 100);
				// The bar is only pushed when it has moved more than one point past the last push:
				// from 25, a reading of 26 is skipped and 27 is drawn.
				if(currentProgress > lastProgress + 1){
					if(downloadKayleDialog != null){
						// This is recorded before the posted update runs, and the posted lambda
						// reads currentProgress when it runs, so it may draw a newer value.
						lastProgress = currentProgress;
						((Activity)context).runOnUiThread(() -> {
							if(downloadKayleDialog != null && downloadKayleDialog.isShowing()){
								downloadKayleDialog.setProgress(currentProgress);
							}
						});
					}
				}
			}

			@Override
			public void onSubscribe(Disposable d) {

			}
		});

		// Reuses the existing dialog unless the confirm step or a cancel has cleared it.
		if (downloadKayleDialog == null)
			downloadKayleDialog = new ProgressDialog(context);

		downloadKayleDialog.setMessage(context.getResources().getString(R.string.msg_updating));
		// The back key and touches outside cannot dismiss the dialog, so the neutral button is the
		// only way out.
		downloadKayleDialog.setCancelable(false);
		downloadKayleDialog.setCanceledOnTouchOutside(false);
		downloadKayleDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadKayleDialog.setIndeterminate(false);

		// 设置ProgressDialog 取消按钮
		downloadKayleDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.msg_update_cancel),
				(dialog, which) -> {
					// At 90% or more the button does nothing, so a nearly finished download cannot
					// be aborted.
					if(currentProgress >= 90){
						return;
					}
					if(downloadKayleDialog != null && downloadKayleDialog.isShowing()){
						downloadKayleDialog.dismiss();
						downloadKayleDialog = null;
					}
					downLoadKayleCallBack.onFailed();
					currentProgress = 0;
					// Setting the flag makes downloadCancelable report true and makes later
					// progress readings return early.
					booleans[0] = true;
				});

		// The service reports progress through so and checks downloadCancelable; a single onNext
		// here marks the finished download.
		MundoService.getInstance().downloadKayle(url,updateInfo, so, downloadCancelable)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
			}
		}).subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable arg0) {

			}

			@Override
			public void onError(Throwable arg0) {
				// The cast to Activity can throw a ClassCastException, so any failure here only
				// prints the stack trace.
				try{
					final Context tmp = context;
					((Activity)context).runOnUiThread(() -> {
						Toast.makeText(tmp, arg0.getMessage(), Toast.LENGTH_SHORT).show();
						downLoadKayleCallBack.onFailed();
						if (downloadKayleDialog != null){
							downloadKayleDialog.dismiss();
						}
					});
				}catch(Throwable throwable){
					throwable.printStackTrace();
				}
			}

			@Override
			public void onNext(String arg0) {
				// Dismisses the dialog, reports success, then posts UpDate(false) on the default
				// EventBus for other subscribers.
				if(downloadKayleDialog != null){
					downloadKayleDialog.dismiss();
				}
				downLoadKayleCallBack.onSuccess();
				EventBus.getDefault().post(new UpDate(false));
			}

			@Override
			public void onComplete() {

			}
		});

	}

	/**
	 * Confirmation prompt that is fully built in the constructor, so the caller only calls show().
	 * Confirming starts showDownloadKayleDialog with the stored URL and JSON; declining reports
	 * onFailed.
	 */
	public static class ConfirmDownloadKayleDialog extends AlertDialog.Builder{
		
		private Context context;
		private JsonObject offlineJsonObject;
		private String offlineJsonUrl;

		public ConfirmDownloadKayleDialog(final String url,
										  final Context context,
										  final JsonObject updateInfo,
										  final DownLoadKayleCallBack downLoadKayleCallBack) {
			super(context);
			this.context = context;
			this.offlineJsonObject = updateInfo;
			this.offlineJsonUrl = url;
			buildDialog(downLoadKayleCallBack);
		}

		private void buildDialog(final DownLoadKayleCallBack downLoadKayleCallBack){
			// The prompt is not cancelable, so the caller hears back through one of its two
			// buttons.
			setCancelable(false);
			setMessage(context.getResources().getString(R.string.msg_hint_update));
			setPositiveButton(context.getResources().getString(R.string.msg_update), (dialog, which) -> {
				dialog.cancel();
				showDownloadKayleDialog(offlineJsonUrl, context, offlineJsonObject, downLoadKayleCallBack);
			});
			setNegativeButton(context.getResources().getString(R.string.menu_cancle), (dialog, which) -> {
				dialog.cancel();
				downLoadKayleCallBack.onFailed();
			});
		}
	}
	/**
	 * Results of the check and download: onProgress for each new reading; onSuccess when no update
	 * is needed or the download finished; onFailed on decline, cancel or error.
	 */
	public interface DownLoadKayleCallBack{
		public void onProgress(int progress, int total);
		public void onFailed();
		public void onSuccess();
	}
}
