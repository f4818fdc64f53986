/*
 * Runs a barcode capture screen that checks each scanned or typed code against a batch list passed
 * in the intent, then returns the collected entries as JSON. Three segment modes steer the flow,
 * and the current one is kept as the segment group's tag. The first decodes the live preview
 * inside a movable frame, the second decodes the preview after a photo is taken, and the third
 * asks for the code by hand after a photo. Decoded results reach handleDecode, which vibrates,
 * optionally crops and saves an image, optionally asks for a price, and records the entry through
 * addValue. The camera manager and decode handler are rebuilt in onResume and torn down in
 * onPause, and the surface callbacks decide when the camera opens. When every expected code has
 * been recorded, or the user leaves, resultHandle hands the array back to the caller and finishes.
 */
package com.brarara.wcs.scanv2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.WcsToast;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.ui.widget.SegmentedRadioGroup;
import com.brarara.wcs.scanv2.camera.CameraManager;
import com.brarara.wcs.scanv2.camera.PictureCallback;
import com.brarara.wcs.scanv2.decode.CaptureActivityHandler;
import com.brarara.wcs.scanv2.view.InputBarcodeDialog;
import com.brarara.wcs.scanv2.view.InputPriceDialog;
import com.onurciner.oxswipe.OXSwipe;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity opens the camera and scans barcodes, either continuously from
 * the preview or from a taken picture, or lets the user enter them by hand.
 */
public class CaptureActivity extends Activity implements
        SurfaceHolder.Callback, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Values of the scanType extra: BAR_CODE rejects 2D formats, QR_CODE rejects linear ones, and
     * TYPE_ALL, the default, accepts both.
     */
    protected static final int BAR_CODE = 0;
    protected static final int QR_CODE = 1;
    protected static final int TYPE_ALL = 2;

    private static final String TAG = "CaptureActivity";
    private static final int PARSE_BARCODE_SUC = 200;
    private static final int PARSE_BARCODE_FAIL = 300;
    /**
     * Request code for the image picker started from the album button.
     */
    private static final int REQUEST_CODE = 100;
    protected int codeType;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume and onPause use it to choose
     * between opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private TextView barcodeTextView;
    private TextView totalCodeTextView;
    private TextView scannedCodeTextView;
    private ImageView takePhotoImageView;
    /**
     * Preferences key read in onCreate; while it is true, which is also the default, the guide
     * overlay is shown.
     */
    private String SCANV2_FIRST_IN = "SCANV2_FIRST_IN";
    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    /**
     * Result held until a decode handler exists; see decodeOrStoreSavedBitmap.
     */
    private Result savedResultToShow;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    /**
     * When true, each accepted code waits for a price dialog; otherwise the price is recorded as
     * 0.
     */
    private boolean price;
    /**
     * Entries of code, price, imagePath and type, with at most one entry per code; its size is the
     * scanned count shown on screen.
     */
    private JsonArray resultArray;
    private boolean isFlashlightOpen;
    /**
     * When false, no image is cropped or saved and the take-photo path is refused.
     */
    private boolean needImage;
    private String savePath;
    private ImageView previewImageView;
    private View previewImageViewWrapper;
    /**
     * Screen-space rectangle of the small swipeable viewfinder used in the first mode; each swipe
     * replaces it.
     */
    private Rect framingRect;
    /**
     * Fixed centred rectangle that getFramingRect returns in the second mode.
     */
    private Rect framingRect2;
    /**
     * Screen-space area of the large scanner frame, also used to crop the rotated preview frame in
     * getPreviewBitmap.
     */
    private Rect cutRect;
    private ImageView scanCodeMarkImageView;
    private ImageView scanCodeMarkImageView2;
    protected int scanType;
    private SegmentedRadioGroup segmentRadioGroup;
    /**
     * Expected codes of the batch; validateBarcode rejects any code outside this list.
     */
    private List<String> codes;
    /**
     * Distinct codes recorded so far; the batch is complete once it holds every expected code.
     */
    private Set<String> scanCodes;
    private IntentSource source;
    private boolean loadFromAlbum;
    private ImageView cutImageView;
    /**
     * Rotated photo from takePicture, shown on screen and reused as the result image in the second
     * mode.
     */
    private Bitmap pictureBitmap;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Window window = getWindow();
        // Keeps the display on while scanning.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capturev2);

        // Shows the three-page guide while the stored flag is still true.
        if (Prefs.getBoolean(SCANV2_FIRST_IN, true)) {
            firstIn();
        }

        requirePermissions();
        // initData must run before initView, which reads the codes list to show the total count.
        initData();
        initView();
    }

    private void initData() {
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Android vibration pattern: wait 100 ms, vibrate 1000 ms, wait 100 ms, vibrate 1000 ms.
        // It is used on API 21 to 25.
        pattern = new long[]{100, 1000, 100, 1000};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Create the audio attributes for the vibration effect.
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            // One-shot vibration used on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 1000 ms pulse at amplitude 55 on the 1 to 255 scale.
                vibrationEffect =
                        VibrationEffect.createOneShot(1000, 55);
            }
        }

        // Intent defaults: all code types, album loading on, price entry on and image saving on.
        scanType = getIntent().getIntExtra("scanType", TYPE_ALL);
        loadFromAlbum = getIntent().getBooleanExtra("loadFromAlbum", true);
        price = getIntent().getBooleanExtra("price", true);
        needImage = getIntent().getBooleanExtra("needImage", true);
        savePath = getIntent().getStringExtra("scanSavePath");
        String[] codeStr = getIntent().getStringArrayExtra("codes");
        resultArray = new JsonArray();
        // The codes extra is required, because a missing array makes Arrays.asList throw here.
        codes = Arrays.asList(codeStr);
        scanCodes = new HashSet<>();
    }

    private void initView() {
        takePhotoImageView = (ImageView) findViewById(R.id.imageView_take_photo);
        previewImageView = (ImageView) findViewById(R.id.code_preview);

        totalCodeTextView = (TextView) findViewById(R.id.total_code_textview);
        scannedCodeTextView = (TextView) findViewById(R.id.scanned_code_textview);
        barcodeTextView = (TextView) findViewById(R.id.barcode_textview);
        previewImageViewWrapper = findViewById(R.id.layout_imgpreview);

        segmentRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segmentRadioGroup);
        segmentRadioGroup.setOnCheckedChangeListener(segmentRadioGroupCheckListener(segmentRadioGroup));

        // Counters start at 0 scanned out of the size of the expected list.
        scannedCodeTextView.setText("0");
        totalCodeTextView.setText(codes.size() + "");


        //布局居中
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.wrapper_layout);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Leaves a 50 px margin on each side. For a 1080 x 1920 screen the width is 980 and the
        // large frame is 980 x 512 (980*34/65). Centred vertically it has top 704, which gives
        // cutRect (50, 704, 1030, 1216).
        final int width = screenWidth - 100;

        int cutImageWidth = width;
        int cutImageHeight = cutImageWidth * 34 / 65;

        FrameLayout.LayoutParams step1Params = new FrameLayout.LayoutParams(cutImageWidth, cutImageHeight);
        step1Params.leftMargin = 50;
        step1Params.topMargin = screenHeight / 2 - cutImageHeight / 2;

        cutImageView = new ImageView(this);
        cutImageView.setBackgroundResource(R.drawable.ic_scanner);
        frameLayout.addView(cutImageView, step1Params);

        // The small viewfinder is 4/7 of the width with a 28:15 ratio, so width 980 gives 560 x
        // 300. It sits 55 px from the left, centred on the large frame at top 704 + 256 - 150 =
        // 810, so framingRect is (55, 810, 615, 1110).
        int cutImageWidth2 = width * 4 / 7;
        int cutImageHeight2 = cutImageWidth2 * 15 / 28;

        cutRect = new Rect(step1Params.leftMargin, step1Params.topMargin, step1Params.leftMargin + cutImageWidth, step1Params.topMargin + cutImageHeight);

        FrameLayout.LayoutParams step2Params = new FrameLayout.LayoutParams(cutImageWidth2, cutImageHeight2);
        step2Params.leftMargin = 55;
        step2Params.topMargin = step1Params.topMargin + cutImageHeight / 2 - cutImageHeight2 / 2;

        framingRect = new Rect(step2Params.leftMargin, step2Params.topMargin, step2Params.leftMargin + cutImageWidth2, step2Params.topMargin + cutImageHeight2);

        scanCodeMarkImageView = new ImageView(this);
        // The tag records which side the viewfinder sits on; the swipe listener reads and updates
        // it.
        scanCodeMarkImageView.setTag("left");
        scanCodeMarkImageView.setBackgroundResource(R.drawable.ic_viewfinder);

        frameLayout.addView(scanCodeMarkImageView, step2Params);

        scanCodeMarkImageView.setOnTouchListener(scanCodeMarkImageViewTouchListener(screenWidth, cutImageHeight, step1Params, cutImageWidth2, cutImageHeight2));

        // Centred viewfinder for the second mode, two thirds of the screen width. For 1080 x 1920
        // it is 720 x 385 at (180, 767), and it stays hidden until a photo has been taken.
        int cutImageWidth3 = screenWidth * 2 / 3;
        int cutImageHeight3 = cutImageWidth3 * 15 / 28;

        FrameLayout.LayoutParams step3Params = new FrameLayout.LayoutParams(cutImageWidth3, cutImageHeight3);
        step3Params.leftMargin = (screenWidth - cutImageWidth3) / 2;
        step3Params.topMargin = (screenHeight - cutImageHeight3) / 2;

        scanCodeMarkImageView2 = new ImageView(this);
        scanCodeMarkImageView2.setVisibility(View.GONE);
        scanCodeMarkImageView2.setImageResource(R.drawable.ic_viewfinder);
        frameLayout.addView(scanCodeMarkImageView2, step3Params);

        framingRect2 = new Rect(step3Params.leftMargin, step3Params.topMargin, step3Params.leftMargin + cutImageWidth3, step3Params.topMargin + cutImageHeight3);

        View back = findViewById(R.id.imageView_back);

        // The back arrow returns the collected results rather than cancelling.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultHandle();
            }
        });

        takePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    /**
     * Stacks three full-screen guide images on the decor root view, added in an order that puts
     * the first page on top. Each tap hides the current page and reveals the next one. The tap on
     * the last page hides it and writes false under the first-in key.
     */
    private void firstIn() {
        final ViewGroup nullParent = (ViewGroup) getWindow().getDecorView().getRootView();
        ImageView iv = new ImageView(this);
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iv.setImageResource(getImageRes(1));

        final ImageView iv3 = new ImageView(this);
        iv3.setScaleType(ScaleType.FIT_XY);
        iv3.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iv3.setImageResource(getImageRes(2));

        final ImageView iv2 = new ImageView(this);
        iv2.setScaleType(ScaleType.FIT_XY);
        iv2.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iv2.setImageResource(getImageRes(3));

        nullParent.addView(iv2);
        nullParent.addView(iv3);
        nullParent.addView(iv);

        iv3.setVisibility(View.INVISIBLE);
        iv2.setVisibility(View.INVISIBLE);
        iv.setVisibility(View.VISIBLE);

        iv.setOnClickListener(v -> {
            iv.setVisibility(View.GONE);
            iv3.setVisibility(View.VISIBLE);
        });

        iv3.setOnClickListener(v -> {
            iv3.setVisibility(View.GONE);
            iv2.setVisibility(View.VISIBLE);
        });

        iv2.setOnClickListener(v -> {
            iv2.setVisibility(View.GONE);
            SharedPrefsUtils.setBooleanPreference(this, SCANV2_FIRST_IN, false);
        });
    }

    /**
     * Maps guide pages 1 to 3 to their drawables; any other position gives -1, which firstIn never
     * asks for.
     */
    private int getImageRes(int position) {
        switch (position) {
            case 1:
                return R.drawable.guide_camera_scan1;
            case 2:
                return R.drawable.guide_camera_scan2;
            case 3:
                return R.drawable.guide_camera_scan3;
            default:
                return -1;
        }
    }

    /**
     * Reacts only to the given segment group. The checked id is stored as the group's tag before
     * switchMode runs, because handleDecode, takePicture and getFramingRect all read the current
     * mode from that tag.
     */
    private RadioGroup.OnCheckedChangeListener segmentRadioGroupCheckListener(final SegmentedRadioGroup segmentRadioGroup) {
        return new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group == segmentRadioGroup) {
                    group.setTag(checkedId);
                    changeRadioMode(group, checkedId);
                    switchMode(checkedId);
                }
            }
        };
    }

    /**
     * Moves the small viewfinder between the left and right ends of the large frame. A swipe only
     * acts when the tag shows the opposite side. It then rebuilds framingRect for the new spot,
     * passes null to setFramingRectInPreview and updates the tag and layout.
     */
    private OXSwipe scanCodeMarkImageViewTouchListener(final int screenWidth,
                                                       final int cutImageHeight, final FrameLayout.LayoutParams step1Params,
                                                       final int cutImageWidth2, final int cutImageHeight2) {
        return new OXSwipe() {

            @Override
            public void leftSwipe() {
                if ("right".equals(scanCodeMarkImageView.getTag().toString())) {

                    FrameLayout.LayoutParams step2Params = new FrameLayout.LayoutParams(
                            cutImageWidth2, cutImageHeight2);
                    step2Params.leftMargin = 55;
                    step2Params.topMargin = step1Params.topMargin
                            + cutImageHeight / 2 - cutImageHeight2 / 2;

                    framingRect = new Rect(step2Params.leftMargin,
                            step2Params.topMargin, step2Params.leftMargin
                            + cutImageWidth2, step2Params.topMargin
                            + cutImageHeight2);

                    cameraManager.setFramingRectInPreview(null);

                    scanCodeMarkImageView.setTag("left");
                    scanCodeMarkImageView.setLayoutParams(step2Params);
                }
            }

            @Override
            public void rightSwipe() {
                if ("left".equals(scanCodeMarkImageView.getTag().toString())) {

                    FrameLayout.LayoutParams step2Params = new FrameLayout.LayoutParams(
                            cutImageWidth2, cutImageHeight2);
                    // Keeps the same 55 px gap from the right edge. For a 1080 px screen and a 560
                    // px finder the left margin is 1080 - 50 - 5 - 560 = 465, giving framingRect
                    // (465, 810, 1025, 1110).
                    step2Params.leftMargin = screenWidth - 50 - 5 - cutImageWidth2;
                    step2Params.topMargin = step1Params.topMargin
                            + cutImageHeight / 2 - cutImageHeight2 / 2;

                    framingRect = new Rect(step2Params.leftMargin,
                            step2Params.topMargin, step2Params.leftMargin
                            + cutImageWidth2, step2Params.topMargin
                            + cutImageHeight2);

                    cameraManager.setFramingRectInPreview(null);

                    scanCodeMarkImageView.setTag("right");
                    scanCodeMarkImageView.setLayoutParams(step2Params);
                }
            }

            @Override
            public void oneTouch() {

            }

            @Override
            public void downSwipe() {

            }

            @Override
            public void upSwipe() {
            }
        };
    }

    /**
     * Hides both viewfinders, the large frame and the shutter button.
     */
    private void resetViewState() {
        cutImageView.setVisibility(View.GONE);
        scanCodeMarkImageView.setVisibility(View.GONE);
        scanCodeMarkImageView2.setVisibility(View.GONE);
        takePhotoImageView.setVisibility(View.GONE);
    }

    /**
     * Clears the previous image, code text, saved photo path and photo bitmap, then sets up the
     * chosen mode. The first mode shows the frames and restarts decoding at once. The second and
     * third hide the frames, show the shutter button and stop scanning until a photo is taken.
     * Each branch sets isRunning false so that later restart calls do not return early.
     */
    public void switchMode(int checkedId) {
        previewImageView.setImageResource(android.R.color.transparent);
        barcodeTextView.setText("");
        imagePath = "";
        pictureBitmap = null;

        if (checkedId == R.id.button_one) {
            isRunning = false;
            cutImageView.setVisibility(View.VISIBLE);
            scanCodeMarkImageView.setVisibility(View.VISIBLE);
            scanCodeMarkImageView2.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.GONE);

            cameraManager.setFramingRectInPreview(null);
            restartPreviewAndDecode(false);

        } else if (checkedId == R.id.button_two) {
            isRunning = false;
            cutImageView.setVisibility(View.GONE);
            scanCodeMarkImageView.setVisibility(View.GONE);
            scanCodeMarkImageView2.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.VISIBLE);

            cameraManager.setFramingRectInPreview(null);
            cameraManager.stopScan();
        } else if (checkedId == R.id.button_three) {
            isRunning = false;
            cutImageView.setVisibility(View.GONE);
            scanCodeMarkImageView.setVisibility(View.GONE);
            scanCodeMarkImageView2.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.VISIBLE);

            cameraManager.setFramingRectInPreview(null);
            cameraManager.stopScan();
        }
    }

    /**
     * Guard for restartPreviewAndDecode. Only this initializer sets it true; switchMode and
     * handleDecode set it false.
     */
    private boolean isRunning = true;

    /**
     * Colours the checked button red and every other button white.
     */
    private void changeRadioMode(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                ((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(R.color.global_red));
            } else {
                ((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resultHandle();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // CameraManager is created here, not in onCreate().
        cameraManager = new CameraManager(this);
        // No decode handler exists until initCamera runs, either below or later from
        // surfaceCreated.
        handler = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        beepManager.updatePrefs();
        // Light monitoring uses the camera manager created above, so it has to start after that
        // manager exists.
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        // Decode settings go back to their defaults on each resume; the decode handler is built
        // from these values.
        source = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped and dropped before the camera driver is closed; the next
        // onResume builds a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // Without a surface, the callback added in onResume is still waiting, so it is removed
        // here. With a surface, the next onResume opens the camera directly.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Shuts the inactivity timer down for good, whereas onPause only pauses it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the results and still passes the key on to the default handling. Camera and
        // focus keys are consumed with no action. The volume keys zoom the camera and are
        // consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                resultHandle();
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoomIn();
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoomOut();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here, but initCamera then throws IllegalStateException for
        // it. The camera opens only on the first creation after the flag was cleared.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again.
        hasSurface = false;
    }

    /**
     * Vibration objects prepared in initData for the API level in use.
     */
    private Vibrator mVibrator;
    private long[] pattern;
    private AudioAttributes audioAttributes;
    private VibrationEffect vibrationEffect;

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     * @param data      The preview frame.
     * @param width     The width of the preview frame.
     * @param height    The height of the preview frame.
     */

    public void handleDecode(Result rawResult, Bitmap bitmap1, byte[] data,
                             int width, int height, float previewScale) {
        // Clears the guard so the restart calls below can run.
        isRunning = false;

        // Without a chosen segment the first mode is assumed. In the third mode decoded results
        // are ignored, because codes are typed by hand there.
        int mode = R.id.button_one;
        Object checkedId = segmentRadioGroup.getTag();
        if (checkedId != null) {

            mode = (int) checkedId;

            if (mode == R.id.button_one) {

            } else if (mode == R.id.button_two) {

            } else if (mode == R.id.button_three) {

                return;
            }
        }
        final int selectedMode = mode;

        // Every decode counts as activity for the inactivity timer, even one that is rejected
        // below.
        inactivityTimer.onActivity();
        if (!validateBarcodeType(rawResult)) {
            return;
        }


        //震动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("mVibrator", "3");
            // API 26 and up use the one-shot effect, API 21 to 25 play the pattern once (repeat
            // index -1), and older versions vibrate for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("mVibrator", "1");
                mVibrator.vibrate(vibrationEffect, audioAttributes);
            } else {
                Log.e("mVibrator", "4");
                mVibrator.vibrate(pattern, -1, audioAttributes);
            }
        } else {
            Log.e("mVibrator", "2");
            mVibrator.vibrate(100);
        }

        Bitmap resizeBitmap = null;
        // The result image is the taken photo in the second mode and a crop of the decoded preview
        // frame otherwise.
        if (needImage) {
            if (mode == R.id.button_two) {
                resizeBitmap = pictureBitmap;
            } else {
                resizeBitmap = getPreviewBitmap(data, width, height);
            }
            previewImageView.setImageBitmap(resizeBitmap);
        }

        // Show the result info under the preview image view
        final String code = rawResult.getText();
        // The code is shown even when it is rejected just after.
        barcodeTextView.setText(code);

        // A code outside the batch list shows a toast, and decoding resumes after a 1 s delay.
        if (!validateBarcode(code)) {
            restartPreviewAndDecode();
            return;
        }

        // The image path is empty when images are off. In the second mode it is the photo already
        // saved by takePicture; otherwise it is the preview crop saved now.
        final String savedImagePath = needImage ? mode == R.id.button_two ? imagePath : saveImage(resizeBitmap) : "";

        // With price entry, the code is recorded only on confirm. Either button then resumes
        // decoding in the first mode or brings back the shutter button in the second.
        if (price) {
            final InputPriceDialog inputPriceDialog = new InputPriceDialog(CaptureActivity.this);
            inputPriceDialog.setOnConfirmOnclickListener(new InputPriceDialog.onConfirmOnclickListener() {
                @Override
                public void onConfirmClick(String price) {
                    addValue(price, savedImagePath, code, rawResult);
                    if (selectedMode == R.id.button_one) {
                        restartPreviewAndDecode();
                    } else if (selectedMode == R.id.button_two) {
                        cutImageView.setVisibility(View.GONE);
                        scanCodeMarkImageView.setVisibility(View.GONE);
                        scanCodeMarkImageView2.setVisibility(View.GONE);
                        takePhotoImageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelClick() {
                    if (selectedMode == R.id.button_one) {
                        restartPreviewAndDecode();
                    } else if (selectedMode == R.id.button_two) {
                        cutImageView.setVisibility(View.GONE);
                        scanCodeMarkImageView.setVisibility(View.GONE);
                        scanCodeMarkImageView2.setVisibility(View.GONE);
                        takePhotoImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
            inputPriceDialog.show();

            showInputMethod();
        } else {
            // Without price entry, the code is recorded at once with price 0.
            addValue("0", savedImagePath, code, rawResult);
            if (mode == R.id.button_one) {
                restartPreviewAndDecode();
            } else if (mode == R.id.button_two) {
                cutImageView.setVisibility(View.GONE);
                scanCodeMarkImageView.setVisibility(View.GONE);
                scanCodeMarkImageView2.setVisibility(View.GONE);
                takePhotoImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restarts decoding after the default 1 s delay.
     */
    private void restartPreviewAndDecode() {
        restartPreviewAndDecode(true);
    }

    /**
     * Does nothing while isRunning is true. The delayed path posts to a Handler on the calling
     * thread's looper. It checks the decode handler again when it runs, because onPause may have
     * cleared it in the meantime.
     */
    private void restartPreviewAndDecode(boolean delayed) {
        if (isRunning) {
            return;
        }

        if (delayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            }, 1000);
        } else {
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
        }
    }

    /**
     * Manual entry for the third mode. A code outside the batch leaves the dialog open after the
     * toast from validateBarcode. An accepted code is recorded with type -1, which marks hand
     * entry, either after the price dialog or directly with price 0. Cancelling either dialog
     * records nothing.
     */
    private void showBarcodeDialog(final String path) {
        final InputBarcodeDialog inputBarcodeDialog = new InputBarcodeDialog(CaptureActivity.this);
        inputBarcodeDialog.setOnConfirmOnclickListener(new InputBarcodeDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmClick(final String code) {
                if (!validateBarcode(code)) {
                    return;
                }

                barcodeTextView.setText(code);

                inputBarcodeDialog.dismiss();

                if (price) {
                    final InputPriceDialog inputPriceDialog = new InputPriceDialog(CaptureActivity.this);
                    inputPriceDialog.setOnConfirmOnclickListener(new InputPriceDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmClick(String price) {
                            addValue(price, path, code, -1);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    inputPriceDialog.show();

                    showInputMethod();
                } else {
                    addValue("0", path, code, -1);
                }
            }

            @Override
            public void onCancelClick() {

            }
        });

        inputBarcodeDialog.show();

        showInputMethod();
    }

    /**
     * Toggles the soft keyboard 100 ms later, giving the dialog just shown time to appear.
     */
    private void showInputMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //得到InputMethodManager的实例
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Only membership in the expected list is checked, so an empty list rejects every code.
     */
    private boolean validateBarcode(String code) {
        //判断条码是否在批次内，需要在这里判断
        if (!codes.contains(code)) {
            WcsToast.showToast(this, getResources().getString(R.string.scan_toast_notmatch), 0);
            return false;
        }
        return true;
    }

    /**
     * Path of the last photo saved by takePicture; switchMode clears it.
     */
    private String imagePath;

    /**
     * Builds the entry and replaces any earlier entry with the same code, so each code appears
     * once and the count is the number of distinct codes. The price must parse as a double, or
     * Double.parseDouble throws NumberFormatException. With expected [A, B]: scanning A gives
     * count 1, A again stays at 1 with the new price, and B gives 2, which completes the batch and
     * calls resultHandle.
     */
    private void addValue(String price, String imagePath, String code, int type) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("price", Double.parseDouble(price));
        object.addProperty("imagePath", imagePath);
        object.addProperty("type", type);

        for (JsonElement element : resultArray) {
            String key = JsonUtils.jsonElementToString(element.getAsJsonObject().get("code"));
            Log.e("exits", key + "," + code);
            if (key.equals(code)) {
                // Breaking right after the removal stops the loop before it goes on over the
                // changed array.
                resultArray.remove(element);
                break;
            }
        }

        resultArray.add(object);

        scanCodes.add(code);

        scannedCodeTextView.setText(resultArray.size() + "");

        WcsToast.showToast(this, getResources().getString(R.string.scan_text_success), 0);

        if (isCompleted()) {
            resultHandle();
        }
    }

    /**
     * Records a decoded code with type 1 for 2D formats and 0 for the rest.
     */
    private void addValue(String price, String imagePath, String code, Result rawResult) {
        addValue(price, imagePath, code, getCodeType(rawResult));
    }

    /**
     * True once every expected code has been recorded. Duplicates in the expected list do not
     * matter, because containment is checked per value.
     */
    private boolean isCompleted() {
        if (scanCodes.containsAll(codes)) {
            return true;
        }

        return false;
    }

    /**
     * Asks the decode handler to restart the preview after delayMS; with no handler nothing
     * happens.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Returns null before initCamera has run and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Opens the camera on the given surface, creates the decode handler if none exists, then hands
     * over any result saved before the handler existed. A call while the camera is already open is
     * ignored. An IOException or any RuntimeException during opening shows the error dialog
     * instead of crashing.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Keeps a result while there is no handler. Once a handler exists, it sends the new or saved
     * result as a decode_succeeded message and clears the saved one. When initCamera calls it with
     * nulls, it only flushes a result saved earlier.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded,
                        savedResultToShow);
                handler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both the OK button and cancelling the dialog go to FinishListener.
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Handles the album, torch and home buttons by view id. The album picker is refused with a
        // toast when the loadFromAlbum extra is false.
        if (view.getId() == R.id.select_qrcode_button) {
            if (!loadFromAlbum) {
                Toast.makeText(this, getResources().getString(R.string.msg_scan),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"

            innerIntent.setType("image/*");

            Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");

            this.startActivityForResult(wrapperIntent, REQUEST_CODE);
        } else if (R.id.light_on_button == view.getId()) {
            // isFlashlightOpen mirrors the last torch request, so each press flips it.
            if (isFlashlightOpen) {
                cameraManager.setTorch(false);
                isFlashlightOpen = false;
            } else {
                cameraManager.setTorch(true);
                isFlashlightOpen = true;
            }
        } else if (R.id.homeaction_button == view.getId()) {
            // Home finishes without setting a result.
            finish();
        }

    }

    protected void resultHandle() {
        // Shared exit for the back arrow, the back key and batch completion. An empty JSON object
        // is appended to the array before it is serialized into the jsonStr extra with RESULT_OK.
        JsonObject object = new JsonObject();
        resultArray.add(object);
        Intent resultIntent = new Intent();

        resultIntent.putExtra("jsonStr", resultArray.toString());

        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    /**
     * Validate if scanned barcode is same type of code you actually want.
     *
     * @param rawResult
     * @return true if barcode is same type, false for not.
     */
    protected boolean validateBarcodeType(Result rawResult) {
        // A null result counts as a failed scan. Each rejection shows a toast and asks the handler
        // to restart the preview with no delay; TYPE_ALL accepts every format.
        if (rawResult == null) {
            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(0l);
            return false;
        } else {
            BarcodeFormat format = rawResult.getBarcodeFormat();
            if (scanType == BAR_CODE && is2DCode(format)) {
                Toast.makeText(CaptureActivity.this, getResources().getString(R.string.msg1_scan), Toast.LENGTH_SHORT).show();
                restartPreviewAfterDelay(0l);
                return false;
            } else if (scanType == QR_CODE && !is2DCode(format)) {
                Toast.makeText(CaptureActivity.this, getResources().getString(R.string.msg2_scan), Toast.LENGTH_SHORT).show();
                restartPreviewAfterDelay(0l);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Type stored with each entry: 1 for 2D formats and 0 otherwise; hand entries use -1 instead.
     */
    private int getCodeType(Result rawResult) {
        BarcodeFormat format = rawResult.getBarcodeFormat();

        if (is2DCode(format)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only Aztec, Data Matrix, MaxiCode and QR count as 2D here; every other format, PDF417
     * included, is treated as linear.
     */
    protected boolean is2DCode(BarcodeFormat format) {
        if (format == BarcodeFormat.AZTEC ||
                format == BarcodeFormat.DATA_MATRIX ||
                format == BarcodeFormat.MAXICODE ||
                format == BarcodeFormat.QR_CODE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts the NV21 preview frame to JPEG at quality 100, decodes it as RGB_565, rotates it 90
     * degrees and crops cutRect. The crop uses screen coordinates on the rotated frame, so cutRect
     * must lie inside it or createBitmap throws IllegalArgumentException. A 1920 x 1080 frame
     * becomes 1080 x 1920, and on a 1080 x 1920 screen the crop is 980 x 512 starting at (50,
     * 704).
     */
    private Bitmap getPreviewBitmap(final byte[] data, int width, int height) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width,
                height, null);

        ByteArrayOutputStream jpegOutputStream = new ByteArrayOutputStream();

        image.compressToJpeg(
                new Rect(0, 0, width, height), 100,
                jpegOutputStream);

        byte[] imageBytes = jpegOutputStream.toByteArray();

        // 读取图片为显示占位
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap sourceBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        Matrix matrix = new Matrix();

        matrix.preRotate(90f);

        Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        // Each intermediate bitmap is recycled once the next one exists.
        recycleBitmap(sourceBitmap);

        Bitmap resizeBitmap = Bitmap.createBitmap(rotatedBitmap, cutRect.left, cutRect.top, cutRect.right - cutRect.left, cutRect.bottom - cutRect.top);

        recycleBitmap(rotatedBitmap);

        return resizeBitmap;
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory and lets MediaService write it to the
     * scanSavePath extra. The path it returns is what gets recorded.
     */
    private String saveImage(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());



        return MediaService.getInstance().copyInputStreamToFile(inputStream, savePath);
    }

    /**
     * Refused with a toast when images are off. Otherwise it shows a spinner and captures a photo.
     * On an io thread the photo is decoded, rotated 90 degrees and saved, and the path and bitmap
     * are stored in fields. Back on the main thread, the second mode shows the centred viewfinder
     * and restarts preview decoding, and the third mode opens manual entry. The spinner is
     * dismissed on both success and error.
     */
    private void takePicture() {
        if (!needImage) {
            WcsToast.showToast(this,getResources().getString(R.string.my_qrcode_fail), 0);
            return;
        }

        final KProgressHUD pd = KProgressHUD.create(CaptureActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setSize(80, 80)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        barcodeTextView.setText("");
        previewImageView.setImageResource(android.R.color.transparent);

        cameraManager.takePictureNow(new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, int width, int height) {
                Observable.create(emitter -> {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inPurgeable is only set up to API 19.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                        options.inPurgeable = true;

                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                    final Matrix matrix = new Matrix();
                    matrix.preRotate(90);
                    // 旋转原图

                    final Bitmap rotatedBitmap = Bitmap
                            .createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                                    originalBitmap.getHeight(), matrix, true);

                    recycleBitmap(originalBitmap);

                    String imagePath = saveImage(rotatedBitmap);

                    // Written on the io thread; the main-thread subscriber reads it after the
                    // emission.
                    CaptureActivity.this.imagePath = imagePath;

                    pictureBitmap = rotatedBitmap;
                    emitter.onNext("success");
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> {

                        })
                        .subscribe(o -> {
                            Object checkedId = segmentRadioGroup.getTag();
                            // With no mode chosen yet, the only step left is dismissing the
                            // spinner.
                            if (checkedId != null) {
                                int mode = (int) checkedId;
                                if (mode == R.id.button_one) {

                                } else if (mode == R.id.button_two) {
                                    previewImageView.setImageBitmap(pictureBitmap);
                                    scanCodeMarkImageView2.setVisibility(View.VISIBLE);

                                    // Decoding now runs on the live preview inside framingRect2,
                                    // and handleDecode uses the saved photo as the image.
                                    restartPreviewAndDecode(false);

                                    takePhotoImageView.setVisibility(View.GONE);
                                } else if (mode == R.id.button_three) {
                                    previewImageView.setImageBitmap(pictureBitmap);
                                    showBarcodeDialog(imagePath);

                                }
                            }

                            pd.dismiss();
                        }, throwable -> {
                            Log.w(TAG, throwable);
                            pd.dismiss();
                        });
            }
        });
    }

    /**
     * Skips null and already recycled bitmaps.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The second mode uses the centred rectangle. The first mode, the third mode and the state
     * before any choice all use the swipeable one.
     */
    public Rect getFramingRect() {
        Object tag = segmentRadioGroup.getTag();
        if (tag != null) {
            int checkedId = (int) tag;
            if (checkedId == R.id.button_one) {
                return framingRect;
            } else if (checkedId == R.id.button_two) {
                return framingRect2;
            }
        }

        return framingRect;
    }

    /**
     * Request code that ties the permission request to the annotated method.
     */
    private static final int RC_CAMERA = 123;

    /**
     * EasyPermissions calls this method again once all three permissions for RC_CAMERA are
     * granted; the request is made only while one is missing.
     */
    @AfterPermissionGranted(RC_CAMERA)
    private void requirePermissions() {
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        String network = Manifest.permission.ACCESS_NETWORK_STATE;
        String camera = Manifest.permission.CAMERA;
        String[] perms = {location, network, camera};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限",
                    RC_CAMERA, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Permanently denied permissions lead to the app settings dialog. Otherwise a
        // non-cancelable dialog either just closes or asks again through requirePermissions.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(R.string.confirmation).setRationale(R.string.msg_grant_permission).build().show();

        } else {
            new AlertDialog.Builder(CaptureActivity.this)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.msg_grant_permission)
                    .setNegativeButton(R.string.userinfo_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requirePermissions();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
