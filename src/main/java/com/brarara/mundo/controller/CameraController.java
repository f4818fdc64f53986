/*
 * Connects a JavaScript-side caller (options arrive as a JsonObject and results go back through
 * jsCallbackContext) to photo and video capture or selection. takePicture checks free storage,
 * resets and reads the options into fields, then builds a list of localized choices and runs the
 * chosen one, directly when there is a single choice or through a dialog otherwise. Each choice
 * starts an activity for a result. onActivityResult shows a progress HUD and then either reports
 * the returned paths as they are or rescales them on an io thread, fetching a location first when
 * metadata is wanted and no fix is cached. The option fields are shared between launch and result,
 * so they must still hold the current request's values when the result arrives.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.GpsDirectory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.R;
import com.brarara.mundo.util.ExifHelper;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.gallery.PreviewImageActivity;
import net.sourceforge.ralsario.gallery.SelectPhotoActivity;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds one request's options in instance fields from getParams until the next resetParams, and
 * also keeps location state (mLocationInfo, latitude, longitude) across requests until onDestroy.
 */
public class CameraController extends MundoController {

    protected static final String TAG = "CameraController";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; pickImage
     * and imageGallery both use RESULT_PICK_PICTURE, so their results take the same path.
     */
    public static final int RESULT_CAPTURE_PICTURE = 0;
    public static final int RESULT_PICK_PICTURE = 1;
    public static final int RESULT_CAPTURE_VIDEO = 2;
    public static final int RESULT_PICK_VIDEO = 3;

    /**
     * Codes for picks made through the custom-scheme album in pickImageFromWeicha;
     * onActivityResult reports their paths directly without rescaling.
     */
    public static final int RESULT_PICK_PICTURE_WITH_WEICHA = 4;
    public static final int RESULT_PICK_VIDEO_WITH_WEICHA = 5;


    // Value of PictureOptions.sourceType
    public static final int SOURCE_TYPE_CAPTURE = 0;
    /**
     * ALBUM and ALL lead to the same showAlbumImageFlag of 1 in pickImage and imageGallery; only
     * CAPTURE gives 0.
     */
    public static final int SOURCE_TYPE_ALBUM = 1;
    public static final int SOURCE_TYPE_ALL = 2;

    // Value of PictureOptions.mediaType
    public static final int MEDIA_TYPE_PHOTO = 0;
    /**
     * MEDIA_TYPE_ALL enables both the photo and the video sections of setDialogItem.
     */
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_ALL = 2;

    // EncodingType
    private static final int JPEG = 0;
    /**
     * getCompressFormat maps JPEG to JPEG and every other value, MP4 included, to PNG.
     */
    private static final int PNG = 1;
    private static final int MP4 = 2;

    /**
     * Compared against the SOURCE_TYPE_* constants; values other than 0, 1 or 2 add no capture or
     * album entry in setDialogItem.
     */
    private int sourceType;
    private int mediaType;
    private int encodingType;
    /**
     * Passed both to the camera activity and to scaleImageTo; resetParams sets 10 and getParams
     * then overwrites it with the "quality" option.
     */
    private int quality;
    /**
     * Adds the task-folder entries to the dialog and, together with FROM_TASK_ALBUM, points the
     * picker at the task folder.
     */
    private boolean selectFromSavePath;
    private boolean selectFromSharePath;
    private boolean writeMetadata;
    /**
     * Stays -1 when the "targetSize" option lacks a width or height.
     */
    private int targetWidth;
    private int targetHeight;
    private boolean saveToPhotoAlbum;
    private boolean onOrder;
    /**
     * Becomes useSingleShot 0 when true and 1 when false; video capture always gets 1 whatever
     * this holds.
     */
    private boolean continues;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbnailQuality;
    /**
     * getParams reads it with no fallback, while imageGallery falls back to 300.
     */
    private int maxCount;
    /**
     * In milliseconds; getTakePhotoParams divides it by 1000 with integer division.
     */
    private int maxDuration;
    private String savePath;
    private int roi;
    /**
     * Sends album picks straight to processing without a location request, and lets
     * optionalLatitude/optionalLongitude replace the location in getImageMetadata.
     */
    private boolean superPermission;
    private boolean blurDetect;
    private boolean isSaveBlurPhoto;
    /**
     * Sent to the camera and, through getTakePhotoParams, to the photo picker; getParams falls
     * back to 100.
     */
    private int blurThreshold;
    private boolean correctOrientation;
    /**
     * Passed inverted: true becomes 0 and false becomes 1 in getTakePhotoParams.
     */
    private boolean protune = false;
    private float centerCropRatio;
    private int fps;

    /**
     * Stitch mode only takes effect for capture models above 0, that is the complex and simple
     * modes.
     */
    private boolean isStitch = false;
    /**
     * -1 unless the option gives one; 0 and 1 pick different dialog entries when no orders arrive,
     * any other value is handled like 0.
     */
    private int stitchType = -1;
    private double verticalOverlap;
    private double horizontalOverlap;
    /**
     * Rebuilt in every getParams call from the "imagePath" of each "stitchPaths" entry; forwarded
     * to the camera only for stitch captures.
     */
    private ArrayList<String> stitchPaths;
    /**
     * Holds "metadata.order" of stitch entries only where present, so it can be shorter than
     * stitchPaths; a "-" in its first value selects the complex mode.
     */
    private ArrayList<String> orders;

    /**
     * -1 means unset; both values must differ from -1 and superPermission must be true before they
     * replace the location.
     */
    private double optionalLatitude = -1, optionalLongitude = -1;


    /**
     * Compared with showFileAvailable, which returns mebibytes, so at least 1024 MiB must be free.
     */
    public static final int AVAILABLE_SPACE = 1024;
    /**
     * Static, so it is shared by all instances; action sets it for the task entries and
     * resetParams clears it, and onActivityResult uses it to report picked paths without
     * rescaling.
     */
    public static boolean FROM_TASK_ALBUM;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Location fix from LocationService; while non-null, later metadata requests skip fetching a
     * new one, and it is only cleared in onDestroy.
     */
    private BaseLocationService.LocationInfo mLocationInfo = null;
    /**
     * Last known fix from the system LocationManager when offline; -1 means none, and
     * getImageMetadata uses it as the last fallback.
     */
    private double latitude = -1, longitude = -1;
    /**
     * Only set on the offline path of processImageAfterRequestLocation; onDestroy removes the
     * listener's updates only if it is set.
     */
    private LocationManager locationManager;
    private String provider;

    /**
     * Its callbacks have empty bodies; it is registered for updates in
     * processImageAfterRequestLocation and removed in onDestroy.
     */
    LocationListener locationListener = new LocationListener() {

        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {

        }
    };


    /**
     * The "yyyy-MM-dd HH:mm:ss" pattern used for every "date" value this class outputs and for
     * normalizing EXIF dates.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Assigned on the UI thread by showKProgressHUD and dismissed by dismissDialog.
     */
    private KProgressHUD mDialog;
    /**
     * Labels from string resources; action maps a label back to its behaviour by comparing text,
     * and resetParams clears the list so labels of one request do not pile onto the next.
     */
    private List<String> dialogItems = new ArrayList<>();
    /**
     * Location subscriptions that onDestroy disposes if still active.
     */
    private List<Disposable> disposables = new ArrayList<>();

    /**
     * A single high-accuracy location update with no city code lookup.
     */
    private LocationParams mLocationParams = new LocationParams.Builder()
            .setAccuracy(LocationAccuracy.HIGH)
            .setDistance(100)
            .setInterval(0)
            //设置更新位置的次数
            .setNumUpdate(1)
            .setLocationType(LocationParams.LocationType.BAIDU)
            .setGetCityCode(false)
            .build();


    /**
     * Resets options, deletes the temp folder, drops the cached fix, disposes pending location
     * subscriptions so their callbacks no longer run, and stops system location updates before the
     * superclass tears down.
     */
    @Override
    public void onDestroy() {
        resetParams();
        cleanTempFile();
        mLocationInfo = null;
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Path of MediaService's "tmp" image cache folder; cleanTempFile deletes the whole folder.
     */
    private String getTempDir() {
        return MediaService.getInstance().getImageCacheDir("tmp").getPath();
    }

    /**
     * Entry point for a capture or pick request. resetParams must run before setDialogItem so
     * dialogItems starts empty; when less than 1024 MiB is free, isAvailableSpace shows a toast
     * and the caller gets an error carrying an empty JSON object.
     */
    public void takePicture(final JsonObject options) {
        if (isAvailableSpace()) {
            resetParams();
            getParams(options);
            setDialogItem();
        } else {
            jsCallbackContext.error(new JsonObject());
        }
    }

    /**
     * Ignores the options and only deletes the temp folder.
     */
    public void cleanup(final JsonObject options) {
        cleanTempFile();
    }

    /**
     * Starts the camera activity; action passes model 0 for a plain photo, 1 for the complex mode
     * and 2 for the simple mode.
     */
    private void capturePicture(final int model) {
        Intent cameraIntent = new Intent(mMundoActivity, MainActivity.class);

        cameraIntent.putExtra("takePhotoParams", getTakePhotoParams(false, model));
        // Earlier stitch images are forwarded only for a stitch capture with model above 0 and at
        // least one path; orders goes along even when it is empty.
        if (stitchPaths.size() > 0 && isStitch && model > 0) {
            cameraIntent.putStringArrayListExtra("stitchPaths", stitchPaths);
            cameraIntent.putStringArrayListExtra("orders", orders);
        }
        cameraIntent.putExtra("model", model);
        // Every model returns with RESULT_CAPTURE_PICTURE, so onActivityResult handles all models
        // alike.
        mMundoActivity.startActivityForResult(this, cameraIntent, RESULT_CAPTURE_PICTURE);
    }

    /**
     * Uses model 0, so getTakePhotoParams turns stitching off and single-shot on for video.
     */
    private void captureVideo() {
        Intent intent = new Intent(mMundoActivity, MainActivity.class);
        intent.putExtra("takePhotoParams", getTakePhotoParams(true, 0));
        mMundoActivity.startActivityForResult(this, intent, RESULT_CAPTURE_VIDEO);
    }

    /**
     * Opens the photo picker with the current limits; getTakePhotoParams is built here only to
     * read the blur threshold.
     */
    private void pickImage() {
        Intent intent = new Intent(mMundoActivity, SelectPhotoActivity.class);
        intent.putExtra("maxNum", maxCount);
        intent.putExtra("isOrder", onOrder);
        intent.putExtra("selectedPhotoLimit", 100);
        intent.putExtra("photoBlurThreshold", getTakePhotoParams(true, 0).getBlurThreshold());
        intent.putExtra("assignmentId", savePath);

        // The task folder is offered only when the pick came from a task entry (FROM_TASK_ALBUM)
        // and the request allowed selection from the save path.
        if (selectFromSavePath && FROM_TASK_ALBUM) {
            intent.putExtra("selectedPhotoFolderPath", MediaService.getInstance().getImageFilesDir(savePath).getPath());
            intent.putExtra("selectFromSavePath", selectFromSavePath);
        }
        if (sourceType == SOURCE_TYPE_ALBUM) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else if (sourceType == SOURCE_TYPE_ALL) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else {
            intent.putExtra("showAlbumImageFlag", 0);
        }
        mMundoActivity.startActivityForResult(this, intent, RESULT_PICK_PICTURE);
    }

    /**
     * Reads only five options itself instead of calling getParams or resetParams, so fields such
     * as onOrder keep their previous values. It always opens the picker on the task's image, movie
     * and audio folders; the result comes back as RESULT_PICK_PICTURE, so its handling depends on
     * FROM_TASK_ALBUM and the metadata flags left from earlier.
     */
    public void imageGallery(JsonObject options) {
        this.savePath = JsonUtil.jsonElementToString(options.get("savePath"));
        this.sourceType = JsonUtil.jsonElementToInteger(options.get("sourceType"));
        this.mediaType = JsonUtil.jsonElementToInteger(options.get("mediaType"));
        this.selectFromSavePath = JsonUtil.jsonElementToBoolean(options.get("selectFromSavePath"));
        this.maxCount = JsonUtil.jsonElementToInteger(options.get("maxCount"), 300);

        Intent intent = new Intent(mMundoActivity, SelectPhotoActivity.class);
        intent.putExtra("isOrder", onOrder);
        intent.putExtra("selectedPhotoLimit", 100);
        intent.putExtra("mediaType", this.mediaType);

        intent.putExtra("assignmentId", savePath);
        intent.putExtra("selectedPhotoFolderPath", MediaService.getInstance().getImageFilesDir(savePath).getPath());
        intent.putExtra("selectFromSavePath", true);
        intent.putExtra("imageGallery", true);
        intent.putExtra("selectedVideoFolderPath", MediaService.getInstance().getMovieFilesDir(savePath).getPath());
        intent.putExtra("selectedAudioFolderPath", MediaService.getInstance().getAudioFilesDir(savePath).getPath());
        if (sourceType == SOURCE_TYPE_ALBUM) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else if (sourceType == SOURCE_TYPE_ALL) {
            intent.putExtra("showAlbumImageFlag", 1);
        } else {
            intent.putExtra("showAlbumImageFlag", 0);
        }
        mMundoActivity.startActivityForResult(this, intent, RESULT_PICK_PICTURE);
    }

    /**
     * Opens the picker in video mode; no showAlbumImageFlag is sent here, unlike pickImage.
     */
    private void pickVideo() {
        Intent intent = new Intent(mMundoActivity, SelectPhotoActivity.class);
        intent.putExtra("maxNum", maxCount);
        intent.putExtra("isOrder", onOrder);
        intent.putExtra("selectedPhotoLimit", 100);
        intent.putExtra("isVideo", true);

        // The task's movie folder is used, under the same key as for photos, only for task-entry
        // picks.
        if (selectFromSavePath && FROM_TASK_ALBUM) {
            intent.putExtra("selectedPhotoFolderPath", MediaService.getInstance().getMovieFilesDir(savePath).getPath());
            intent.putExtra("selectFromSavePath", selectFromSavePath);
        }
        mMundoActivity.startActivityForResult(this, intent, RESULT_PICK_VIDEO);
    }

    /**
     * Returns free external storage in MiB, or 0 when storage is not mounted. For example 262144
     * available blocks of 4096 bytes give 1073741824 bytes, which is 1024.0 MiB.
     */
    public static double showFileAvailable(Context context) {
        File path = null;
        long size = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }
        // Dividing by 1024.0 twice converts bytes to mebibytes as a double.
        return size / 1024.0 / 1024.0;
    }

    /**
     * True only for at least 1024 MiB free; 1023.5 MiB fails and shows the localized storage
     * warning.
     */
    public boolean isAvailableSpace() {
        double availableSpace = showFileAvailable(mMundoActivity);
        if (availableSpace < AVAILABLE_SPACE) {
            Toast.makeText(mMundoActivity, mMundoActivity.getResources().getString(R.string.record_check_available_faild, 1), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens a custom-scheme album URI with ACTION_VIEW, passing savePath as the assignment and the
     * media type; "photo" uses the photo request code and any other type the video code.
     */
    private void pickImageFromWeicha(String type) {
        try {
            Uri startUri = Uri.parse("weicha://album?assignmentId=" + savePath + "&type=" + type);
            Intent intent = new Intent(Intent.ACTION_VIEW, startUri);
            if ("photo".equals(type)) {
                mMundoActivity.startActivityForResult(this, intent, RESULT_PICK_PICTURE_WITH_WEICHA);
            } else {
                mMundoActivity.startActivityForResult(this, intent, RESULT_PICK_VIDEO_WITH_WEICHA);
            }
        } catch (Exception e) {
            Toast.makeText(mMundoActivity, mMundoActivity.getResources().getString(R.string.check_weicha), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies every supported option into fields; where a second argument is given it is the
     * fallback passed to JsonUtil, such as 50 for thumbnailQuality, 100 for blurThreshold and -1
     * for fps, stitchType and the sizes.
     */
    private void getParams(JsonObject options) {
        this.sourceType = JsonUtil.jsonElementToInteger(options.get("sourceType"));
        this.mediaType = JsonUtil.jsonElementToInteger(options.get("mediaType"));
        this.encodingType = JsonUtil.jsonElementToInteger(options.get("encodingType"));
        this.quality = JsonUtil.jsonElementToInteger(options.get("quality"));
        this.thumbnailQuality = JsonUtil.jsonElementToInteger(options.get("thumbnailQuality"), 50);

        // "targetSize" and "thumbnailSize" are nested objects whose width and height fall back to
        // -1 separately.
        JsonObject targetSize = JsonUtil.jsonElementToJsonObject(options.get("targetSize"));
        this.targetWidth = JsonUtil.jsonElementToInteger(targetSize.get("width"), -1);
        this.targetHeight = JsonUtil.jsonElementToInteger(targetSize.get("height"), -1);
        this.maxCount = JsonUtil.jsonElementToInteger(options.get("maxCount"));

        this.roi = JsonUtil.jsonElementToInteger(options.get("roi"));

        JsonObject thumbnailSize = JsonUtil.jsonElementToJsonObject(options.get("thumbnailSize"));
        this.thumbWidth = JsonUtil.jsonElementToInteger(thumbnailSize.get("width"), -1);
        this.thumbHeight = JsonUtil.jsonElementToInteger(thumbnailSize.get("height"), -1);
        this.isSaveBlurPhoto = JsonUtil.jsonElementToBoolean(options.get("isSaveBlurPhoto"));

        this.writeMetadata = JsonUtil.jsonElementToBoolean(options.get("writeMetadata"));

        this.selectFromSavePath = JsonUtil.jsonElementToBoolean(options.get("selectFromSavePath"));
        this.selectFromSharePath = JsonUtil.jsonElementToBoolean(options.get("selectFromSharePath"));
        this.saveToPhotoAlbum = JsonUtil.jsonElementToBoolean(options.get("saveToPhotoAlbum"));
        this.correctOrientation = JsonUtil.jsonElementToBoolean(options.get("correctOrientation"));
        this.continues = JsonUtil.jsonElementToBoolean(options.get("continues"));
        this.onOrder = JsonUtil.jsonElementToBoolean(options.get("onOrder"));
        this.savePath = JsonUtil.jsonElementToString(options.get("savePath"));

        this.maxDuration = JsonUtil.jsonElementToInteger(options.get("maxDuration"));
        this.protune = JsonUtil.jsonElementToBoolean(options.get("protune"));

        this.blurThreshold = JsonUtil.jsonElementToInteger(options.get("blurThreshold"), 100);
        this.blurDetect = JsonUtil.jsonElementToBoolean(options.get("blurDetect"));
        this.fps = JsonUtil.jsonElementToInteger(options.get("fps"), -1);

        this.centerCropRatio = JsonUtil.jsonElementToFloat(options.get("centerCropRatio"));

        this.isStitch = JsonUtil.jsonElementToBoolean(options.get("isStitch"));
        this.stitchType = JsonUtil.jsonElementToInteger(options.get("stitchType"), -1);
        this.verticalOverlap = JsonUtils.jsonElementToDouble(options.get("verticalOverlap"));
        this.horizontalOverlap = JsonUtils.jsonElementToDouble(options.get("horizontalOverlap"));

        // Held as raw JSON until the scalar options are read, then turned into the stitchPaths and
        // orders lists below.
        JsonArray stitchPaths = JsonUtils.jsonElementToArray(options.get("stitchPaths"));

        this.superPermission = JsonUtil.jsonElementToBoolean(options.get("superPermission"));
        this.optionalLatitude = JsonUtils.jsonElementToDouble(options.get("optionalLatitude"));
        this.optionalLongitude = JsonUtils.jsonElementToDouble(options.get("optionalLongitude"));

        // New lists on every call so stitch data of an earlier request does not carry over.
        this.stitchPaths = new ArrayList<>();
        this.orders = new ArrayList<>();
        JsonObject stitchPath = new JsonObject();
        // Each entry is cast to an object with a "metadata" object; an order is added only when
        // that metadata has one, while imagePath is added for every entry.
        for (int i = 0; i < stitchPaths.size(); ++i) {
            stitchPath = (JsonObject) stitchPaths.get(i);
            if (((JsonObject) stitchPath.get("metadata")).get("order") != null) {
                orders.add(JsonUtil.jsonElementToString(((JsonObject) stitchPath.get("metadata")).get("order")));
            }
            this.stitchPaths.add(JsonUtil.jsonElementToString(stitchPath.get("imagePath")));
        }
    }

    /**
     * Adds photo entries first, then video entries, so the dialog order follows that. For example
     * mediaType ALL and sourceType ALL with no share or task options give four entries: photo,
     * photo album, video, video album. With no entries nothing runs and no callback is sent.
     */
    private void setDialogItem() {
        if (mediaType == MEDIA_TYPE_PHOTO || mediaType == MEDIA_TYPE_ALL) {
            if (sourceType == SOURCE_TYPE_CAPTURE) {
                if (isStitch) {
                    // When the incoming stitch paths already carry orders, only the matching mode
                    // is offered: a "-" in the first order means complex, otherwise simple.
                    if (orders.size() > 0) {
                        if (orders.get(0).contains("-")) {

                            dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_complex));

                        } else {
                            dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_simple));
                        }
                    } else {
                        // With no orders, stitchType 1 offers only the plain photo when stitch
                        // paths already exist and all three modes otherwise; any other stitchType
                        // offers simple and complex.
                        if (stitchType == 0) {
                            dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_simple));
                            dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_complex));
                        } else if (stitchType == 1) {
                            if (stitchPaths.size() > 0) {
                                dialogItems.add(mMundoActivity.getResources().getString(R.string.mundo_photo));
                            } else {
                                dialogItems.add(mMundoActivity.getResources().getString(R.string.mundo_photo));
                                dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_simple));
                                dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_complex));
                            }
                        } else {
                            dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_simple));
                            dialogItems.add(mMundoActivity.getResources().getString(R.string.photo_model_complex));
                        }
                    }
                } else {
                    dialogItems.add(mMundoActivity.getResources().getString(R.string.mundo_photo));
                }
            } else if (sourceType == SOURCE_TYPE_ALBUM) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_photo_album));
            } else if (sourceType == SOURCE_TYPE_ALL) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.mundo_photo));
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_photo_album));
            }
            // Share and task entries are appended after the capture and album entries of the same
            // media section.
            if (selectFromSharePath) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_photo_share));
            }
            if (selectFromSavePath) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_photo_task));
            }
        }

        if (mediaType == MEDIA_TYPE_VIDEO || mediaType == MEDIA_TYPE_ALL) {
            if (sourceType == SOURCE_TYPE_CAPTURE) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.mundo_video));
            } else if (sourceType == SOURCE_TYPE_ALBUM) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_video_album));
            } else if (sourceType == SOURCE_TYPE_ALL) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.mundo_video));
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_video_album));
            }
            if (selectFromSharePath) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_video_share));
            }
            if (selectFromSavePath) {
                dialogItems.add(mMundoActivity.getResources().getString(R.string.select_video_task));
            }
        }

        // A single entry runs at once without a dialog.
        if (dialogItems.size() == 1) {
            action(dialogItems.get(0));
            return;
        } else if (dialogItems.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mMundoActivity);
            builder.setTitle(mMundoActivity.getResources().getString(R.string.operate));
            final String[] str = new String[dialogItems.size()];
            for (int i = 0; i < str.length; i++) {
                str[i] = dialogItems.get(i);
            }
            // The click index is looked up in dialogItems, so the list must not change while the
            // dialog is open.
            builder.setItems(str, (dialog, which) -> action(dialogItems.get(which)));
            builder.create().show();
        }
    }

    /**
     * Compares the label with each resource string in turn and runs the first match. The task
     * entries set FROM_TASK_ALBUM before picking so both the picker launch and onActivityResult
     * see it.
     */
    private void action(String action) {
        if (mMundoActivity.getResources().getString(R.string.mundo_photo).equals(action)) {
            capturePicture(0);
        } else if (mMundoActivity.getResources().getString(R.string.photo_model_complex).equals(action)) {
            capturePicture(1);
        } else if (mMundoActivity.getResources().getString(R.string.photo_model_simple).equals(action)) {
            capturePicture(2);
        } else if (mMundoActivity.getResources().getString(R.string.select_photo_album).equals(action)) {
            pickImage();
        } else if (mMundoActivity.getResources().getString(R.string.select_photo_share).equals(action)) {
            pickImageFromWeicha("photo");
        } else if (mMundoActivity.getResources().getString(R.string.select_photo_task).equals(action)) {
            FROM_TASK_ALBUM = true;
            pickImage();
        } else if (mMundoActivity.getResources().getString(R.string.mundo_video).equals(action)) {
            captureVideo();
        } else if (mMundoActivity.getResources().getString(R.string.select_video_album).equals(action)) {
            pickVideo();
        } else if (mMundoActivity.getResources().getString(R.string.select_video_share).equals(action)) {
            pickImageFromWeicha("video");
        } else if (mMundoActivity.getResources().getString(R.string.select_video_task).equals(action)) {
            FROM_TASK_ALBUM = true;
            pickVideo();
        }
    }

    /**
     * Packs the current options for the camera or picker activity, turning booleans into 0/1
     * integers.
     */
    private MainActivity.TakePhotoParams getTakePhotoParams(boolean isVideo, final int model) {
        MainActivity.TakePhotoParams takePhotoParams = new MainActivity.TakePhotoParams();
        takePhotoParams.setQuality(this.quality);
        takePhotoParams.setSavePath(this.savePath);
        takePhotoParams.setTargetHeight(this.targetHeight);
        takePhotoParams.setTargetWidth(this.targetWidth);
        takePhotoParams.setThumbHeight(this.thumbHeight);
        takePhotoParams.setThumbWidth(this.thumbWidth);
        takePhotoParams.setThumbnailQuality(this.thumbnailQuality);
        takePhotoParams.setMaxNum(maxCount);
        takePhotoParams.setVideoFPS(this.fps);
        if (isVideo) {
            takePhotoParams.setUseSingleShot(1);
        } else {
            // Photos honour the continues option; video always uses single-shot.
            takePhotoParams.setUseSingleShot(continues ? 0 : 1);
        }
        // The protune flag is sent inverted: true gives 0.
        takePhotoParams.setProtune(protune ? 0 : 1);
        takePhotoParams.setSaveToPhotoAlbum(saveToPhotoAlbum ? 1 : 0);
        takePhotoParams.setIsSaveBlurPhoto(isSaveBlurPhoto ? 1 : 0);
        // Milliseconds to whole seconds, for example 10500 becomes 10.
        takePhotoParams.setDuration(maxDuration / 1000);
        takePhotoParams.setVideo(isVideo ? 1 : 0);
        takePhotoParams.setCenterCropRatio(centerCropRatio);
        takePhotoParams.setBlurThreshold(blurThreshold);
        takePhotoParams.setBlurDetect(blurDetect ? 1 : 0);
        // Stitching needs both the option and a capture model above 0, so plain photos and video
        // always send 0.
        takePhotoParams.setStitch((isStitch && model > 0) ? 1 : 0);
        takePhotoParams.setVerticalOverlap(verticalOverlap);
        takePhotoParams.setHorizontalOverlap(horizontalOverlap);
        takePhotoParams.setRoi(roi);
        return takePhotoParams;
    }

    /**
     * Builds an action from the application's package name plus ".LOCAL_BROADCAST_EXIT" with
     * "remainingTime" from the "time" option, and sends it both through LocalBroadcastManager and
     * as a normal broadcast so receivers registered either way get it.
     */
    public void exitWithParam(JsonObject options) {
        localBroadcastManager = LocalBroadcastManager.getInstance(mMundoActivity);
        Intent intent = new Intent(mMundoActivity.getApplicationContext().getPackageName() + ".LOCAL_BROADCAST_EXIT");
        intent.putExtra("remainingTime", JsonUtil.jsonElementToInteger(options.get("time")));
        localBroadcastManager.sendBroadcast(intent);
        mMundoActivity.sendBroadcast(intent);
    }

    /**
     * Shows the HUD for any successful result; each branch ends in dismissDialog through
     * successCallback, processImageFromSystemAlbum or the location completion. Result codes other
     * than OK and CANCELED are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            showKProgressHUD();

            // A captured photo needs a location fetch only when metadata is wanted and no fix is
            // cached; otherwise the paths are reported as returned.
            if (requestCode == RESULT_CAPTURE_PICTURE) {
                if (writeMetadata) {
                    if (mLocationInfo == null) {
                        processImageAfterRequestLocation(false, intent);
                    } else {
                        successCallback(intent);
                    }
                } else {
                    successCallback(intent);
                }
            }

            // Starts a separate if, but the request codes are distinct, so at most one branch
            // runs.
            if (requestCode == RESULT_PICK_PICTURE) {
                // Task-folder picks are reported as they are, without rescaling or a location
                // fetch.
                if (FROM_TASK_ALBUM) {
                    successCallback(intent);
                } else if (superPermission) {
                    processImageFromSystemAlbum(intent);
                } else if (writeMetadata) {
                    if (mLocationInfo == null) {
                        processImageAfterRequestLocation(true, intent);
                    } else {
                        processImageFromSystemAlbum(intent);
                    }
                } else {
                    processImageFromSystemAlbum(intent);
                }
            } else if (requestCode == RESULT_CAPTURE_VIDEO) {
                successCallback(intent, true);
            } else if (requestCode == RESULT_PICK_VIDEO) {
                if (FROM_TASK_ALBUM) {
                    successCallback(intent, true);
                } else {
                    processImageFromSystemAlbum(intent, true);
                }
            } else if (requestCode == RESULT_PICK_PICTURE_WITH_WEICHA) {
                successCallback(intent);
            } else if (requestCode == RESULT_PICK_VIDEO_WITH_WEICHA) {
                successCallback(intent, true);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            dismissDialog();
            failPicture("Camera cancelled.");
        }
    }

    /**
     * Obtains a location and then processes the result, choosing album processing or direct
     * reporting through isAlbum. Offline it uses the system LocationManager; when connected it
     * asks LocationService for one update and stores it in mLocationInfo.
     */
    private void processImageAfterRequestLocation(boolean isAlbum, final Intent intent) {
        if (!Connectivity.isConnected(mMundoActivity)) {
            // The offline path reads the last known fix, continues at once and leaves updates
            // registered until onDestroy.
            locationManager = (LocationManager) mMundoActivity.getSystemService(Context.LOCATION_SERVICE);
            //获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders(true);
            // GPS is preferred over the network provider when both are enabled.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是Network
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                // With no enabled provider the media are processed without a new fix after a
                // toast.
                Toast.makeText(mMundoActivity, "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
                if (isAlbum) {
                    processImageFromSystemAlbum(intent);
                } else {
                    successCallback(intent);
                }
                return;
            }

            //获取Location
            Location location = locationManager.getLastKnownLocation(provider);

            // A null last known fix leaves latitude/longitude at earlier values, possibly -1.
            if (location != null) {
                //不为空,记录经纬度
                String msg = "纬度为：" + location.getLatitude() + ","
                        + "经度为：" + location.getLongitude();

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                if (isAlbum) {
                    processImageFromSystemAlbum(intent);
                } else {
                    successCallback(intent);
                }

            } else {
                if (isAlbum) {
                    processImageFromSystemAlbum(intent);
                } else {
                    successCallback(intent);
                }
            }
            //监视地理位置变化
            locationManager.requestLocationUpdates(provider, 2000, 2, locationListener);
        } else {
            // Work subscribes on the io scheduler and observes on the main thread, so success and
            // the fallbacks run on the UI thread.
            Disposable disposable = LocationService.getInstance().getLocationUpdates(mLocationParams)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseLocationService.DefaultLocationDisposable() {
                        @Override
                        public void success(BaseLocationService.LocationInfo locationInfo) {
                            // Cached so getImageMetadata can use it and later requests skip the
                            // fetch.
                            mLocationInfo = locationInfo;
                            if (isAlbum) {
                                processImageFromSystemAlbum(intent);
                            } else {
                                successCallback(intent);
                            }
                        }

                        // An exception thrown in success only logs.
                        @Override
                        public void error(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }, new Consumer<Throwable>() {
                        // A failed location request is logged and the media are processed
                        // without a fix; the processing dismisses the progress HUD.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (isAlbum) {
                                processImageFromSystemAlbum(intent);
                            } else {
                                successCallback(intent);
                            }
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // Completion of the location stream dismisses the HUD.
                            dismissDialog();
                        }
                    });
            // Kept so onDestroy can dispose the subscription if it is still running.
            disposables.add(disposable);
        }
    }

    /**
     * Posted to the UI thread, so mDialog is assigned later than this call returns; the HUD can be
     * cancelled by the user.
     */
    private void showKProgressHUD() {
        mMundoActivity.runOnUiThread(() -> mDialog = KProgressHUD.create(mMundoActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setSize(80, 80)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show());
    }

    private void successCallback(Intent intent) {
        successCallback(intent, false);
    }

    /**
     * Reports the "urls" extra as {"medias":[...]} without rescaling. Photos get EXIF metadata, an
     * order from the "order" extra for stitching and a parsed ROI; videos get their duration in
     * milliseconds and a date. Success is always sent, even with an empty array.
     */
    private void successCallback(Intent intent, boolean isVideo) {
        ArrayList<String> urls = intent.getStringArrayListExtra("urls");
        ArrayList<String> order = intent.getStringArrayListExtra("order");
        ArrayList<String> rois = intent.getStringArrayListExtra("rois");
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // The array is attached first and filled by the loop afterwards.
        if (urls == null || urls.size() == 0) {
            jsonObject.add("medias", jsonArray);
        } else {
            jsonObject.add("medias", jsonArray);
            for (int i = 0; i < urls.size(); i++) {
                JsonObject mediaObject = new JsonObject();
                JsonObject metaObject = new JsonObject();
                if (!isVideo) {
                    metaObject = getImageMetadata(urls.get(i));
                    if (!metaObject.has("date")) {
                        metaObject.addProperty("date", dateFormat.format(new Date()));
                    }
                    // The order is taken by position i from the "order" extra and is added only
                    // when the metadata has none.
                    if (isStitch && order != null && order.size() > 0 && !metaObject.has("order")) {
                        metaObject.addProperty("order", order.get(i));
                    }
                    mediaObject.add("metadata", metaObject);
                    // A ROI is attached only when the "rois" extra has a non-empty string at this
                    // position; it is parsed as JSON and wrapped in an array.
                    if (rois != null && rois.size() > i && StringUtils.isNotEmpty(rois.get(i))) {
                        JsonArray roiInfo = new JsonArray();
                        roiInfo.add(JsonUtils.parseToJsonObject(rois.get(i)));
                        mediaObject.add("roi", roiInfo);
                    }
                }
                if (StringUtils.isNotEmpty(urls.get(i))) {
                    mediaObject.addProperty("imagePath", urls.get(i));
                }
                if (isVideo) {
                    MediaPlayer player = MediaPlayer.create(mMundoActivity, Uri.parse(urls.get(i)));
                    JsonObject jsonObject1 = new JsonObject();
                    if (player != null) {
                        int duration = player.getDuration();
                        Date lastModifiedTime = getLastModifiedTimeFromVideo(urls.get(i));
                        mediaObject.addProperty("duration", duration);
                        if (!jsonObject1.has("date")) {
                            // The date is the file's modification time minus the duration; for a
                            // 30000 ms video it lies 30 seconds before the file was last written.
                            jsonObject1.addProperty("date", dateFormat.format(new Date((lastModifiedTime.getTime() - duration))));
                        }
                        mediaObject.add("metadata", jsonObject1);
                        player.release();
                    }
                }
                String baseName = FilenameUtils.getBaseName(urls.get(i));
                File imageFile = new File(urls.get(i));
                // A sibling with the same base name and a .webp extension, so "dir/IMG.jpg" is
                // also checked as "dir/IMG.webp".
                File imageWebpFile = new File(imageFile.getParent(), baseName + ".webp");
                // Media whose file and .webp sibling are both absent are left out of the result
                // without notice.
                if (!StringUtils.isEmpty(urls.get(i)) && (imageWebpFile.exists() || imageFile.exists())) {
                    jsonArray.add(mediaObject);
                }
            }

        }
        jsCallbackContext.success(jsonObject);
        dismissDialog();
    }

    /**
     * Safe to call when no HUD was shown; the dismissal runs on the UI thread.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mMundoActivity.runOnUiThread(() -> mDialog.dismiss());
        }
    }

    /**
     * Reformats text that matches the dash pattern, returns any text that does not parse
     * unchanged, and returns null for empty input.
     */
    private String parseDateTime(String dateTime) {
        if (StringUtils.isEmpty(dateTime)) {
            return null;
        }
        try {
            Date d = dateFormat.parse(dateTime);
            dateTime = dateFormat.format(d);
        } catch (ParseException ignored) {
            // keep the original text when it cannot be parsed
        }
        return dateTime;
    }

    /**
     * Returns null when the file does not exist.
     */
    private Date getLastModifiedTimeFromVideo(final String videoPath) {
        File file = new File(videoPath);
        Date lastModifiedDate = null;
        if (file.exists()) {
            long lastModifiedTime = file.lastModified();
            lastModifiedDate = new Date(lastModifiedTime);
        }
        return lastModifiedDate;
    }

    /**
     * Returns width and height as strings (empty when absent), a date, and a location when
     * writeMetadata or superPermission is set. The location comes from EXIF GPS first, then, only
     * when SystemService reports the China edition, from mLocationInfo, the "cachedLocation"
     * preference and the offline fix, in that order; superPermission's optional coordinates
     * replace it.
     */
    private JsonObject getImageMetadata(String filename) {
        JsonObject metadata = new JsonObject();

        String date = "";
        String width = "";
        String height = "";
        double latitude = -1;
        double longitude = -1;
        try {
            File file = new File(filename);
            // A missing file is retried under its .webp sibling before reading metadata.
            if (!file.exists()) {
                String baseName = FilenameUtils.getBaseName(filename);
                file = new File(file.getParent(), baseName + ".webp");
            }
            Metadata imageMetadata = ImageMetadataReader.readMetadata(file);
            Collection<GpsDirectory> gpsDirectories = imageMetadata.getDirectoriesOfType(GpsDirectory.class);
            if (gpsDirectories != null) {
                for (GpsDirectory gpsDirectory : gpsDirectories) {
                    GeoLocation geoLocation = gpsDirectory.getGeoLocation();
                    // The first GPS directory with a non-zero location wins.
                    if (geoLocation != null && !geoLocation.isZero()) {
                        latitude = geoLocation.getLatitude();
                        longitude = geoLocation.getLongitude();
                        break;
                    }
                }
            }

            // The date search stops at the first date found in a directory, while width and height
            // from later directories overwrite earlier ones.
            for (Directory directory : imageMetadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {
                    // 0x9003: DateTimeOriginal
                    if (tag.getTagType() == 0x9003 && tag.getTagName().contains("Date")) {
                        String dateTime = directory.getString(0x9003);
                        // Text containing "GMT" is parsed in the Date.toString layout before being
                        // reformatted; other text goes through parseDateTime.
                        if (StringUtils.isNotEmpty(dateTime) && dateTime.contains("GMT")) {
                            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", new Locale("ENGLISH", "CHINA"));
                            format.setLenient(true);
                            try {
                                Date dateTimeEx = format.parse(dateTime);
                                date = dateFormat.format(dateTimeEx);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            date = parseDateTime(dateTime);
                        }
                        // An empty result falls back to the current time.
                        if (StringUtils.isEmpty(date)) {
                            date = dateFormat.format(new Date());
                        }
                        if (StringUtils.isNotEmpty(date)) {
                            metadata.addProperty("date", date);
                            break;
                        }
                    }
                }
                // 0xa002 / 0xa003: ExifImageWidth / ExifImageHeight
                if (directory.containsTag(0x0000a002)) {
                    width = directory.getInt(0x0000a002) + "";
                }
                if (directory.containsTag(0x0000a003)) {
                    height = directory.getInt(0x0000a003) + "";
                }
            }

        } catch (ImageProcessingException e) {
            // Read failures are only printed; width and height stay empty and the date falls back
            // to the current time below.
            e.printStackTrace();
        } catch (MetadataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        metadata.addProperty("width", width);
        metadata.addProperty("height", height);
        JsonObject location = new JsonObject();
        if (SystemService.getInstance().isChinaEdition()) {
            if (latitude == -1 && mLocationInfo != null) {
                latitude = mLocationInfo.getLatitude();
                longitude = mLocationInfo.getLongitude();
            }

            // The preference holds JSON whose "coords" object carries "latitude" and "longitude".
            if (latitude == -1) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mMundoActivity);
                String cachedLocation = sharedPreferences.getString("cachedLocation", "");
                if (StringUtils.isNotEmpty(cachedLocation)) {
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(cachedLocation);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    jsonObject = JsonUtils.jsonElementToJsonObject(jsonObject.get("coords"));
                    latitude = JsonUtils.jsonElementToDouble(jsonObject.get("latitude"));
                    longitude = JsonUtils.jsonElementToDouble(jsonObject.get("longitude"));
                }
            }

            // The offline system fix is used only when every earlier source left -1.
            if (latitude == -1 && this.latitude != -1) {
                latitude = this.latitude;
                longitude = this.longitude;
            }

        }
        // -1 is the "no location" marker and is written as empty strings.
        if (latitude == -1) {
            location.addProperty("latitude", "");
            location.addProperty("longitude", "");
        } else {
            location.addProperty("latitude", latitude);
            location.addProperty("longitude", longitude);
        }

        // Both optional coordinates must be set, and they replace whatever location was found
        // above.
        if (superPermission) {
            if (optionalLatitude != -1 && optionalLongitude != -1) {
                location.addProperty("latitude", optionalLatitude);
                location.addProperty("longitude", optionalLongitude);
            }
        }

        // The location object is attached only when metadata writing or superPermission is on.
        if (writeMetadata) {
            metadata.add("location", location);
        } else if (superPermission) {
            metadata.add("location", location);
        }
        // Ensures a date even when no date tag was found or the read failed.
        if (StringUtils.isEmpty(date)) {
            metadata.addProperty("date", dateFormat.format(new Date()));
        }
        // Serializes the object, deletes every occurrence of the text "null" and parses it again.
        return JsonUtils.parseToJsonObject(metadata.toString().replace("null", ""));
    }

    /**
     * Sends the message as the error callback.
     */
    public void failPicture(String message) {
        jsCallbackContext.error(message);
    }

    /**
     * Restores only these defaults; other options such as blur, stitch and superPermission keep
     * their values until the next getParams. Clearing dialogItems and FROM_TASK_ALBUM prepares the
     * next request.
     */
    private void resetParams() {
        this.sourceType = SOURCE_TYPE_CAPTURE;
        this.mediaType = MEDIA_TYPE_PHOTO;
        this.encodingType = JPEG;
        this.quality = 10;
        this.targetWidth = -1;
        this.targetHeight = -1;
        this.thumbWidth = 0;
        this.thumbHeight = 0;
        this.saveToPhotoAlbum = true;
        this.correctOrientation = true;
        this.onOrder = false;
        this.maxCount = -1;
        this.roi = -1;
        this.savePath = null;
        dialogItems.clear();
        FROM_TASK_ALBUM = false;
        this.protune = false;
    }

    /**
     * Deletes the whole temp folder through FileService.
     */
    private void cleanTempFile() {
        FileService.getInstance().delFolder(getTempDir());
    }

    private void processImageFromSystemAlbum(final Intent intent) {
        processImageFromSystemAlbum(intent, false);
    }

    /**
     * Rescales album photos or builds thumbnails for videos into savePath on the io scheduler,
     * then reports {"medias":[...]} on the main thread. With no urls it only dismisses the HUD and
     * sends no callback.
     */
    private void processImageFromSystemAlbum(final Intent intent, final boolean isVideo) {
        final ArrayList<String> urls = intent.getStringArrayListExtra("urls");
        if (urls == null || urls.size() == 0) {
            dismissDialog();
            return;
        }

        // The emitter sends one value and no completion signal; the subscriber handles that single
        // value.
        Observable.create(emitter -> {
            JsonObject resultJson = new JsonObject();
            JsonArray jsonArray = new JsonArray();
            resultJson.add("medias", jsonArray);

            JsonObject preprocessedImage;
            JsonObject metadata;
            String preprocessedImagePath;

            for (String url : urls) {
                preprocessedImage = new JsonObject();
                if (isVideo) {
                    // Videos go through processMovie, which is given the thumbnail size and
                    // quality.
                    preprocessedImagePath = MediaService.getInstance()
                            .processMovie(url, savePath, new int[]{thumbWidth, thumbHeight}, thumbnailQuality);
                    MediaPlayer player = MediaPlayer.create(mMundoActivity, Uri.parse(url));
                    metadata = new JsonObject();
                    Date lastModifiedTime = getLastModifiedTimeFromVideo(url);
                    int duration = 0;
                    if (player != null) {
                        duration = player.getDuration();
                        preprocessedImage.addProperty("duration", duration);
                        player.release();
                    }
                    // The date is written only when the source file exists to give a modification
                    // time.
                    if (lastModifiedTime != null) {
                        if (!metadata.has("date")) {
                            metadata.addProperty("date", dateFormat.format(new Date((lastModifiedTime.getTime() - duration))));
                        }
                        preprocessedImage.add("metadata", metadata);
                    }
                } else {
                    // Photos are scaled to the target and thumbnail sizes under the "album" label,
                    // in the format from getCompressFormat.
                    preprocessedImagePath = MediaService.getInstance().scaleImageTo(url, savePath, "", new int[]{targetWidth, targetHeight},
                            new int[]{thumbWidth, thumbHeight}, quality, thumbnailQuality, "album", getCompressFormat());
                }

                String baseName = FilenameUtils.getBaseName(preprocessedImagePath);
                File imageFile = new File(preprocessedImagePath);
                File imageWebpFile = new File(imageFile.getParent(), baseName + ".webp");
                if (!StringUtils.isEmpty(preprocessedImagePath) && (imageWebpFile.exists() || imageFile.exists())) {
                    if (!isVideo) {
                        // Metadata is read from the original picked file, while imagePath points
                        // at the processed copy.
                        metadata = getImageMetadata(url);
                        if (!metadata.has("date")) {
                            metadata.addProperty("date", dateFormat.format(new Date()));
                        }
                        preprocessedImage.add("metadata", metadata);
                    }

                    if (url != null) {
                        preprocessedImage.addProperty("imagePath", preprocessedImagePath);
                    }
                    jsonArray.add(preprocessedImage);
                }
            }
            // Logs the whole result before emitting it.
            Log.wtf("jsonObject lastModifiedTime", resultJson.toString());
            emitter.onNext(resultJson);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    dismissDialog();
                })
                .subscribe((value) -> {
                    jsCallbackContext.success((JsonObject) value);
                    dismissDialog();
                }, throwable -> {
                    dismissDialog();
                    failPicture("Process album media failed.");
                });
    }


    /**
     * PNG is the starting value, so only JPEG encoding changes the result.
     */
    private Bitmap.CompressFormat getCompressFormat() {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        if (this.encodingType == JPEG) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (this.encodingType == PNG) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        return compressFormat;
    }

    /**
     * Creates an ExifHelper on the file and reads its data; an IOException is only printed and the
     * helper is still returned.
     */
    private ExifHelper getExif(String imageUrl) {
        ExifHelper exif = new ExifHelper();
        try {
            exif.createInFile(imageUrl);
            exif.readExifData();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        return exif;
    }

    /**
     * Opens the preview activity on the given image list starting at "position"; the same list is
     * sent as both "urls" and "pre_images", and no callback is sent.
     */
    public void previewImage(JsonObject options) {
        ArrayList<String> imageUrls = new ArrayList<>();
        JsonArray array = JsonUtils.jsonElementToArray(options.get("images"));
        int position = JsonUtils.jsonElementToInteger(options.get("position"));
        for (JsonElement element : array) {
            imageUrls.add(JsonUtil.jsonElementToString(element));
        }
        Intent intent = new Intent(mMundoActivity, PreviewImageActivity.class);
        intent.putExtra("urls", imageUrls);
        intent.putExtra("pre_images", imageUrls);
        intent.putExtra("position_images", position);
        intent.putExtra("maxNum", array.size());
        intent.putExtra("onlineUrl", false);
        intent.putExtra("isVideo", false);
        mMundoActivity.startActivity(intent);
    }
}
