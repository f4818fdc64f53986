/*
 * Records audio to an MP3 file when it receives broadcasts, and reports elapsed time. Start, stop
 * and cancel broadcasts reach the inner receiver, which builds a recorder from the broadcast's
 * save path and drives it. Starting also schedules a one-second timer that broadcasts the running
 * count of seconds. A phone-call listener pauses the recorder and timer when a call rings or goes
 * off-hook, and resumes both when the line is idle again. The recorder, timer, task and counter
 * fields are shared by the receiver, the timer thread and the call listener, and each timer task
 * checks under the service's lock that it is still current before it counts.
 */
package com.zallalor.androidlame.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.Mp3Record;
import com.zallalor.androidlame.common.TandroidConstants;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class AudioService extends Service {
    /**
     * Overwritten by every broadcast, including stop and cancel, from its "savePath" extra.
     */
    private String savePath;
    /**
     * Null until a broadcast arrives, and null again after a stop or a successful cancel; while it
     * is set, init reuses it, so a repeated start keeps the same file.
     */
    private Mp3Record mMp3Record;
    /**
     * Kept so onDestroy can unregister the call listener it was given.
     */
    private TelephonyManager tm;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only broadcasts control this service.
        return null;
    }

    private AudioReceiver audioReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        audioReceiver = new AudioReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TandroidConstants.TANDROID_AUDIO_START);
        intentFilter.addAction(TandroidConstants.TANDROID_AUDIO_STOP);
        intentFilter.addAction(TandroidConstants.TANDROID_AUDIO_CANCLE);
        // From API 33 the export flag is passed so that only this app's broadcasts reach the
        // receiver; older releases use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audioReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioReceiver, intentFilter);
        }

        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        listener = new MyListener();
        // The listener stays registered for the service's lifetime and is removed in onDestroy.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public class AudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            savePath = intent.getStringExtra("savePath");
            // init runs for every action, so mMp3Record is non-null in each branch below.
            init();
            String action = intent.getAction();
            if (TandroidConstants.TANDROID_AUDIO_START.equals(action)) {
                try {
                    mMp3Record.start();
                    startTime();
                } catch (Mp3Record.Mp3RecordException e) {
                    e.printStackTrace();
                }
            }
            if (TandroidConstants.TANDROID_AUDIO_STOP.equals(action)) {
                try {
                    mMp3Record.stop();
                } catch (Mp3Record.Mp3RecordException e) {
                    e.printStackTrace();
                } finally {
                    stopTime();
                    mMp3Record = null;
                }
            }

            if (TandroidConstants.TANDROID_AUDIO_CANCLE.equals(action)) {
                try {
                    // Unlike stop, here the timer reset and recorder release run only when stop
                    // succeeds.
                    mMp3Record.stop();
                    stopTime();
                    mMp3Record = null;
                } catch (Mp3Record.Mp3RecordException e) {
                    e.printStackTrace();
                }
            }

        }

        private void init() {
            Mp3Record.AudioRecordParams params = new Mp3Record.AudioRecordParams();
            String fileName = null;
            // fileName always starts empty, so it becomes a random UUID. A UUID has no dot, so
            // getExtension returns empty and the name becomes "wcs-<uuid>.mp3".
            if (StringUtils.isEmpty(fileName)) {
                fileName = UUID.randomUUID().toString();
            }

            if (StringUtils.isEmpty(FilenameUtils.getExtension(fileName))) {
                fileName = "wcs-" + fileName + ".mp3";
            } else {
                fileName = "wcs-" + fileName;
            }

            File file = MediaService.getInstance().getAudioFilesDir(savePath);

            AudioService.this.getApplication().getExternalCacheDir().getPath();
            params.file = file + File.separator + fileName;
            // 44.1 kHz, 16-bit, two-channel capture.
            params.sampleRate = 44100;
            params.bitDepth = 16;
            params.channels = 2;
            // Only a call made while the field is null builds a recorder; otherwise the file name
            // computed above is discarded.
            if (mMp3Record == null) {
                mMp3Record = new Mp3Record(params);
            }
        }
    }

    /**
     * 计时器
     */
    private Timer timer = null;
    /**
     * Identifies the one task allowed to advance counter; replacing or clearing it makes older
     * tasks stop counting.
     */
    private TimerTask timerTask = null;
    long counter = 0;
    /**
     * Count saved by pauseTime for restartTime to resume from.
     */
    long pauseConter = 0;

    /**
     * 开始计时调用
     */
    private void startTime() {
        if (timer == null) {
            timer = new Timer();
        }
        // Each tick broadcasts first and increments afterwards, so ticks at 0 s, 1 s and 2 s send
        // 0, 1 and 2.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                //送到记录器里面处理广播
                Intent timerIntent = new Intent();
                //包裹数据
                timerIntent.putExtra(TandroidConstants.TANDROID_AUDIO_COUNTER, counter);
                //广播acton
                timerIntent.setAction(TandroidConstants.TANDROID_AUDIO_COUNTER_ACTION);
                //发送
                sendBroadcast(timerIntent);
                synchronized (AudioService.this) {
                    // A task that was replaced or cleared can still fire once after cancel; this
                    // check keeps it from changing the new count.
                    if (timerTask != this) {
                        return;
                    }
                    counter++;
                }
            }
        };
        // Runs immediately, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * 停止录音调用
     */
    private void stopTime() {
        // The task and count are cleared under the same lock the ticks use, so a tick already
        // running sees it is stale.
        synchronized (this) {
            timerTask = null;
            counter = 0;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // counter is 0 here, so this final broadcast resets any displayed time.
        Intent timerIntent = new Intent();
        //包裹数据
        timerIntent.putExtra(TandroidConstants.TANDROID_AUDIO_COUNTER, counter);
        //广播acton
        timerIntent.setAction(TandroidConstants.TANDROID_AUDIO_COUNTER_ACTION);
        //发送
        sendBroadcast(timerIntent);
    }

    private MyListener listener;

    /**
     * 暂停录音调用
     */
    private void pauseTime() {
        // A cancelled Timer cannot be rescheduled, so it is dropped and restartTime creates a new
        // one. timerTask is not cleared, but the cancelled task no longer fires.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        //送到记录器里面处理广播
        Intent timerIntent = new Intent();
        //包裹数据
        timerIntent.putExtra(TandroidConstants.TANDROID_AUDIO_COUNTER, counter);
        //广播acton
        timerIntent.setAction(TandroidConstants.TANDROID_AUDIO_COUNTER_ACTION);
        //发送
        sendBroadcast(timerIntent);
        pauseConter = counter;
    }

    /**
     * 恢复暂停录音调用
     * 接续暂停的时
     */
    private void restartTime() {
        // Example: paused at 42, resuming broadcasts 42 at once, then 43 one second later.
        counter = pauseConter;
        if (timer == null) {
            timer = new Timer();
        }
        // Assigning the new task makes any earlier task fail its currency check.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                //送到记录器里面处理广播
                Intent timerIntent = new Intent();

                //包裹数据
                timerIntent.putExtra(TandroidConstants.TANDROID_AUDIO_COUNTER, counter);
                //广播acton
                timerIntent.setAction(TandroidConstants.TANDROID_AUDIO_COUNTER_ACTION);
                //发送
                sendBroadcast(timerIntent);
                synchronized (AudioService.this) {
                    if (timerTask != this) {
                        return;
                    }
                    counter++;
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(audioReceiver);
        if (mMp3Record != null) {
            try {
                mMp3Record.stop();
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
            }
            mMp3Record = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //注销监听电话服务
        tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        listener = null;
    }

    private class MyListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://通话结束 或 挂断电话
                    //恢复录音和计时
                    try {
                        // A live recorder with a null timer marks a pause made by the branches
                        // below; the duration check skips a recorder that has not recorded
                        // anything yet.
                        if (mMp3Record != null && timer == null && mMp3Record.getDuration() > 0) {
                            mMp3Record.restart();
                            restartTime();
                        }
                    } catch (Mp3Record.Mp3RecordException e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话响铃 or 响铃中
                    //电话响铃, 暂停录音
                    try {
                        // Ringing pauses only a recorder that is running.
                        if (mMp3Record != null && mMp3Record.isRunning() && mMp3Record.getDuration() > 0) {
                            mMp3Record.pause();
                            pauseTime();
                        }
                    } catch (Mp3Record.Mp3RecordException e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://电话拨号中  or  通话中
                    //通话中, 暂停录音
                    try {
                        // Unlike ringing there is no running check, so an off-hook that follows
                        // ringing calls pause and pauseTime again and saves the same count.
                        if (mMp3Record != null && mMp3Record.getDuration() > 0) {
                            mMp3Record.pause();
                            pauseTime();
                        }
                    } catch (Mp3Record.Mp3RecordException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
