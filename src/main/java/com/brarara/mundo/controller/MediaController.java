/*
 * Bridges a web page's JS calls to MP3 recording and audio picking on the device. Each recorder is
 * made by create under a caller-chosen id, and later calls find it by that id in one map. Only
 * after that can they start, pause, stop, read timing from, or release it. takeAudio and record
 * open recorder or picker activities, and onActivityResult turns what comes back into file paths,
 * durations and start dates for the waiting JS callback. Status changes go back to the page as
 * document events, either per recorder or, through AudioReceiver broadcasts, globally. onDestroy
 * stops the service, the receiver and every recorder before the base class drops its references.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.R;
import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.Mp3Record;
import com.zallalor.androidlame.activity.Mp3AudioRecordActivity;
import com.zallalor.androidlame.activity.SelectAudioActivity;
import com.zallalor.androidlame.service.AudioService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 音频控制器
 * 提供调用 设备录音功能
 * 连接 音频暂停服务
 */
public class MediaController extends MundoController {
    protected static final String TAG = "MediaController";

    //录音时toast提示的 可用空间
    public static final int AVAILABLE_SPACE = 500;

    /**
     * 存在media的hashMap
     */
    private HashMap<String, Mp3Record> mMp3Record = new HashMap<>();

    /**
     * Shared formatter for the metadata "date" string, used only from onActivityResult; it is not
     * thread-safe, so it must stay on one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 创建录音组件
     *
     * @param params
     */
    public void create(JsonObject params) {
        create(JsonUtil.jsonElementToString(params.get("id")),
                JsonUtil.jsonElementToString(params.get("file")),
                JsonUtil.jsonElementToInteger(params.get("mode")),
                JsonUtil.jsonElementToString(params.get("savePath")));
    }

    /**
     * The shorter overloads fill defaults: no file name, mode 0 and no save path.
     */
    public void create(String id, int recordMode) {
        create(id, null, recordMode);
    }

    public void create(String id, String fileName) {
        create(id, fileName, 0);
    }

    public void create(String id, String fileName, int recordMode) {
        create(id, fileName, recordMode, null);

    }

    /**
     * Only mode 1 (MEDIA_TAKEAUDIO) builds a recorder. Mode 0 just answers with an empty success
     * object, and any other mode sends no callback at all.
     */
    public void create(String id, String fileName, int recordMode, String savePath) {
        //recordMode = 1 仅设置文件名，不录音生成文件
        if (recordMode == MediaAudioType.MEDIA_TAKEAUDIO) {
            Mp3Record.AudioRecordParams audioRecordParams = new Mp3Record.AudioRecordParams();
            String downDir = "";
            // The prefix is always added, and ".mp3" only when there is no extension: "memo"
            // becomes "wcs-memo.mp3", while "memo.wav" becomes "wcs-memo.wav".
            if (StringUtils.isEmpty(FilenameUtils.getExtension(fileName))) {
                fileName = "wcs-" + fileName + ".mp3";
            } else {
                fileName = "wcs-" + fileName;
            }
            downDir = MediaService.getInstance().getAudioFilesDir(savePath).getPath();
            audioRecordParams.file = downDir + File.separator + fileName;
            // The joined path is canonicalised before the check, so a name that resolves outside
            // the save directory (for example one holding "../") throws here, and nothing is
            // stored.
            if (!isInsideDirectory(new File(downDir), new File(audioRecordParams.file))) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
            Mp3Record mp3Record = new Mp3Record(audioRecordParams);
            // The recorder is only configured here, not started. A repeat id replaces the earlier
            // map entry, and the full target path goes back to JS.
            mMp3Record.put(id, mp3Record);
            JsonObject resultParams = new JsonObject();
            resultParams.addProperty("file", audioRecordParams.file);
            jsCallbackContext.success(resultParams);
        } else if (recordMode == 0) {
            JsonObject tmpResultParams = new JsonObject();
            jsCallbackContext.success(tmpResultParams);
        }


    }

    /**
     * 调用手机录音
     */
    public void takeAudio(JsonObject params) {
        //注册音频状态广播
        if (audioReceiver == null) {
            // The receiver is registered once per controller and relays the audio service's three
            // broadcast actions as global status events; onDestroy unregisters it.
            audioReceiver = new AudioReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("audiostart");
            intentFilter.addAction("AUDIOSTOP");
            intentFilter.addAction("audiocancle");
            mMundoActivity.registerReceiver(audioReceiver, intentFilter);
        }

        //获取参数
        String savePath = JsonUtil.jsonElementToString(params.get("savePath"));
        int sourceType = JsonUtil.jsonElementToInteger(params.get("sourceType"));
        int maxCount = JsonUtil.jsonElementToInteger(params.get("maxCount"));
        boolean selectFromSavePath = JsonUtil.jsonElementToBoolean(params.get("selectFromSavePath"));
        JsonArray ignoredPathsArray = JsonUtil.jsonElementToArray(params.get("ignoredPaths"));
        //传递到选择音频的参数list
        ArrayList<String> ignoredPaths = new ArrayList();
        // The JSON array is copied into an ArrayList so it can travel as a Serializable intent
        // extra to the picker.
        for (int i = 0; i < ignoredPathsArray.size(); i++) {
            ignoredPaths.add(JsonUtil.jsonElementToString(ignoredPathsArray.get(i)));
        }

        Intent intent = new Intent();

        if (!selectFromSavePath) {
            //判断选择录音，还是选择文件里有的录音
            Log.wtf(TAG, "sourceType" + sourceType);
            Log.wtf(TAG, "savePath" + savePath);

            //开启音频服务AudioService
            audioIntent = new Intent(mMundoActivity, AudioService.class);
            audioIntent.putExtra("savePath", savePath);
            mMundoActivity.startService(audioIntent);

            intent.setClass(mMundoActivity, Mp3AudioRecordActivity.class);
            intent.putExtra("savePath", savePath);
            // Request code 1 sends the recorder's result to the non-select branch of
            // onActivityResult.
            mMundoActivity.startActivityForResult(this, intent, MediaAudioType.MEDIA_TAKEAUDIO);
        } else if (selectFromSavePath) {
            intent.setClass(mMundoActivity, SelectAudioActivity.class);
            intent.putExtra("savePath", savePath);
            intent.putExtra("maxCount", maxCount);
            intent.putExtra("selectFromSavePath", true);
            intent.putExtra("ignoredPaths", ignoredPaths);
            // Request code 2 sends the picker's result to the multi-file branch of
            // onActivityResult, which answers with a "medias" array.
            mMundoActivity.startActivityForResult(this, intent, MediaAudioType.MEDIA_SELECTEAUDIO);
        }
    }

    /**
     * 获取可用空间
     *
     * @return
     */
    public static double showFileAvailable(Context context) {
        // Stays 0 when external storage isn't mounted, so the caller sees no free space. The
        // variable holds bytes until the division below.
        double availableMB = 0;
        // 获取可用存储空间
        String externalState = Environment.getExternalStorageState();
        // SD卡已插入
        if (externalState.equals(Environment.MEDIA_MOUNTED)) {
            File f = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(f.getAbsolutePath());
            // 获得可用块数
            long availableBlocks = statFs.getAvailableBlocks();
            // 获得每个块的大小
            long blocSize = statFs.getBlockSize();
            // For example, 1,000,000 free blocks × 4096 bytes gives 4,096,000,000 bytes, which
            // becomes about 3906.25 MB after the division.
            availableMB = availableBlocks * blocSize;
            Log.e("TAG", "sd卡可用空间:" + Formatter.formatFileSize(context, (long) availableMB));
        }
        Log.e("TAG", "总存储:" + Formatter.formatFileSize(context, (long) availableMB));
        availableMB = availableMB / 1024 / 1024;
        Log.e("TAG", "总存储:" + availableMB + "MB");
        return availableMB;
    }

    /**
     * 检查录音空间是否满足
     *
     * @return
     */
    public boolean isAvailableSpace() {
        double availableSpace = showFileAvailable(mMundoActivity);
        // The threshold is in MB. For example, 499.9 MB free shows the toast and returns false,
        // while 500.0 passes.
        if (availableSpace < AVAILABLE_SPACE) {
            Toast.makeText(mMundoActivity, getString(R.string.record_check_available_faild, AVAILABLE_SPACE),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 获取录音时长
     *
     * @param params
     */
    public void getDuration(JsonObject params) {
        //        get duration
        String id = JsonUtil.jsonElementToString(params.get("id"));
        Mp3Record record = mMp3Record.get(id);

        Mp3Record.AudioRecordParams audioRecordParams = record == null ? null : record.getAudioRecordParams();
        // A missing id and a record without params both end in the same error code 1.
        if (audioRecordParams == null) {
            onError(1, getString(R.string.invalid_id));
            return;
        }
        // Timing is only reported once the recorder has set a start time. For example, startTime
        // 1000 and estimatedTime 4500 give duration 3500 and timestamp 4500. Before that, an empty
        // error object is sent.
        if (audioRecordParams.startTime > 0) {
            //返回录音时长
            JsonObject result = new JsonObject();
            result.addProperty("duration", audioRecordParams.estimatedTime - audioRecordParams.startTime);
            result.addProperty("timestamp", audioRecordParams.estimatedTime);
            jsCallbackContext.success(result);
        } else {
            jsCallbackContext.error(new JsonObject());
        }

    }

    /**
     * 设置播放声音
     *
     * @param params
     */
    public void setVolume(JsonObject params) {
        String id = JsonUtil.jsonElementToString(params.get("id"));
        int volume = JsonUtil.jsonElementToInteger(params.get("volume"));
        Mp3Record record = mMp3Record.get(id);

        Mp3Record.AudioRecordParams audioRecordParams = record == null ? null : record.getAudioRecordParams();
        if (audioRecordParams == null) {
            onError(1, getString(R.string.invalid_id));
            return;
        } else {
            //播放声音大小
            MediaPlayer player = audioRecordParams.mediaPlayer;
            // The same value goes to the left and right channels, converted to MediaPlayer's float
            // volume.
            player.setVolume(volume, volume);
            //返回
            JsonObject result = new JsonObject();
            jsCallbackContext.success(result);
        }

    }

    /**
     * 直接播放该时间点
     *
     * @param params
     */
    public void seekTo(JsonObject params) {
        String id = JsonUtil.jsonElementToString(params.get("id"));
        int position = JsonUtil.jsonElementToInteger(params.get("position"));
        Mp3Record record = mMp3Record.get(id);

        Mp3Record.AudioRecordParams audioRecordParams = record == null ? null : record.getAudioRecordParams();
        if (audioRecordParams == null) {
            onError(1, getString(R.string.invalid_id));
            return;
        } else {
            //播放该时间点音频
            MediaPlayer player = audioRecordParams.mediaPlayer;
            // MediaPlayer.seekTo takes a position in milliseconds.
            player.seekTo(position);
            //返回参数
            JsonObject result = new JsonObject();
            jsCallbackContext.success(result);
        }

    }

    /**
     * 获取当前点的时间
     *
     * @param params
     */
    public void getCurrentPosition(JsonObject params) {
        String id = JsonUtil.jsonElementToString(params.get("id"));
        Mp3Record record = mMp3Record.get(id);

        Mp3Record.AudioRecordParams audioRecordParams = record == null ? null : record.getAudioRecordParams();
        if (audioRecordParams == null) {
            onError(1, getString(R.string.invalid_id));
            return;
        }

        JsonObject result = new JsonObject();
        // Unlike getDuration, there is no start-time check here, so before recording starts this
        // is estimatedTime minus a start of 0.
        result.addProperty("position", audioRecordParams.estimatedTime - audioRecordParams.startTime);
        jsCallbackContext.success(result);

    }

    /**
     * 开始录音
     *
     * @param params
     */
    public void start(JsonObject params) {
        //        start
        if (!isAvailableSpace()) {
            jsCallbackContext.error(new JsonObject());
            return;
        }
        String id = JsonUtil.jsonElementToString(params.get("id"));
        Mp3Record record = mMp3Record.get(id);
        if (record == null) {
            onError(1, getString(R.string.invalid_id));
            return;
        }

        // Sample rate, bit depth, channels and max duration from this call are written onto the
        // stored params, so they must be set before record.start() reads them.
        Mp3Record.AudioRecordParams audioRecordParams = mMp3Record.get(id).getAudioRecordParams();
        int sampleRate = JsonUtil.jsonElementToInteger(params.get("sampleRate"));
        int bitDepth = JsonUtil.jsonElementToInteger(params.get("bitDepth"));
        int channels = JsonUtil.jsonElementToInteger(params.get("channels"));
        int maxDuration = JsonUtil.jsonElementToInteger(params.get("maxDuration"));
        audioRecordParams.sampleRate = sampleRate;
        audioRecordParams.bitDepth = bitDepth;
        audioRecordParams.channels = channels;
        audioRecordParams.maxDuration = maxDuration;

        final Activity activity = mMundoWebView.getMundoActivity();
        // Without permission, the request dialog is shown on the UI thread and this call fails at
        // once; JS has to call start again after the user grants it.
        if (!record.isHasPermission(activity)) {
            activity.runOnUiThread(() -> record.requestRecordPermissionDialog(activity));
            onError(1, getString(R.string.invalid_id));
            return;
        }
        if (record != null) {
            try {
                // Success is sent before the "mediastatus" event with status 1, so the promise
                // resolves first. If start throws, no event is fired.
                record.start();
                jsCallbackContext.success(new JsonObject());
                onStatusChange(MediaStatus.MEDIA_RUNNING, id);
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
                onError(1, getString(R.string.invalid_id));
                return;
            }
        } else {
            onError(1, getString(R.string.invalid_id));
            return;

        }

    }


    /**
     * 暂停录音
     *
     * @param params
     */
    public void pause(JsonObject params) {
        String id = JsonUtil.jsonElementToString(params.get("id"));
        Mp3Record record = mMp3Record.get(id);
        if (record != null) {
            try {
                // On success the page also gets a status 2 (paused) event.
                record.pause();
                JsonObject result = new JsonObject();
                jsCallbackContext.success(result);


                onStatusChange(MediaStatus.MEDIA_PAUSED, id);
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
                onError(1, getString(R.string.invalid_id));
            }
        } else {
            onError(1, getString(R.string.invalid_id));
            return;
        }

    }

    /**
     * 停止录音
     *
     * @param params
     */
    public void stop(JsonObject params) {
        //get id
        String id = JsonUtil.jsonElementToString(params.get("id"));
        Mp3Record record = mMp3Record.get(id);

        if (record != null) {
            Mp3Record.AudioRecordParams audioRecordParams = record.getAudioRecordParams();

            try {
                // On success the page gets a status 3 (stopped) event, while the entry stays in
                // the map until release.
                record.stop();
                jsCallbackContext.success(new JsonObject());
                onStatusChange(MediaStatus.MEDIA_STOPPED, id);
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
                onError(1, getString(R.string.invalid_id));
                return;
            }

        } else {
            onError(1, getString(R.string.invalid_id));
            return;
        }
    }

    /**
     * 释放初始化录音组件
     *
     * @param params
     */
    public void release(JsonObject params) {
        String id = JsonUtil.jsonElementToString(params.get("id"));
        Mp3Record record = mMp3Record.get(id);


        if (record == null) {
            onError(1, getString(R.string.invalid_id));
            return;
        } else {
            try {
                // A failing stop is only logged, so the entry is still removed and release still
                // reports success.
                record.stop();
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
            }
            mMp3Record.remove(id);
            JsonObject result = new JsonObject();
            jsCallbackContext.success(result);
        }
    }


    /**
     * 传递错误
     *
     * @param errorCode
     * @param message
     */
    public void onError(int errorCode, String message) {
        // Every error sent from here has the shape {"code":n,"error":message}, and message is ""
        // once the activity reference is cleared.
        JsonObject result = new JsonObject();
        result.addProperty("code", errorCode);
        result.addProperty("error", message);
        jsCallbackContext.error(result);
    }

    /**
     * 传递状态
     *
     * @param status
     * @param id
     */
    public void onStatusChange(int status, String id) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("id", id);
        if (mMundoWebView != null) {
            // post runs loadUrl on the view's UI thread. The JSON is placed inside a single-quoted
            // JS string, for example JSON.parse('{"status":1,"id":"a"}'). Nothing is sent after
            // onDestroy has cleared the webview.
            mMundoWebView.post(() -> mMundoWebView.loadUrl("javascript:require('mundo/event')"
                    + ".fireDocumentEvent('mediastatus',JSON.parse('" + result.toString() + "'));"));
        }
    }

    /**
     * 全局状态交互
     * audio service 向 js 传递通知
     * 传递过来的状态码 是 1(running) 和 3(stop)
     *
     * @param status
     */
    public void onStatusChange(int status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        if (mMundoWebView != null) {
            // Same delivery as the per-id event, but without an id and under the event name
            // "mediaglobalstatus".
            mMundoWebView.post(() -> mMundoWebView.loadUrl("javascript:require('mundo/event')"
                    + ".fireDocumentEvent('mediaglobalstatus',JSON.parse('" + result.toString() + "'));"));
        }
    }

    /**
     * 开启手机录音
     *
     * @param params
     */
    public void record(JsonObject params) {
        MundoActivity activity = (MundoActivity) mMundoWebView.getMundoActivity();

        try {
            // maxDuration is read but not passed to the recorder activity. Only the resolved save
            // directory goes in as the "path" extra.
            int maxDuration = JsonUtil.jsonElementToInteger(params.get("maxDuration"));
            String savePath = JsonUtil.jsonElementToString(params.get("savePath"));

            Intent gotoRecord = new Intent(activity, Mp3AudioRecordActivity.class);
            String audioSavePath = MediaService.getInstance().getAudioFilesDir(savePath).getPath();
            gotoRecord.putExtra("path", audioSavePath);
            // Request code 0 goes to the non-select branch of onActivityResult, which reads the
            // "url" extra.
            activity.startActivityForResult(this, gotoRecord, 0);
        } catch (Exception e) {
            // Any failure while building or launching the intent becomes a short toast; no JS
            // callback is sent.
            Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.msg_not_find_record_sound_app),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 开启手机音频播放
     *
     * @param params
     */
    public void play(JsonObject params) {
        Intent intent;
        try {
            final MundoActivity activity = (MundoActivity) mMundoWebView.getMundoActivity();
            String filePath = JsonUtil.jsonElementToString(params.get("file"));
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + filePath),
                    "audio/*");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机结果返回
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Activity activity = mMundoWebView.getMundoActivity();
        // Cancelled or failed results send no callback.
        if (resultCode == Activity.RESULT_OK) {//如果结果等于返回成功的结果
            int isStatus = intent.getIntExtra("isStatus", -1);

            if (requestCode == MediaAudioType.MEDIA_SELECTEAUDIO) {
                ArrayList<String> audioPathArray = intent.getStringArrayListExtra("audioPath");
                JsonObject resultParams = new JsonObject();
                JsonArray medias = new JsonArray();

                // Each path is opened only to read its duration in milliseconds, and the player is
                // released right away. The first path that can't be opened sends an empty error,
                // and the list gathered so far is dropped.
                for (int m = 0; m < audioPathArray.size(); m++) {
                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(audioPathArray.get(m)));
                    if (mp != null) {
                        int duration = mp.getDuration();
                        mp.release();
                        mp = null;

                        JsonObject media = new JsonObject();
                        //用于 metadata 得date属性
                        Date lastModified = getLastModifiedTimeFromAudio(audioPathArray.get(m));

                        media.addProperty("audioPath", audioPathArray.get(m));
                        media.addProperty("duration", duration);// millisecond 毫秒
                        JsonObject metaData = new JsonObject();
                        if (!metaData.has("date")) {
                            //媒体录制的开始时间
                            metaData.addProperty("date", dateFormat.format(new Date(lastModified.getTime() - duration)));
                        }
                        media.add("metadata", metaData);
                        medias.add(media);
                    } else {
                        jsCallbackContext.error(new JsonObject());
                        return;
                    }
                }


                resultParams.add("medias", medias);
                jsCallbackContext.success(resultParams);

            } else {
                // A result is only built when the activity put no "isStatus" extra (the default is
                // -1). Unlike the select branch, this one answers with a one-element array.
                if (isStatus == -1) {
                    String audioPath = intent.getStringExtra("url");

                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(audioPath));
                    if (mp != null) {
                        //用于 metadata 得date属性
                        Date lastModified = getLastModifiedTimeFromAudio(audioPath);
                        int duration = mp.getDuration();
                        mp.release();
                        mp = null;

                        JsonArray resultParams = new JsonArray();
                        JsonObject media = new JsonObject();
                        media.addProperty("audioPath", audioPath);
                        media.addProperty("duration", duration);// millisecond 毫秒
                        JsonObject metaData = new JsonObject();
                        if (!metaData.has("date")) {
                            //媒体录制的开始时间
                            metaData.addProperty("date", dateFormat.format(new Date(lastModified.getTime() - duration)));
                        }
                        media.add("metadata", metaData);
                        resultParams.add(media);
                        jsCallbackContext.success(resultParams);
                    } else {
                        jsCallbackContext.error(new JsonObject());
                        return;
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        //停止音频暂停服务
        if (audioReceiver != null) {
            try {
                mMundoActivity.unregisterReceiver(audioReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (audioIntent != null) {
            try {
                mMundoActivity.stopService(audioIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //每个录音机对象 都停止录音
        for (Mp3Record mp3Record : mMp3Record.values()) {
            // Each recorder is stopped on its own, so one failure doesn't leave the rest running.
            try {
                mp3Record.stop();
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
            }
        }

        mMp3Record.clear();
        super.onDestroy();
    }

    /**
     * 获取音频文件的时间metadata
     *
     * @param filePath
     * @return
     */
    private Date getLastModifiedTimeFromAudio(String filePath) {
        File file = new File(filePath);
        // Returns null for a path that doesn't exist on disk.
        return file.exists() ? new Date(file.lastModified()) : null;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops sibling names from matching. With base "/a/audio",
            // "/a/audio2/x.mp3" doesn't start with "/a/audio/" and is rejected, while
            // "/a/audio/x.mp3" passes. An IOException during canonicalisation counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 音频服务状态
     */
    public class MediaStatus {
        //默认
        public static final int MEDIA_DEFAULT = -1;
        //运行中
        public static final int MEDIA_RUNNING = 1;
        //暂停中
        public static final int MEDIA_PAUSED = 2;
        //停止中
        public static final int MEDIA_STOPPED = 3;
    }

    public class MediaError {
        //录音错误
        public static final int MEDIA_ERR_ABORTED = 1;
        //媒体播放不支持
        public static final int MEDIA_ERR_NONE_SUPPORTED = 2;
    }

    /**
     * 调用手机录音 方法扩展 类型
     */
    public class MediaAudioType {
        //录音
        public static final int MEDIA_TAKEAUDIO = 1;
        //选择音频
        public static final int MEDIA_SELECTEAUDIO = 2;
    }

    //音频暂停服务及广播
    private Intent audioIntent;
    private AudioReceiver audioReceiver;

    public class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            // "audiostart" maps to status 1, while both "AUDIOSTOP" and "audiocancle" map to
            // status 3. The action strings must match the ones registered in takeAudio.
            if ("audiostart".equals(action)) {
                onStatusChange(MediaStatus.MEDIA_RUNNING);
            }
            if ("AUDIOSTOP".equals(action)) {
                onStatusChange(MediaStatus.MEDIA_STOPPED);
            }
            if ("audiocancle".equals(action)) {
                onStatusChange(MediaStatus.MEDIA_STOPPED);
            }

        }

    }
}
