/*
 * Tests taking photos, recordings and scanned codes end to end under Robolectric. A MundoActivity
 * page calls its bridge, and next finds the screen it opens. That screen is driven by clicks or
 * fake camera frames, and its result is handed back to the page before the reply is polled. Two
 * shadows replace the hardware: PhoneCamera returns whatever JPEG bytes its static picture holds,
 * and PhoneMicrophone feeds a sine tone in about real time. Both refuse to start without their
 * runtime permission, which is how the permission test makes the app fail. Each test that needs
 * storage space registers it through roomOnStorage.
 */
package com.brarara.mundo.controller;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.service.service.MediaService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.scanv2.CaptureActivity;
import com.brarara.wcs.scanv3.LiveBarcodeScanningActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.SearchResultActivity;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zallalor.androidlame.activity.Mp3AudioRecordActivity;
import com.zallalor.androidlame.service.AudioService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import net.sourceforge.ralsario.MainActivity;
import net.sourceforge.ralsario.gallery.PreviewImageActivity;
import net.sourceforge.ralsario.gallery.SelectPhotoActivity;
import net.sourceforge.ralsario.gallery.StitchPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Capturing answers: photos, audio and codes, started from a page's bridge calls and the search screens. */
@RunWith(WcsTestRunner.class)
@Config(shadows = {CaptureTest.PhoneCamera.class, CaptureTest.PhoneMicrophone.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /** The phone's back camera: its JPEG callback gets the picture set here; without the permission it can't be opened. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * A test sets this before each shutter click. Being static, it outlives a test, so each
         * test sets it before use.
         */
        static byte[] picture;
        @RealObject
        Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // checkSelfPermission returns 0 for PERMISSION_GRANTED, so any other value means the
            // camera permission is denied. Opening then throws, and the camera screen finishes
            // without a picture, as noFreeSpaceOrNoPermissionFailsTheCall checks.
            if (app().checkSelfPermission(Manifest.permission.CAMERA) != 0) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, at once on the calling thread, with the stored
            // bytes and the real Camera; the shutter and raw callbacks are never called.
            jpeg.onPictureTaken(picture, real);
        }
    }

    /** The phone's microphone: a tone at 44.1 kHz, as fast as it is spoken; without the permission it doesn't start. */
    @Implements(AudioRecord.class)
    public static class PhoneMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // The minimum is 4096 per channel: mono gives 4096, stereo 8192.
            return 4096 * channelCount;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // 0 lets recording start and -1 makes start fail, depending only on the RECORD_AUDIO
            // grant.
            return app().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == 0 ? 0 : -1;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) throws Exception {
            for (int i = 0; i < size; i++) {
                // The amplitude is 8000 in a 16-bit range. At 0.06 radians per sample, one cycle
                // takes about 104.7 samples, about 421 Hz at 44.1 kHz. The phase restarts from
                // zero on every read.
                data[offset + i] = (short) (8000 * Math.sin(i * 0.06));
            }
            // At 44.1 samples per millisecond, size / 44 ms is about how long the samples last:
            // 4096 samples sleep 93 ms. Integer division rounds down.
            Thread.sleep(size / 44);
            // Every read fills and reports the full requested size.
            return size;
        }
    }

    private MundoActivity page;
    private ExposedJsApi bridge;

    @Before
    public void openPage() {
        // A camera with id 0 and orientation 90 is registered before the activity exists, so
        // screens that open or rotate the camera find it.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        grantStartPermissions();
        // setup runs create, start and resume, so the web view and its bridge exist once this
        // returns.
        page = Robolectric.buildActivity(MundoActivity.class).setup().get();
        // The bridge is reached through MundoActivity's private webView field, read by reflection,
        // so renaming that field breaks every test here.
        bridge = ((MundoWebView) ReflectionHelpers.getField(page, "webView")).exposedJsApi;
    }

    /** What the page's bridge call returns at once. */
    private String call(String service, String action, String options) throws Exception {
        // The options are wrapped in brackets to make a one-element JSON array. The callback id is
        // always cb, so replies are matched on cb.
        return bridge.exec(service, action, "cb", "[" + options + "]");
    }

    /** The next result the page gets later, waited for. */
    private String nextResult() {
        String[] got = new String[1];
        waitUntil("a result for the page", () -> {
            try {
                // The one-element array carries the message out of the lambda.
                // IllegalAccessException becomes an AssertionError because the lambda cannot throw
                // it.
                return (got[0] = bridge.retrieveJsMessages()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return got[0];
    }

    /** A screen the page opened for a result, closed: its result goes back to the page as the system does it. */
    private void returnToPage(Activity screen) {
        // The closed screen's own intent is passed as the request, with the result code and data
        // it set, as the system would deliver them to the page.
        shadowOf(page).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void roomOnStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This registers 1 << 20 = 1048576 blocks total, free and available on external storage,
        // for the space check the camera and recorder calls run before starting.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    private static byte[] jpeg(boolean sharp) {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Sharp gives a checkerboard of 4 x 4 pixel squares: x = 5, y = 0 gives (1 + 0) %
                // 2 = 1, white. Not sharp gives flat gray with no edges, which the blur check is
                // expected to reject.
                b.setPixel(x, y, !sharp ? Color.GRAY : (x / 4 + y / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is JPEG-encoded at quality 90 in memory, giving the bytes the camera callback
        // hands over.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void photoForAnAnswerLandsInTheAssignmentFolder() throws Exception {
        roomOnStorage();
        call("camera", "takePicture", "{\"savePath\":\"42\",\"quality\":80,\"blurDetect\":true}");
        MainActivity camera = next(page, MainActivity.class).get();
        PhoneCamera.picture = jpeg(false);
        // The first click gets the gray picture, so the camera is expected to stay open and show
        // the blur hint.
        camera.findViewById(net.sourceforge.ralsario.R.id.camera_shutter).performClick();
        assertFalse("a blurred photo is taken again", camera.isFinishing());
        assertEquals(camera.getString(R.string.picture_blur_hint), ShadowToast.getTextOfLatestToast());
        // Retaken with the checkerboard, the picture passes and the camera screen finishes.
        PhoneCamera.picture = jpeg(true);
        camera.findViewById(net.sourceforge.ralsario.R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        returnToPage(camera);

        File folder = MediaService.getInstance().getImageFilesDir("42");
        String result = nextResult();
        // The reply holds metadata for the saved media and the path of the folder for savePath 42.
        assertTrue(result, result.contains("S01 cb {\"medias\":[{\"metadata\":") && result.contains(folder.getPath()));
        // Only the full picture counts: files with thumbnail in their name are skipped, leaving
        // exactly one.
        File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg") && !name.contains("thumbnail"));
        assertEquals(1, photos.length);

        call("camera", "previewImage", "{\"images\":[\"" + photos[0] + "\"],\"position\":0}");
        // A picture path opens the preview screen; the test only checks that it opened.
        next(page, PreviewImageActivity.class);
        // a video opens in the phone's player, handed over through the app's file provider
        File clip = new File(app().getFilesDir(), "clip.mp4");
        // 16 zero bytes give a non-empty file; the content is never played.
        Files.write(clip.toPath(), new byte[16]);
        call("camera", "previewImage", "{\"images\":[\"" + clip + "\"],\"position\":0}");
        PreviewImageActivity preview = next(page, PreviewImageActivity.class).get();
        ((ViewGroup) preview.findViewById(net.sourceforge.ralsario.R.id.view_pager)).getChildAt(0).performClick();
        Intent player = shadowOf(preview).getNextStartedActivity();
        assertEquals("content", player.getData().getScheme());
        assertEquals("video/mp4", player.getType());
        // the stitch screen of the camera shows its title
        Intent stitch = new Intent(app(), StitchPhotoActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(photos[0].getPath())))
                .putStringArrayListExtra("puzzleOrder", new ArrayList<>(Arrays.asList("1")));
        // The stitch screen is built straight from an intent with one url and order 1, not through
        // the bridge.
        StitchPhotoActivity stitching = Robolectric.buildActivity(StitchPhotoActivity.class, stitch).setup().get();
        assertEquals(stitching.getString(R.string.stitch_title), ((TextView) stitching.getSupportActionBar().getCustomView()).getText().toString());
        call("camera", "imageGallery", "{\"savePath\":\"42\"}");
        // imageGallery over savePath 42 lists that folder's photos, so the grid holds the one
        // taken above.
        GridView taskPhotos = next(page, SelectPhotoActivity.class).get().findViewById(net.sourceforge.ralsario.R.id.gridview);
        assertEquals(1, taskPhotos.getAdapter().getCount());
    }

    @Test
    public void noFreeSpaceOrNoPermissionFailsTheCall() throws Exception {
        String sent = call("camera", "takePicture", "{\"savePath\":\"42\"}");
        // Without roomOnStorage the space check fails first. The exact reply comes back at once,
        // no screen is started, and a toast shows the message with argument 1.
        assertEquals("9 F09 cb {}", sent);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.record_check_available_faild, 1), ShadowToast.getTextOfLatestToast());

        roomOnStorage();
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        // Storage now passes but PhoneCamera.open throws, so the camera screen finishes straight
        // away and the page gets the cancel reply.
        call("camera", "takePicture", "{\"savePath\":\"42\"}");
        MainActivity camera = next(page, MainActivity.class).get();
        assertTrue(camera.isFinishing());
        returnToPage(camera);
        assertTrue(nextResult().endsWith("F09 cb sCamera cancelled."));

        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call("media", "create", "{\"id\":\"r1\",\"file\":\"a\",\"mode\":1,\"savePath\":\"42\"}");
        // Camera stays denied, and now recording is denied too. create is accepted, but start
        // fails at once with code 1 in the reply and a dialog showing the denial message.
        assertTrue(call("media", "start", "{\"id\":\"r1\"}").contains(" F09 cb {\"code\":1,"));
        assertEquals(page.getString(R.string.msg_record_audio_deny), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pageLeavesWithTheTimeLeft() throws Exception {
        call("camera", "exitWithParam", "{\"time\":30}");
        // The exit is sent as a broadcast; the first one sent in this test is taken.
        Intent exit = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.brarara.wcs.LOCAL_BROADCAST_EXIT", exit.getAction());
        // The time option reaches the broadcast as its remainingTime extra: 30 in, 30 out. The 0
        // default would show the extra missing.
        assertEquals(30, exit.getIntExtra("remainingTime", 0));
    }

    @Test
    public void recordingBecomesAnMp3InTheAssignmentFolder() throws Exception {
        roomOnStorage();
        // Any source played reports a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        call("media", "takeAudio", "{\"savePath\":\"42\"}");
        // takeAudio starts AudioService, but Robolectric only records the start. The service is
        // therefore built from that intent and created by hand.
        Robolectric.buildService(AudioService.class, shadowOf(page).getNextStartedService()).create();
        Mp3AudioRecordActivity recorder = next(page, Mp3AudioRecordActivity.class).get();
        File folder = MediaService.getInstance().getAudioFilesDir("42");
        File[][] records = new File[1][];
        // The same middle button starts recording and, on the second click, stops it.
        recorder.findViewById(com.zallalor.androidlame.R.id.normal_record_bottom_middle).performClick();
        // The wait ends once exactly one .mp3 in the folder has bytes; the array carries the
        // listing out of the lambda.
        waitUntil("the recording", () -> (records[0] = folder.listFiles((dir, name) -> name.endsWith(".mp3"))).length == 1
                && records[0][0].length() > 0);
        recorder.findViewById(com.zallalor.androidlame.R.id.normal_record_bottom_middle).performClick();

        byte[] mp3 = Files.readAllBytes(records[0][0].toPath());
        // A first byte of 0xFF and a second byte with its top three bits set form the 11-bit MPEG
        // audio frame sync, so the file starts with an MP3 frame.
        assertTrue(mp3.length > 0 && mp3[0] == (byte) 0xFF && (mp3[1] & 0xE0) == 0xE0);
        ListView list = recorder.findViewById(com.zallalor.androidlame.R.id.listview_item_audio);
        // The recorder's list shows the single recording.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A w x h NV21 camera frame showing the code inside the given part of the portrait (h x w) preview, the whole by default. */
    private static byte[] frame(String text, BarcodeFormat format, Rect at, int w, int h) throws Exception {
        // The default area is the whole portrait preview, h wide and w tall.
        at = at != null ? at : new Rect(0, 0, h, w);
        // The code is drawn at the size of the area, so it fills it.
        BitMatrix code = new MultiFormatWriter().encode(text, format, at.width(), at.height());
        // An NV21 frame holds w * h luma bytes, then half as many interleaved chroma bytes.
        // Filling with 128 leaves the chroma neutral, and only the luma plane is overwritten
        // below.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Frame row y becomes portrait column h - 1 - y, and frame column x becomes
                // portrait row x. Subtracting the area's offset puts the code's corner at at.left,
                // at.top. With w = 640, h = 480 and the default area, frame pixel (0, 479) is code
                // module (0, 0).
                int px = h - 1 - y - at.left;
                int py = x - at.top;
                // Pixels outside the code count as not black, so the code sits on a white margin.
                boolean black = px >= 0 && py >= 0 && px < code.getWidth() && py < code.getHeight() && code.get(px, py);
                // 16 and 235 are the black and white levels of video-range luma.
                nv21[y * w + x] = (byte) (black ? 16 : 235);
            }
        }
        return nv21;
    }

    /** The scanner's preview comes up and shows the code. */
    private static void show(Activity scanner, String text, BarcodeFormat format, boolean inFramingRect) throws Exception {
        SurfaceView view = scanner.findViewById(R.id.capture_preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Surface creation is announced by hand to each registered callback, as a real preview
        // surface would. The list is copied first, so a callback that changes it does not upset
        // the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // The camera is read by reflection, through the scanner's private cameraManager field and
        // that object's camera field.
        Object cameraManager = ReflectionHelpers.getField(scanner, "cameraManager");
        Camera camera = ReflectionHelpers.getField(cameraManager, "camera");
        // With inFramingRect, the code is drawn only inside the scanner's framing rectangle in
        // preview coordinates; otherwise it fills the frame.
        Rect at = inFramingRect ? ((com.brarara.wcs.scanv2.camera.CameraManager) cameraManager).getFramingRectInPreview() : null;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the preview size from the camera parameters, then delivered as one
        // preview callback.
        shadowOf(camera).invokePreviewCallback(frame(text, format, at, size.width, size.height));
        // A read code finishes the scanner, so finishing is the sign the code was decoded.
        waitUntil("the code to be read", scanner::isFinishing);
    }

    @Test
    public void scannedCodeSearchesTasks() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The options menu is built into a MenuBuilder by hand, and the scan item is triggered as
        // a tap on it would.
        Menu menu = new MenuBuilder(search);
        search.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menu_item_scan, 0);
        WcsQrCodeActivity scanner = next(search, WcsQrCodeActivity.class).get();
        show(scanner, "Price check", BarcodeFormat.CODE_128, false);
        // The scanner's result goes back to the search screen, which opens the results screen with
        // the code text as its keyword.
        shadowOf(search).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        SearchResultActivity results = next(search, SearchResultActivity.class).get();
        assertEquals("Price check", results.getIntent().getStringExtra("keyword"));
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    public void pageScansCodesInBatchOrOne() throws Exception {
        // This test runs on a 480 x 640 dp screen. The batch scan has continues on, and its EAN-13
        // code is placed inside the framing rectangle.
        call("code", "scanCode", "{\"continues\":true,\"codes\":[\"4006381333931\"]}");
        CaptureActivity batch = next(page, CaptureActivity.class).get();
        show(batch, "4006381333931", BarcodeFormat.EAN_13, true);
        returnToPage(batch);
        assertTrue(nextResult().contains("[{\"code\":\"4006381333931\""));

        // The ML Kit init provider is set up under the app's authority before the single-code
        // scanner opens.
        Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider.class, "com.brarara.wcs.mlkitinitprovider");
        // type 1 picks the single-code scanner, whose reply gives the code with its type and
        // barcode format.
        call("code", "scanCode", "{\"type\":1}");
        LiveBarcodeScanningActivity one = next(page, LiveBarcodeScanningActivity.class).get();
        show(one, "https://app.example/task/1", BarcodeFormat.QR_CODE, false);
        returnToPage(one);
        assertTrue(nextResult().endsWith("{\"code\":\"https://app.example/task/1\",\"type\":1,\"barcodeType\":\"QR_CODE\"}"));
    }
}
