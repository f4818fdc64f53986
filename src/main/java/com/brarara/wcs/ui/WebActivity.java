/*
 * Shows a web page in the inherited webView, loading a URL taken from intent extras and
 * URL-decoding it when asked to. File inputs on the page are answered by showing an ActionSheet,
 * then starting the camera or an image picker and handing the chosen Uri back to the waiting
 * WebView callback. Two callback fields hold the pending request: mUploadMessage for the
 * single-Uri openFileChooser form and mUploadCallbackAboveL for onShowFileChooser. createImageFile
 * records mCurrentPhotoPath, which onActivityResultAboveL reads when the camera returns no data.
 * Links that LabaURLUtil.isWCSUrl accepts are handed to another screen, and back navigation goes
 * through the page history before closing.
 */
package com.brarara.wcs.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.brarara.common.LabaURLUtil;
import com.brarara.mundo.core.MundoChromeClient;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.MundoWebViewClient;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.ui.widget.Dialog.ActionSheet;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

public class WebActivity extends BaseWebViewActivity implements ActionSheet.OnActionSheetSelected {

    /**
     * Request code for the image picker; onActivityResult tells it apart from CAMERA_RESULT.
     */
    private static final int REQ_CHOOSE = 12343;
    /**
     * Set from the extra of the same name; close uses it to pick between a plain finish with a
     * scale-out animation and ActivityUtility.finish.
     */
    private boolean isFromRegister = false;
    /**
     * When set from the intent, onDestroy posts an AssignmentRefreshEvent.
     */
    private boolean isClickShensuButton = false;
    private MenuItem shareItem;
    private String name;
    private long activityId;

    /**
     * Array callback from onShowFileChooser. While it is non-null a request is pending and
     * onShowFileChooser refuses new requests, so every path must end by calling and clearing it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Single-Uri callback stored by the openFileChooser overloads.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri> mUploadFile;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Both the initial title and name come from the same "title" extra, defaulting to a single
        // space.
        String previousTitle = getStringExtra("title", " ");
        name = getStringExtra("title", " ");
        activityId = getLongExtra("id", 0L);

        targetUrl = getStringExtra("url", "");
        isFromRegister = getBooleanExtra("isFromRegister", false);
        isClickShensuButton = getBooleanExtra("isClickShensuButton", false);
        setTitle(previousTitle);
        setNeedWebPageTitle(true);


        // The progress view is shown only for a non-empty URL that does not end in ".json";
        // WcsWebViewClient.onPageFinished hides it again.
        if (StringUtils.isNotEmpty(targetUrl) && !targetUrl.endsWith(".json")) {
            showProgressView();
        }
        setContentView(webView);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes this activity to page JavaScript under the name "android"; from API 17 on, only
        // methods annotated with @JavascriptInterface are callable.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WcsWebViewClient(webView));
        webView.setWebChromeClient(new WcsWebChromeClient(webView));

        boolean urlEncoded = (getIntegerExtra("encoded", 0) == 1);
        if (urlEncoded) {
            try {
                targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        webView.loadUrl(targetUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_activity_activity, menu);


        MenuItem msgItem = menu.findItem(R.id.action_msg);
        // The message item consumes its clicks without any action.
        msgItem.setOnMenuItemClickListener(item -> true);

        shareItem = menu.findItem(R.id.menu_item_share);
        shareItem.setOnMenuItemClickListener(item -> {
            executeShare();
            return true;
        });

        // Sharing is offered only in the China edition; elsewhere the item is hidden.
        if (!SystemService.getInstance().isChinaEdition()) {
            shareItem.setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only with no history left does the default
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void selectImgDialog() {
        // This activity is the sheet's listener, so the user's choice comes back through
        // onClick(int).
        ActionSheet.showSheet(this, this, null);
    }


    private void dispatchTakePictureIntent() {
        selectImgDialog();

    }

    @Override
    protected void settingActionBar() {
        super.settingActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button closes the screen, yet every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            close();
        }
        return true;
    }

    private void close() {
        if (isFromRegister) {
            finish();
            overridePendingTransition(0, R.anim.scale_full2zero);
        } else {
            ActivityUtility.finish(WebActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void executeShare() {
    }

    public String getPageId() {
        if (StringUtils.isEmpty(targetUrl)) {
            return "";
        }

        return targetUrl.substring(targetUrl.length() - 1 - 10, targetUrl.length() - 1);
    }

    @Override
    public void onClick(int which) {
        // Values come from the ActionSheet: 100 opens the image picker, 200 the camera, and 300 or
        // 400 release the pending callback with null so the page can ask again.
        switch (which) {
            case 100:
                Log.wtf("WebActivity", "相册");
                chosePic();
                break;
            case 200:
                Log.wtf("WebActivity", "拍照");
                takePhoto();
                break;
            case 300:
                Log.wtf("WebActivity", "取消");
                clearUploadCallBack();
                break;
            case 400:
                Log.wtf("WebActivity", "取消1111");
                clearUploadCallBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets subscribers reload assignment data after this page closes.
        if (isClickShensuButton) {
            EventBus.getDefault().post(new AssignmentRefreshEvent(true));
        }
    }

    /**
     * Routes the page's file requests, in both the single-Uri and the array form, into the action
     * sheet flow.
     */
    private class WcsWebChromeClient extends MundoChromeClient {

        public WcsWebChromeClient(MundoWebView webView) {
            super(webView);
        }

        //扩展浏览器上传文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        /**
         * The openFileChooser overloads serve WebView versions older than onShowFileChooser, which
         * call them with different argument lists; all three reach openFileChooserImpl.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning false while a request is pending tells the WebView that no chooser was
            // shown for this one.
            if (mUploadCallbackAboveL != null) {
                return false;
            }
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }

    /**
     * Stores the callback first so that onActivityResult or clearUploadCallBack can answer it
     * after the sheet choice.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadCallbackAboveL = uploadMsg;
        dispatchTakePictureIntent();
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        dispatchTakePictureIntent();
    }

    String mCurrentPhotoPath = null;
    String FileName = "forum";

    /**
     * Builds <external storage>/forum/<current millis>.jpg, creating the folder when it is
     * missing, and remembers the absolute path for the camera fallback in onActivityResultAboveL.
     */
    private File createImageFile() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + FileName);
        if (!file.exists()) {
            file.mkdirs();
        }

        File image = new File(Environment.getExternalStorageDirectory() + "/" + FileName + "/", System.currentTimeMillis() + ".jpg");

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private static final int CAMERA_RESULT = 5173;

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture; the pending callback is
        // then released at once.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            Uri imageUri = null;
            try {
                photoFile = createImageFile();
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for this app. On IOException imageUri stays null and the camera starts
                // without a file target.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, CAMERA_RESULT);
        } else {
            clearUploadCallBack();
        }

    }

    private void chosePic() {
        Intent choosePicture = new Intent(Intent.ACTION_GET_CONTENT);
        // The chooser gets a null title, so the system default is shown.
        choosePicture.setType("image/*");
        startActivityForResult(Intent.createChooser(choosePicture, null), REQ_CHOOSE);
    }

    private void clearUploadCallBack() {
        // Only the callback that matches the running API level is answered with null and cleared:
        // the single-Uri one before Lollipop, the array one from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        } else {
            if (null != mUploadCallbackAboveL) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are left to the superclass call above.
        if (requestCode == CAMERA_RESULT || requestCode == REQ_CHOOSE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            // Only the single-Uri path uses this value; the array path reads the intent itself.
            Uri result = intent == null ? null : intent.getData();

            // A pending array callback takes precedence over the single-Uri one.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                Log.wtf("WebActivity", "result1:" + result);
                if (null == result) {
                    clearUploadCallBack();
                } else {
                    mUploadMessage.onReceiveValue(result);
                }
            }
        }
    }

    /**
     * For the camera, URIs come from the intent's clip data, then its data string (which replaces
     * them), and finally the saved photo file. The picker passes its single data URI or null, and
     * any other code answers null. The callback is cleared at the end in every case.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (mUploadCallbackAboveL == null) {
            return;
        }
        if (requestCode == CAMERA_RESULT) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();

                ClipData clipData = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clipData = intent.getClipData();
                }

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string wins over any clip data collected above.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            // A camera given EXTRA_OUTPUT often returns no data, so the file from createImageFile
            // is sent instead, but only when the result was OK.
            if (resultCode == RESULT_OK && results == null && mCurrentPhotoPath != null) {
                // No data returned: use the photo file written by the camera
                File f = new File(mCurrentPhotoPath);
                Uri contentUri = Uri.fromFile(f);
                // The media scanner broadcast lets gallery apps pick up the new photo.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                Uri result = Uri.fromFile(f);
                results = new Uri[]{result};
            }
            // results stays null for a cancelled capture, which the WebView treats as no file
            // chosen.
            mUploadCallbackAboveL.onReceiveValue(results);
        } else if (requestCode == REQ_CHOOSE) {
            // 相册
            Uri results = null;

            if (intent != null) {
                results = intent.getData() == null ? null : intent.getData();
            }

            if (results == null) {
                mUploadCallbackAboveL.onReceiveValue(null);
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{results});
            }

        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Clearing here lets onShowFileChooser accept the next request.
        mUploadCallbackAboveL = null;
    }

    private class WcsWebViewClient extends MundoWebViewClient {
        public WcsWebViewClient(MundoWebView view) {
            super(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Below Oreo, non-WCS URLs go to the parent client's handling; from Oreo on they load
            // in this same view. WCS URLs are opened in another screen with the URL as intent
            // data, and true stops this WebView from loading them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!LabaURLUtil.isWCSUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    ActivityUtility.switchTo(WebActivity.this, intent);
                    return true;
                }
            } else {
                if (!LabaURLUtil.isWCSUrl(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    ActivityUtility.switchTo(WebActivity.this, intent);
                    return true;
                }
            }
        }
    }

}
