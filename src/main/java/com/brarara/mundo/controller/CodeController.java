/*
 * Bridges page requests for barcode scanning to native scanner activities. scanCode reads options
 * from the JSON arguments, picks the continuous scanner or the single-shot live scanner, and
 * launches it through MundoActivity so this controller receives the result. onActivityResult turns
 * the returned extras into a reply through jsCallbackContext: an array in continuous mode,
 * otherwise an object with code, type and an optional image path. The needImage and continues
 * fields carry the choices from scanCode to the result handler, so a second scan started before
 * the first returns overwrites them.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.common.MundoConstants;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.scanv2.CaptureActivity;
import com.brarara.wcs.scanv3.LiveBarcodeScanningActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class CodeController extends MundoController {

    protected static final String TAG = "ScanqrcodeController";

    private String savePath;
    private boolean needImage;
    private boolean continues;

    /**
     * type int 扫描类型
     * needImage：是否需要传生成的图片过去
     * loadFromAlbum 是否支持从相册导入
     * savePath    扫描图片的保存路径
     * price 是否有显示价格样式
     * continues true 连续扫描
     * channel、taskId、category字段传给扫描页面
     */
    public void scanCode(JsonObject arguments) {
        savePath = null;
        needImage = false;
        continues = false;
        int type = JsonUtil.jsonElementToInteger(arguments.get("type"));
        needImage = JsonUtil.jsonElementToBoolean(arguments.get("needImage"));
        boolean loadFromAlbum = JsonUtil.jsonElementToBoolean(arguments.get("loadFromAlbum"));
        String savePath = JsonUtil.jsonElementToString(arguments.get("savePath"));
        String channel=JsonUtil.jsonElementToString(arguments.get("channel"));
        String taskId=JsonUtil.jsonElementToString(arguments.get("taskId"));
        String category=JsonUtil.jsonElementToString(arguments.get("category"));
        continues = JsonUtil.jsonElementToBoolean(arguments.get("continues"));
        boolean price = JsonUtil.jsonElementToBoolean(arguments.get("price"));
        // Copied into a String[] of the same length; only the continuous scanner receives it.
        JsonArray codesArray = JsonUtil.jsonElementToArray(arguments.get("codes"));
        Activity activity = mMundoWebView.getMundoActivity();
        Intent intent;
        String[] codes = new String[codesArray.size()];
        for (int i = 0, length = codesArray.size(); i < length; i++) {
            codes[i] = JsonUtils.jsonElementToString(codesArray.get(i));
        }
        // continues selects CaptureActivity, which also gets the codes list; otherwise
        // LiveBarcodeScanningActivity is used without it.
        if (continues) {
            intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra("codes", codes);
        } else {
            intent = new Intent(activity, LiveBarcodeScanningActivity.class);
        }
        // The same option extras go to either scanner, and the launch below passes this controller
        // so MundoActivity routes the result back here and clears keepRunning until the scanner
        // returns.
        intent.putExtra("scanType", type);
        intent.putExtra("loadFromAlbum", loadFromAlbum);
        intent.putExtra("scanSavePath", savePath);
        intent.putExtra("price",price);
        intent.putExtra("needImage", needImage);
        intent.putExtra("channel", channel);
        intent.putExtra("taskId", taskId);
        intent.putExtra("category", category);
        ((MundoActivity) activity).startActivityForResult(this, intent,
                MundoConstants.REQUEST_CODE_PREVIEW_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with REQUEST_CODE_PREVIEW_IMAGE produces a success; other OK request
        // codes send nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case MundoConstants.REQUEST_CODE_PREVIEW_IMAGE:
                        // Continuous mode expects a JSON array string in the jsonStr extra; an
                        // empty or missing string sends no reply at all.
                        if (continues) {
                            String jsonStr = data.getStringExtra("jsonStr");
                            if (StringUtils.isNotEmpty(jsonStr)) {
                                jsCallbackContext.success(JsonUtil.jsonElementToArray((new JsonParser()).parse(jsonStr)));
                            }
                        } else {
                            String codeString = data.getStringExtra("scanQrCodeResult");
                            String imagePath = data.getStringExtra("imagePath");
                            // codeType is -1 when the scanner did not set it.
                            int codeType = data.getIntExtra("codeType", -1);
                            String barcodeType = data.getStringExtra("barcodeType");

                            JsonObject result = new JsonObject();
                            result.addProperty("code", codeString);
                            result.addProperty("type", codeType);
                            result.addProperty("barcodeType", barcodeType);
                            Log.wtf("scanCode1",imagePath);
                            // When the reported file is missing, its last four characters are
                            // replaced, so /sdcard/scan/a.jpg becomes /sdcard/scan/a.webp; the new
                            // path is not checked for existence.
                            if (imagePath != null && !new File(imagePath).exists()) {
                                int pos = imagePath.length() - 4;
                                imagePath = imagePath.substring(0, pos) + ".webp";
                            }
                            // The path is sent only when the page asked for needImage.
                            if (needImage) {
                                result.addProperty("imagePath", imagePath);
                            }
                            jsCallbackContext.success(result);
                            break;
                        }
                }
                break;
            // Cancellation and any other result code send an empty error object when a callback
            // context is set.
            case Activity.RESULT_CANCELED:
            default:
                JsonObject errorResult = new JsonObject();
                if (jsCallbackContext != null) {
                    jsCallbackContext.error(errorResult);
                }
        }
    }

}
