/*
 * Drives a recording screen that starts and stops MP3 recording by broadcasting actions, shows
 * elapsed time from "counteraction" broadcasts as six digit images, and lists the saved MP3s of
 * the savePath folder, newest first, each with its own playback. The isBack flag holds the state:
 * true while idle and false while recording. Clicks on the middle button flip it, and a stop makes
 * initAudio rebuild the list and its players. mMediaPlayer maps each list position, as a decimal
 * string, to a prepared MediaPlayer, and row views, the home-key receiver and onDestroy all look
 * players up by that key. While recording, leaving through the menu or the home key hands over to
 * FloatService once overlay permission is granted, and this activity then finishes.
 */
package com.zallalor.androidlame.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.LabaActivity;
import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.AudioUtils;
import com.zallalor.androidlame.Mp3Record;
import com.zallalor.androidlame.R;
import com.zallalor.androidlame.permission.FloatWindowManager;
import com.zallalor.androidlame.service.FloatService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Mp3AudioRecordActivity extends LabaActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
    EasyPermissions.PermissionCallbacks {

  /**
   * Shows the start or the stop drawable, matching isBack.
   */
  private ImageView mRecordImageView;
  /**
   * Digit images for the elapsed time; the 0 suffix holds the ones digit and the 1 suffix the tens
   * digit, as CounterReceiver sets them.
   */
  private ImageView mNormalRecordIvTimeS0, mNormalRecordIvTimeS1, mNormalRecordIvTimeM0,
      mNormalRecordIvTimeM1, mNormalRecordIvTimeH0, mNormalRecordIvTimeH1;

  /**
   * True while no recording is running. It starts true unless the launching intent passes isBack,
   * and it flips on each click of the middle button.
   */
  private boolean isBack = true;
  /**
   * Intent for FloatService, created on the first onResume and reused by showFloatingWindow to
   * carry isBack and savePath.
   */
  private Intent service;
  /**
   * Folder key passed to MediaService and sent with the record broadcasts. It is read from the
   * intent in onCreate, and again in initAudio if it is still null.
   */
  private String savePath;
  /**
   * Built lazily by checkAudioPermission and used only to test for and request the record
   * permission.
   */
  private Mp3Record mMp3Record;
  private static final int PROCESSING = 1;
  private SimpleAdapter simpleAdapter;
  private ListView listViewAudio;
  /**
   * Row data for simpleAdapter: one map per MP3 with creatTime, filePath and duration, in the same
   * order as the keys of mMediaPlayer.
   */
  private List<Map<String, Object>> listDate;
  public MediaPlayer mediaPlayer;
  /**
   * Keys run from "0" to "n-1" and match row positions. An entry is put even when preparing fails,
   * so the keys stay contiguous and the size()-based loops can look each one up.
   */
  private HashMap<String, MediaPlayer> mMediaPlayer;
  /**
   * Holds only the last progress thread started; earlier ones keep running until their player
   * stops playing.
   */
  private Thread thread;
  private CounterReceiver counterReceiver;
  /**
   * Elapsed seconds from the last "counteraction" broadcast.
   */
  private long counter;
  /**
   * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey". While recording it moves to the
   * floating window if overlay permission is granted. While idle it pauses every playing list item
   * so playback does not go on behind the home screen. A missing action or reason is ignored.
   */
  private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";//home key
    String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) return;
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (reason == null) return;
        if (reason.equals(SYSTEM_HOME_KEY)) {
          // showFloatingWindow finishes this activity, so the floating service takes over. Without
          // the permission nothing happens here.
          if (!isBack) {
            //悬浮窗权限是否开启
            if (FloatWindowManager.getInstance().checkPermission(Mp3AudioRecordActivity.this)) {
              showFloatingWindow();
            }
          } else {
            // The keys are contiguous, so indexing "0" to size-1 reaches each player.
            for (int i = 0; i < mMediaPlayer.size(); i++) {
              if (mMediaPlayer.get(String.valueOf(i)).isPlaying()) {
                mMediaPlayer.get(String.valueOf(i)).pause();
              }
            }
          }

        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_normal_record);
    //获取权限
    requirePermissions();
    // Defaults to the current value, true, when the extra is absent.
    isBack = getIntent().getBooleanExtra("isBack", isBack);

    mRecordImageView = (ImageView) findViewById(R.id.normal_record_btn_state);
    listViewAudio = (ListView) findViewById(R.id.listview_item_audio);
    //时间得图标
    mNormalRecordIvTimeS0 = (ImageView) findViewById(R.id.normal_record_iv_time_s0);
    mNormalRecordIvTimeS1 = (ImageView) findViewById(R.id.normal_record_iv_time_s1);
    mNormalRecordIvTimeM0 = (ImageView) findViewById(R.id.normal_record_iv_time_m0);
    mNormalRecordIvTimeM1 = (ImageView) findViewById(R.id.normal_record_iv_time_m1);
    mNormalRecordIvTimeH0 = (ImageView) findViewById(R.id.normal_record_iv_time_h0);
    mNormalRecordIvTimeH1 = (ImageView) findViewById(R.id.normal_record_iv_time_h1);
    //判断录音的暂停和开始的图标

    if (isBack) {
      mRecordImageView.setImageResource(R.drawable.recorde_start);
    } else {
      mRecordImageView.setImageResource(R.drawable.recorde_stop);
    }

    //录音计时广播接收器
    counterReceiver = new CounterReceiver();
    // Updates the time digits; registered here and unregistered in onDestroy.
    IntentFilter filter = new IntentFilter();
    filter.addAction("counteraction");
    registerReceiver(counterReceiver, filter);
    //点击停止录音的布局监听事件
    View normalRecordBottomMiddle = this.findViewById(R.id.normal_record_bottom_middle);
    View floatButton = this.findViewById(R.id.floatButton);
    //监听
    floatButton.setOnClickListener(this);
    normalRecordBottomMiddle.setOnClickListener(this);
    // savePath must be set before initAudio, which lists that folder.
    savePath = getIntent().getStringExtra("savePath");
    //音频处理
    initAudio();

    listViewAudio.setOnItemClickListener((AdapterView.OnItemClickListener) this);
    listViewAudio.setOnScrollListener(this);
    // Registered after initAudio, so mMediaPlayer already exists when the receiver first fires.
    registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.floatbutton, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow goes through onBackPressed, so the cancel-recording dialog applies to it too.
    if (item.getItemId() == R.id.action_float) {
      openFloat();
      return true;
    } else if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  /**
   * Request code checked in onActivityResult.
   */
  int OVERLAY_PERMISSION_REQ_CODE = 1;//请求获取悬浮窗权限的请求码

  /**
   * When idle there is nothing to float, so a dialog offers to leave instead. Confirming
   * broadcasts "audiocancle" with savePath and goes back. When recording, it asks for overlay
   * permission and floats.
   */
  private void openFloat() {
    if (isBack) {
      new android.app.AlertDialog.Builder(this).setMessage(R.string.msg_no_record)
          .setPositiveButton(R.string.msg_button_confirm,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent();
                  intent.setAction("audiocancle");//取消录音
                  intent.putExtra("savePath", savePath);
                  sendBroadcast(intent);
                  onBackPressed();
                }
              })
          .setNegativeButton(R.string.msg_button_cancel,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              })
          .show();
    } else {
      askForPermission();
    }
  }

  /**
   * Rebuilds the list and its players from the MP3s in the savePath folder. It runs again after
   * each stop, so old players are released before the map is replaced. Each file is prepared
   * synchronously so that its duration in ms can be formatted by AudioUtils.showTime. The
   * creatTime text is AudioUtils.stampToDate applied to the path.
   */
  private void initAudio() {
    if (savePath == null) {
      savePath = getIntent().getStringExtra("savePath");
    }
    File absolutePath = MediaService.getInstance().getAudioFilesDir(savePath);
    new File(absolutePath.getPath()).list();
    ArrayList<String> audioPaths = searchAudioPathFromAbsolutePath(absolutePath.getAbsolutePath());
    // Without this release, the players of the replaced map would never be released.
    if (mMediaPlayer != null) {
      for (MediaPlayer oldPlayer : mMediaPlayer.values()) {
        oldPlayer.release();
      }
    }
    mMediaPlayer = new HashMap<>();
    String[] audioItemCreatTime = new String[audioPaths.size()];
    String[] audioItemFilePath = new String[audioPaths.size()];
    String[] audioItemDuration = new String[audioPaths.size()];

    //将存放数组传递给集合
    for (int i = 0; i < audioPaths.size(); i++) {
      audioItemFilePath[i] = audioPaths.get(i);
      //给相应时间戳赋值
      audioItemCreatTime[i] = AudioUtils.stampToDate(audioItemFilePath[i]);
      MediaPlayer mediaItemPlyer = new MediaPlayer();
      // On IOException the duration slot stays null. The player is still stored, so keys and row
      // positions keep matching.
      try {
        mediaItemPlyer.setDataSource(audioItemFilePath[i]);
        mediaItemPlyer.prepare();
        audioItemDuration[i] = AudioUtils.showTime(mediaItemPlyer.getDuration());
      } catch (IOException e) {
        e.printStackTrace();
      }
      mMediaPlayer.put(String.valueOf(i), mediaItemPlyer);
    }
    listDate = new ArrayList<>();
    // Runs once and builds one map per file, in the order of audioPaths.
    for (int j = 0; j < 1; j++) {
      for (int i = 0; i < audioItemCreatTime.length; i++) {
        Map<String, Object> map = new HashMap<>();
        map.put("creatTime", audioItemCreatTime[i]);
        map.put("filePath", audioItemFilePath[i]);
        map.put("duration", audioItemDuration[i]);
        listDate.add(map);
      }
    }
    //创建配置适配器
    simpleAdapter =
        new SimpleAdapter(this, listDate, R.layout.audio_item, new String[] { "creatTime", "duration" },
            new int[] { R.id.audio_create_time, R.id.max_progress }) {
          // Binds creatTime and duration through SimpleAdapter, then wires the row's play button
          // and seek bar to the player under key position. The listeners are set again on every
          // call, recycled views included, so they always target the current position.
          @Override
          public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final ImageView audioPlayButton = (ImageView) view.findViewById(R.id.audio_play);
            final SeekBar progressBar = (SeekBar) view.findViewById(R.id.audio_seekbar);
            final TextView timeProgress = (TextView) view.findViewById(R.id.current_progress);
            final ImageView audioTrumpet = (ImageView) view.findViewById(R.id.audio_trumpet);

            audioPlayButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // There are three cases. A playing item pauses. An item that is not playing but
                // whose position is above zero resumes from there and keeps its seek bar max. Any
                // other item starts from the beginning, with the max set to its duration in ms.
                // Both starting paths launch a SeekBarThread.
                if (mMediaPlayer.get(String.valueOf(position)).isPlaying()) {
                  mMediaPlayer.get(String.valueOf(position)).pause();
                  audioPlayButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
                  audioTrumpet.setImageResource(R.drawable.record_trumpet);
                } else if (mMediaPlayer.get(String.valueOf(position)).getCurrentPosition() > 0) {
                  mMediaPlayer.get(String.valueOf(position)).start();
                  audioPlayButton.setImageResource(R.drawable.normal_record_ic_pause);
                  thread = new Thread(new SeekBarThread(progressBar, mMediaPlayer.get(String.valueOf(position))));
                  thread.start();

                  // On completion the row shows the play icon again, the bar returns to 0 and the
                  // text to 00:00.
                  mMediaPlayer.get(String.valueOf(position)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                      audioPlayButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
                      progressBar.setProgress(0);
                      timeProgress.setText("00:00");
                    }
                  });
                } else {
                  mMediaPlayer.get(String.valueOf(position)).start();
                  audioPlayButton.setImageResource(R.drawable.normal_record_ic_pause);
                  progressBar.setMax(mMediaPlayer.get(String.valueOf(position)).getDuration());
                  thread = new Thread(new SeekBarThread(progressBar, mMediaPlayer.get(String.valueOf(position))));
                  thread.start();

                  mMediaPlayer.get(String.valueOf(position)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                      audioPlayButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
                      progressBar.setProgress(0);
                      timeProgress.setText("00:00");
                    }
                  });
                }
              }
            });

            // When the user drags, the player seeks to the new position in ms. Other changes come
            // from SeekBarThread's setProgress calls; they refresh the time text and cycle the
            // trumpet image.
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
              @Override
              public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                  progressBar.setMax(mMediaPlayer.get(String.valueOf(position)).getDuration());
                  mMediaPlayer.get(String.valueOf(position)).seekTo(progress);
                  timeProgress.setText(AudioUtils.showTime(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition()));
                } else {
                  timeProgress.setText(AudioUtils.showTime(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition()));
                  // Whole seconds of position modulo 3 pick one of three images. For example, 4500
                  // ms gives 4 s, and 4 % 3 = 1 selects record_trumpet; 5000 ms gives 2 and
                  // selects record_trumpet_1.
                  if ((rem(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition() / 1000, 3)) == 1) {
                    audioTrumpet.setImageResource(R.drawable.record_trumpet);
                  } else if ((rem(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition() / 1000, 3)) == 2) {
                    audioTrumpet.setImageResource(R.drawable.record_trumpet_1);
                  } else if ((rem(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition() / 1000, 3)) == 0) {
                    audioTrumpet.setImageResource(R.drawable.record_trumpet_2);
                  }
                }
              }

              @Override
              public void onStartTrackingTouch(SeekBar seekBar) {

              }

              @Override
              public void onStopTrackingTouch(SeekBar seekBar) {

              }
            });

            return view;
          }
        };
    listViewAudio.setAdapter(simpleAdapter);
  }

  /**
   * Java remainder, whose sign follows a; for example, rem(7, 3) is 1.
   */
  private int rem(int a, int b) {
    return a % b;
  }

  /**
   * Toggles the mediaPlayer field. A looping player is stopped and shows the play icon. Otherwise
   * the player starts, the bar max becomes its duration and the stored thread is started. Requires
   * mediaPlayer to be set and thread to be a Thread not yet started, since start may run only
   * once.
   */
  public void play(final ImageView audioPlayButton, SeekBar bar, final TextView timeText) {
    if (mediaPlayer.isLooping()) {
      audioPlayButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
      mediaPlayer.stop();
    } else {
      audioPlayButton.setImageResource(R.drawable.normal_record_ic_pause);
      mediaPlayer.start();
      bar.setMax(mediaPlayer.getDuration());
      thread.start();
    }

    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        audioPlayButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.normal_record_bottom_middle) {
      //点击按钮开启录音：用户允许录音权限就开启录音，拒绝则不录音
      if (isBack) {
        // Without record permission the request dialog appears and nothing starts.
        if (!checkAudioPermission()) {
          return;
        }
        //停止所有音频
        for (int i = 0; i < mMediaPlayer.size(); i++) {
          if (mMediaPlayer.get(String.valueOf(i)).isPlaying()) {
            mMediaPlayer.get(String.valueOf(i)).pause();
          }
        }
        // The recording itself is done by whatever receives "audiostart", not by this activity.
        final Intent intent = new Intent();
        intent.putExtra("savePath", savePath);
        intent.setAction("audiostart");
        sendBroadcast(intent);
        mRecordImageView.setImageResource(R.drawable.recorde_stop);
        isBack = false;
      } else {
        //停止录音
        final Intent intent = new Intent();
        // Broadcasts "AUDIOSTOP" with savePath, then rebuilds the list with initAudio right away.
        intent.setAction("AUDIOSTOP");
        intent.putExtra("savePath", savePath);
        sendBroadcast(intent);

        mRecordImageView.setImageResource(R.drawable.recorde_start);
        initAudio();
        isBack = true;
      }
    }
  }

  /**
   * Checks the record permission and returns false when it is missing.
   */
  private boolean checkAudioPermission() {
    Mp3Record.AudioRecordParams params = new Mp3Record.AudioRecordParams();
    params.sampleRate = 44100;
    params.bitDepth = 16;
    params.channels = 2;
    params.file = "";
    if (mMp3Record == null) {
      mMp3Record = new Mp3Record(params);
    }

    // When the permission is missing, the request dialog is posted to the UI thread and false
    // tells onClick to start nothing. The user taps again after granting.
    if (!mMp3Record.isHasPermission(this)) {
      runOnUiThread(() -> {
        mMp3Record.requestRecordPermissionDialog(this);
      });
      return false;
    }

    return true;
  }

  /**
   * Looks up a drawable by name; CounterReceiver uses it for the digit images.
   */
  private int getDrawableId(String name) {
    return ResourceUtil.getDrawableId(this, name);
  }

  /**
   * Stops any floating service on return to this screen. The first call only creates the Intent,
   * and stopService runs on it either way.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (service != null) {
      stopService(service);
    } else {
      service = new Intent(this, FloatService.class);
    }
    getApplicationContext().stopService(service);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Any exception while unregistering is only logged, so the players below are still released.
    try {
      unregisterReceiver(mHomeKeyEventReceiver);
      unregisterReceiver(counterReceiver);
    } catch (Exception e) {//容错处理
      e.printStackTrace();
    }
    // Each player is stopped, then released.
    for (int i = 0; i < mMediaPlayer.size(); i++) {
      mMediaPlayer.get(String.valueOf(i)).stop();
      mMediaPlayer.get(String.valueOf(i)).release();
    }
    super.onDestroy();
  }

  /**
   * Hands isBack and savePath to FloatService so it can continue, sets result status 1 and
   * finishes. It relies on onResume having created service.
   */
  private void showFloatingWindow() {
    service.putExtra("isBack", isBack);
    service.putExtra("savePath", savePath);
    getApplicationContext().startService(service);
    setResultAndFinish(1);
    finish();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    if (!isBack) {
      // Leaving while recording needs confirmation. Confirming broadcasts "audiocancle" without
      // savePath, unlike openFloat, sets status 3 and finishes; cancelling only closes the dialog.
      new android.app.AlertDialog.Builder(this).setMessage(R.string.msg_cancel_record_audio)
          .setPositiveButton(R.string.msg_button_confirm,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent();
                  intent.setAction("audiocancle");
                  sendBroadcast(intent);

                  setResultAndFinish(3);
                  Mp3AudioRecordActivity.this.finish();
                }
              })
          .setNegativeButton(R.string.msg_button_cancel,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              })
          .show();
    } else {
      // Idle: sets status 3, then runs the normal back handling.
      setResultAndFinish(3);
      super.onBackPressed();
    }
  }

  /**
   * Only sets the result; callers finish the activity themselves.
   */
  private void setResultAndFinish(int status) {
    Intent intent = new Intent();
    intent.putExtra("isStatus", status);
    setResult(RESULT_OK, intent);
  }

  //查找路径下的mp3文件,按修改时间倒序排序
  private ArrayList<String> searchAudioPathFromAbsolutePath(String absolutePath) {
    // Lists the folder without recursion; the endsWith filter below keeps only paths ending in
    // ".mp3".
    Collection<File> fileCollection = FileUtils.listFiles(new File(absolutePath), new String[] { "mp3" }, false);
    List<File> fileList = new ArrayList<>(fileCollection);
    // Newest file first.
    Collections.sort(fileList, new ComparatorByLastModified());
    ArrayList<String> filePathList = new ArrayList<>();
    for (File file : fileList) {
      String filePath = file.getAbsolutePath();
      if (filePath.endsWith(".mp3")) {
        filePathList.add(filePath);
      }
    }
    return filePathList;
  }

  /**
   * 比较日期
   */
  private static class ComparatorByLastModified implements Comparator<File> {
    /**
     * Orders by descending modification time. For example, o1 at 2000 ms and o2 at 1000 ms give
     * diff 1000, so -1 puts o1 first. Testing the sign of the long diff avoids the overflow a cast
     * to int could cause.
     */
    @Override public int compare(File o1, File o2) {
      long diff = o1.lastModified() - o2.lastModified();
      if (diff > 0) {
        return -1;
      } else if (diff == 0) {
        return 0;
      } else {
        return 1;
      }
    }

    public boolean equals(Object obj) {
      return true;
    }
  }

  //申请悬浮窗权限，已有权限时显示悬浮窗
  public void askForPermission() {
    // A true result from FloatWindowManager floats at once; otherwise nothing more happens here.
    if (FloatWindowManager.getInstance().applyOrShowFloatWindow(this)) {
      showFloatingWindow();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Rechecks overlay permission when request code 1 returns. Success shows a toast and floats;
    // failure only shows a toast.
    if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
      if (FloatWindowManager.getInstance().checkPermission(this)) {
        Toast.makeText(this, R.string.msg_float_success, Toast.LENGTH_SHORT).show();
        showFloatingWindow();
      } else {
        Toast.makeText(this, R.string.msg_float_fail, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * EasyPermissions calls this again once every permission under code 123 is granted. When all are
   * already held, nothing is requested.
   */
  @AfterPermissionGranted(123) private void requirePermissions() {
    String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO };
    if (!EasyPermissions.hasPermissions(this, perms)) {
      EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {

  }

  /**
   * Permanently denied permissions lead to the app settings dialog. Otherwise a non-cancelable
   * dialog appears whose positive button runs requirePermissions again.
   */
  @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
    //如果权限被永久拒绝，弹出对话框提示用户到设置页面开启,否则提示后再次申请权限
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      new AppSettingsDialog.Builder(this).setTitle(R.string.confirmation).setRationale(R.string.msg_grant_permission).build().show();
    } else {
      new AlertDialog.Builder(this).setTitle(R.string.confirmation).setMessage(R.string.msg_grant_permission).setNegativeButton(R.string.userinfo_exit, (dialog, which) -> {
        dialog.dismiss();
      }).setPositiveButton(R.string.setting, (dialog, which) -> {
        dialog.dismiss();
        requirePermissions();
      }).setCancelable(false).show();
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

  }

  /**
   * Splits elapsed seconds into hours, minutes and seconds and shows each digit as drawable
   * normal_record_ic_nX. For example, counter 3725 gives 3,725,000 ms and 62 whole minutes, so
   * second = 3725 - 3720 = 5, minute = 62 - 60 = 2 and hour = 1. Hours above 99 show only their
   * last two digits.
   */
  class CounterReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      // A missing extra reads as 0 and shows all zeros.
      counter = intent.getLongExtra("counter", 0);
      long millis = counter * 1000;
      long second = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
          TimeUnit.MILLISECONDS.toMinutes(millis));
      long minute = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
          TimeUnit.MILLISECONDS.toHours(millis));
      long hour = TimeUnit.MILLISECONDS.toHours(millis);
      mNormalRecordIvTimeS0.setImageResource(getDrawableId("normal_record_ic_n" + (second % 10)));
      mNormalRecordIvTimeS1.setImageResource(getDrawableId("normal_record_ic_n" + (second / 10 % 10)));
      mNormalRecordIvTimeM0.setImageResource(getDrawableId("normal_record_ic_n" + (minute % 10)));
      mNormalRecordIvTimeM1.setImageResource(getDrawableId("normal_record_ic_n" + (minute / 10 % 10)));
      mNormalRecordIvTimeH0.setImageResource(getDrawableId("normal_record_ic_n" + (hour % 10)));
      mNormalRecordIvTimeH1.setImageResource(getDrawableId("normal_record_ic_n" + (hour / 10 % 10)));
    }
  }
  /**
   * 显示录制的音频播放进度
   */
  class SeekBarThread implements Runnable {

    /**
     * The row's seek bar, set to the player's position in ms while it plays.
     */
    private SeekBar progressBar;
    private MediaPlayer mediaPlayer;

    SeekBarThread(SeekBar progressBar, MediaPlayer mediaPlayer) {
      this.progressBar = progressBar;
      this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
      // Polls every 100 ms and ends on its own once playback pauses, stops or completes, or once
      // the player is released.
      try {
        while (mediaPlayer.isPlaying()) {
          progressBar.setProgress(mediaPlayer.getCurrentPosition());
          try {
            Thread.sleep(100L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      } catch (IllegalStateException e) {
        // The player was released.
      }
    }
  }
}
