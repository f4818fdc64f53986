/*
 * Lets the user crop and rotate the image named by the intent's data Uri, then saves the crop and
 * returns the result. The "type" extra decides how the Uri becomes a file path: 3001 resolves it
 * through the content resolver, 3000 uses the Uri's path, and any other value leaves the path
 * empty. Saving runs cropping and file writing on a new thread, which hands the File to handler.
 * handler runs on the main thread, puts "savedFilePath" into the result and finishes with
 * RESULT_OK. Cancel finishes with RESULT_CANCELED.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;
import com.brarara.common.draw.DensityUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.FileUtil;

import java.io.File;

public class CropperActivity extends BaseWebViewActivity implements View.OnClickListener{

	private static final String TAG = "CropperActivity";

	@BindView(R.id.CropImageView) CropImageView cropImgView;
	@BindView(R.id.btn_save) Button btnSave;
	@BindView(R.id.btn_cancle) Button btnCancle;
	@BindView(R.id.imgBtn_rotate) ImageButton imgBtnRotate;
	private Uri uri;
	private ProgressDialog progressDialog;
	/**
	 * Used for both sides of the aspect ratio, giving a square 10:10 setting.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cropper);
		ButterKnife.bind(this);
		// Created once up front, so the save click only needs to show it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.cropper_image_save));
		Intent intnet = getIntent();
		uri = intnet.getData();
		// When the extra is absent, 1000 matches neither case, so path stays empty.
		int type = intnet.getIntExtra("type", 1000);
		String path = "";

		switch (type) {
			case 3001:
				path = FileUtil.getFilePathFromContentUri(uri, getContentResolver());
				break;
			case 3000:
				path = uri.getPath();
				break;
			default:
				break;
		}

		cropImgView.setFixedAspectRatio(false);
		cropImgView.setGuidelines(0);
		cropImgView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		// Index 0 is the screen width and index 1 the height; both are passed with the path when
		// the image is loaded.
		int[] screenSize = DensityUtils.getScreenSize(this);
		int width = screenSize[0];
		int height = screenSize[1];

		FileUtil.setImageSrc(cropImgView, path, width, height);

		btnSave.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		imgBtnRotate.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			if ((progressDialog != null) && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Cropping and writing happen off the main thread; the result is sent through
					// handler because only the main thread may set the result and finish.
					Bitmap bitmap = cropImgView.getCroppedImage();
					File file = FileUtil.saveBitmapToFile(getApplicationContext(), bitmap);
					Message msg = Message.obtain();
					msg.obj = file;// 保存结果
					handler.sendMessage(msg);
				}
			}.start();
			break;
		case R.id.btn_cancle:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.imgBtn_rotate:
			// Each tap turns the image another 90 degrees.
			cropImgView.rotateImage(90);
			break;
		default:
			break;
		}
	}


	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			File file = (File) msg.obj;
			Intent intent = new Intent();
			String resultStr;
			if(file != null){
				resultStr = file.getAbsolutePath();
			} else {
				// A failed save still returns RESULT_OK; the extra then holds a failure message
				// instead of a file path, so callers must check that the value is a file.
				resultStr = getResources().getString(R.string.msg_save_fail);
			}
			intent.putExtra("savedFilePath", resultStr);
			setResult(RESULT_OK, intent);
			finish();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses a still-showing dialog so it does not outlive the activity. The cropped bitmap
		// belongs to the saving thread, which may still be writing it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
