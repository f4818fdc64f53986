/*
 * Lists MP3 files from a folder that MediaService resolves from the "savePath" extra, lets the
 * user preview each one and tick some of them, and returns the ticked paths to the caller.
 * onCreate runs init, which fills audioUrls (newest first, minus ignored paths), prepares one
 * MediaPlayer per file keyed by its list index, and builds adapter rows. Each row links a checkbox
 * to the shared audioPaths selection, which is capped by maxNum, and a play button and seek bar to
 * that row's player. A background SeekBarThread moves the bar while a file plays, and the OK
 * button returns audioPaths under the "audioPath" extra.
 */
package com.zallalor.androidlame.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.brarara.core.LabaActivity;
import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.AudioUtils;
import com.zallalor.androidlame.R;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class SelectAudioActivity extends LabaActivity {
    /**
     * Comes from the "maxCount" extra: -1 means no limit on selection, and 0 hides the docker
     * view.
     */
    private int maxNum;
    private Button btnOk;

    /**
     * Ticked file paths in the order they were ticked; this list is created in initListView.
     */
    private ArrayList<String> audioPaths;
    /**
     * Candidate file paths, where an index here equals the row position and the key of that row's
     * player in mMediaPlayer.
     */
    private ArrayList<String> audioUrls;
    private View docker;
    private TextView titleTextView;
    private String absFolderPath;
    private boolean selectFromSavePath;
    private ArrayList<String> ignoredPathsList;

    private ListView listViewSelectAudio;
    private List<Map<String, Object>> listDate;
    /**
     * Keyed by the decimal string of the row position ("0", "1", ...), so onDestroy can look
     * players up by counting from 0.
     */
    private HashMap<String, MediaPlayer> mMediaPlayer;
    private SimpleAdapter simpleAdapter;
    /**
     * Holds only the most recently started polling thread and is overwritten on each play.
     */
    private Thread thread;
    private String savePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        init();
    }

    /**
     * The order matters: initView must set btnOk and docker before they are used, getExtraData
     * must set maxNum, absFolderPath and ignoredPathsList before processDockerView and
     * searchAudio, and searchAudio must fill audioUrls before initListView reads it.
     */
    private void init() {
        initGlobalVar();
        initView();
        getExtraData();
        settingActionBar();
        processDockerView();
        searchAudio();
        initListView();
    }

    private void initGlobalVar() {
        audioUrls = new ArrayList<>();
        mMediaPlayer = new HashMap<>();
    }

    /**
     * Each player is prepared on the calling thread with the blocking prepare(). If setDataSource
     * or prepare throws IOException, the trace is printed, that row's duration stays null, and the
     * player is still stored under its index.
     */
    private void initListView() {
        listViewSelectAudio = (ListView) findViewById(R.id.listview_item_select_audio);
        audioPaths = new ArrayList<>();
        String[] creatTime = new String[audioUrls.size()];
        String[] duration = new String[audioUrls.size()];
        listDate = new ArrayList<>();
        for (int i = 0; i < audioUrls.size(); i++) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioUrls.get(i));
                mediaPlayer.prepare();
                //获取音频的总时长
                duration[i] = AudioUtils.showTime(mediaPlayer.getDuration());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // i + "" gives the same key as the String.valueOf(position) lookups in the row
            // listeners.
            mMediaPlayer.put((i + ""), mediaPlayer);
            creatTime[i] = AudioUtils.stampToDate(audioUrls.get(i));

            Map<String, Object> item = new HashMap<>();
            item.put("creatTime", creatTime[i]);
            item.put("filePath", audioUrls.get(i));
            item.put("duration", duration[i]);
            listDate.add(item);
        }

        // Only "creatTime" and "duration" are bound to views; "filePath" is carried in the map but
        // not shown.
        simpleAdapter = new SimpleAdapter(this, listDate, R.layout.audio_select_item,
                new String[]{"creatTime", "duration"},
                new int[]{R.id.audio_create_time, R.id.max_progress}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled. The old checkbox listener is cleared before setChecked so
                // that restoring the state does not fire it and change audioPaths for a different
                // position.
                View v = super.getView(position, convertView, parent);
                CheckBox cb = (CheckBox) v.findViewById(R.id.audio_checkbox);
                cb.setOnCheckedChangeListener(null);
                // The checked state comes from audioPaths, not from the recycled view, so
                // scrolling keeps selections right.
                cb.setChecked(audioPaths.contains(audioUrls.get(position)));
                final ImageView audioPlayButton = (ImageView) v.findViewById(R.id.audio_play);
                final SeekBar progressBar = (SeekBar) v.findViewById(R.id.audio_seekbar);
                final TextView timeProgress = (TextView) v.findViewById(R.id.current_progress);
                // The button label tracks the selection size; for example, ticking two files shows
                // the count as "(2)", and unticking the last one disables the button again.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            audioPaths.add(audioUrls.get(position));
                            enablePreviewAndOkBtn(audioPaths.size());
                        } else {
                            audioPaths.remove(audioUrls.get(position));
                            if (audioPaths.size() == 0) {
                                disablePreviewAndOkBtn();
                            } else {
                                enablePreviewAndOkBtn(audioPaths.size());

                            }
                        }
                    }
                });
                // Returning true consumes the touch, so the checkbox never becomes checked. This
                // check applies only to rows not yet selected, so unticking is always allowed.
                cb.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (audioPaths.indexOf(audioUrls.get(position)) == -1) {
                            // 尚未选择
                            if (maxNum == -1) {
                                return false;
                            }

                            // Example: with maxNum 3 and two selected, 3 > 2 lets the tick
                            // through; with three selected, 3 > 3 fails, so a toast shows and the
                            // touch is consumed.
                            if (maxNum > audioPaths.size()) {
                                return false;
                            } else {
                                // 不能再选更多了
                                CharSequence str = Phrase.from(SelectAudioActivity.this, R.string.msg_selected_audio_limit)
                                        .put("maxnum", maxNum)
                                        .format();
                                Toast.makeText(SelectAudioActivity.this, str.toString(), Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                audioPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a playing row pauses it and keeps its position, so the next tap
                        // takes the resume branch below.
                        if (mMediaPlayer.get(String.valueOf(position)).isPlaying()) {
                            mMediaPlayer.get(String.valueOf(position)).pause();
                            audioPlayButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
                        } else {
                            // A position above 0 means the file was started before, so the bar's
                            // max is already set and playback simply resumes.
                            if (mMediaPlayer.get(String.valueOf(position)).getCurrentPosition() > 0) {
                                mMediaPlayer.get(String.valueOf(position)).start();
                                audioPlayButton.setImageResource(R.drawable.normal_record_ic_pause);
                                // A new polling thread starts on each play; the previous one has
                                // already ended because its loop stops once the player is paused.
                                thread = new Thread(new SeekBarThread(progressBar, mMediaPlayer.get(String.valueOf(position))));
                                thread.start();
                                // When playback finishes, the icon, bar and time text go back to
                                // their starting state.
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
                                // The bar is scaled in milliseconds so that polled positions and
                                // user seeks map straight onto the player.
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
                    }
                });
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek the player; changes made in code by the polling
                        // thread just refresh the time text.
                        if (fromUser) {
                            progressBar.setMax(mMediaPlayer.get(String.valueOf(position)).getDuration());
                            mMediaPlayer.get(String.valueOf(position)).seekTo(progress);
                            timeProgress.setText(AudioUtils.showTime(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition()));
                        } else {
                            timeProgress.setText(AudioUtils.showTime(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition()));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                return v;
            }
        };
        listViewSelectAudio.setAdapter(simpleAdapter);
    }

    private void searchAudio() {
        // Scanning happens only when "selectFromSavePath" is true and the folder path is
        // non-empty; otherwise audioUrls stays empty and the list shows no rows.
        if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            searchAudioPathFromAbsolutePath();
        }
    }


    private void initView() {
        docker = findViewById(R.id.docker);
        btnOk = (Button) findViewById(R.id.btn_ok);
        // The lambda reads audioPaths at click time, so it sends the list that initListView
        // creates later.
        btnOk.setOnClickListener(v -> setResultAndFinish(audioPaths));
        disablePreviewAndOkBtn();

    }

    /**
     * A null list yields RESULT_CANCELED; otherwise the paths go back as an ArrayList extra with
     * RESULT_OK.
     */
    private void setResultAndFinish(ArrayList<String> paths) {
        if (paths != null) {
            Intent intent = new Intent();
            intent.putExtra("audioPath", paths);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    private void getExtraData() {
        final Intent intent = getIntent();
        maxNum = intent.getIntExtra("maxCount", -1);
        // On the first call savePath is null, so the intent's value is used.
        savePath = savePath == null ? getIntent().getStringExtra("savePath") : savePath;
        // The folder is resolved even when "selectFromSavePath" is false, although it is then
        // never scanned.
        absFolderPath = MediaService.getInstance().getAudioFilesDir(savePath).getAbsolutePath();
        selectFromSavePath = intent.getBooleanExtra("selectFromSavePath", false);
        // May be null when the extra is absent; the scan checks for that.
        ignoredPathsList = intent.getStringArrayListExtra("ignoredPaths");
    }

    private void disablePreviewAndOkBtn() {
        btnOk.setEnabled(false);
        // Resets the label to the plain confirm text with no count.
        btnOk.setText(R.string.confirm);
    }

    private void enablePreviewAndOkBtn(int i) {
        btnOk.setEnabled(true);

        // The count goes into the "count" placeholder wrapped in parentheses, so 3 becomes "(3)".
        CharSequence str = Phrase.from(this, R.string.button_ok_with_audio_count)
                .put("count", "(" + i + ")")
                .format();
        btnOk.setText(str);
    }

    private void processDockerView() {
        // Only maxNum 0 hides the docker; both -1 (no limit) and positive limits show it.
        if (maxNum == 0) {
            docker.setVisibility(View.GONE);
        } else {
            docker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void settingActionBar() {
        // The view is inflated without a parent, and its layout params come from setCustomView
        // below.
        titleTextView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_title_textview, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        titleTextView.setText(R.string.msg_select_audio);
        actionBar.setCustomView(titleTextView, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    private void searchAudioPathFromAbsolutePath() {
        String[] exts = new String[]{"mp3"};
        // Lists only the top level of the folder (the recursive flag is false), matching the "mp3"
        // extension.
        Collection<File> files = FileUtils.listFiles(new File(absFolderPath), exts, false);
        List<File> fileList = new ArrayList<>(files);
        // Sorted newest first by modification time.
        Collections.sort(fileList, new ComparatorByLastModified());
        for (File file : fileList) {
            String path = file.getAbsolutePath();
            if (path.endsWith(".mp3")) {
                // Ignored entries must match the absolute path string exactly.
                if (ignoredPathsList == null || ignoredPathsList.indexOf(path) == -1) {
                    audioUrls.add(path);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives Android's default
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow is handled the same way as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Walks keys "0" to size-1, which matches how initListView stored the players.
        for (int i = 0; i < mMediaPlayer.size(); i++) {
            mMediaPlayer.get(String.valueOf(i)).stop();
            mMediaPlayer.get(String.valueOf(i)).release();
        }
        super.onDestroy();
    }


    /**
     * Polls a player every 100 ms while it plays and pushes the position onto the seek bar. It
     * ends when playback pauses or completes, or when the player has been released and throws
     * IllegalStateException.
     */
    class SeekBarThread implements Runnable {

        private SeekBar progressBar;
        private MediaPlayer mediaPlayer;

        SeekBarThread(SeekBar seekBar, MediaPlayer mediaPlayer) {
            this.progressBar = seekBar;
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            try {
                // isPlaying is checked before each update, so a pause or completion ends the
                // thread within about one sleep.
                while (mediaPlayer.isPlaying()) {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalStateException e) {
                // The player has been released; polling ends.
            }

        }

    }

    /**
     * 创建一个比较类，在此功能中重写compare方法
     */
    private static class ComparatorByLastModified implements Comparator<File> {
        /**
         * Orders files by descending modification time. For example, if f1 was modified at 2000
         * and f2 at 1000, the difference is 1000 > 0, so the method returns -1 and f1 comes first.
         * Only the sign of the long difference is used, so it is never narrowed to an int.
         */
        @Override
        public int compare(File f1, File f2) {
            // 修改时间为比较标准
            long haomiao = f1.lastModified() - f2.lastModified();
            if (haomiao > 0) {
                return -1;
            } else if (haomiao == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean equals(Object o) {
            return true;
        }
    }

}
