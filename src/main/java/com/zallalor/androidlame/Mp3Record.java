/*
 * Records microphone audio and encodes it to an MP3 file on a background thread. The caller fills
 * an AudioRecordParams, passes it to the constructor, then calls start, which opens the
 * AudioRecord, the output stream and the LAME encoder, starts capture and launches the encoder
 * thread. Pause, restart and stop only change shared volatile flags (pause also halts capture),
 * and the thread polls them. Once stop is set, the thread itself closes the file and releases the
 * recorder and encoder.
 */
package com.zallalor.androidlame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Record {

    /**
     * Thrown by start when the output file cannot be opened.
     */
    public static class Mp3RecordException extends Exception {}

    /**
     * Mutable state shared by reference between the caller and the encoder thread; the caller sets
     * the file, sampleRate, bitDepth and channels, and start fills in the rest.
     */
    public static class AudioRecordParams {

        public String file;
        public int sampleRate;
        public int bitDepth;
        public int channels;

        public int maxDuration;
        public AudioRecord audioRecord;
        
        public FileOutputStream outputStream;

        public AndroidLame androidLame;

        public long startTime;
        public long estimatedTime;

        /**
         * Volatile because the encoder thread reads these flags while caller threads write them.
         */
        public volatile boolean isRecording;
        public volatile boolean stop;
        
        public MediaPlayer mediaPlayer;

    }

    private AudioRecordParams mAudioRecordParams;

    /**
     * The settings intent needs FLAG_ACTIVITY_NEW_TASK because the given context may not be an
     * Activity; the cancel button only dismisses the dialog.
     */
    public void requestRecordPermissionDialog(final Context context){
    	new AlertDialog.Builder(context)
		.setMessage(R.string.msg_record_audio_deny)
		.setPositiveButton(R.string.msg_button_setting, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// 打开应用详细信息设置页
				Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", context.getPackageName(), null));
		        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(localIntent);
			}
		})
		.setNegativeButton(R.string.msg_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
			}
		})
		.show();
    }
    
    // 通过尝试录音判断是否有录音权限
    public boolean isHasPermission(Context context) {
    	// AudioFormat.CHANNEL_IN_MONO:单声道	AudioFormat.CHANNEL_IN_STEREO:立体声 
    	try {
    	// Probes with a stereo, 44.1 kHz, 16-bit capture; the method returns true only if the
    	// recorder actually reaches the recording state, and any exception counts as no
    	// permission.
    	int miniBufferSize = AudioRecord.getMinBufferSize(44100,  
    	                AudioFormat.CHANNEL_IN_STEREO,  
    	                AudioFormat.ENCODING_PCM_16BIT );
    	AudioRecord mAudioRecord = new AudioRecord(  
    	                MediaRecorder.AudioSource.MIC,  
    	                44100,  
    	                AudioFormat.CHANNEL_IN_STEREO,  
    	                AudioFormat.ENCODING_PCM_16BIT,  
    	                miniBufferSize);
		try {
	        mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
	        e.printStackTrace();
        }
    	if(mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
    		return false;
    	} else {
    	mAudioRecord.stop();
		mAudioRecord.release();
    	return true;
    	}
    	} catch(Exception e) {
    		return false;
    	}
    }
    
    public void start() throws Mp3RecordException {

        int sampleRate = mAudioRecordParams.sampleRate;
        int bitDepth = mAudioRecordParams.bitDepth;
        int channels = mAudioRecordParams.channels;
        int maxDuration = mAudioRecordParams.maxDuration;

        // A channel count of 0 defaults to 2; the sample rate and bit depth the caller gave are
        // overwritten with 44100 and 16.
        channels = channels == 0 ? 2 : channels;
        mAudioRecordParams.mediaPlayer = new MediaPlayer();
        mAudioRecordParams.sampleRate = 44100;
        mAudioRecordParams.bitDepth = 16;
        mAudioRecordParams.channels = channels;

        int minBufferSize;
        try {
            minBufferSize = AudioRecord.getMinBufferSize(mAudioRecordParams.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, getFormat(mAudioRecordParams.bitDepth));
            mAudioRecordParams.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    44100, AudioFormat.CHANNEL_IN_MONO, getFormat(16), minBufferSize * 2);
            File file = new File(mAudioRecordParams.file);
            mAudioRecordParams.outputStream = new FileOutputStream(file);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new Mp3RecordException();
        }

        LameBuilder lameBuilder = new LameBuilder()
                .setInSampleRate(44100)
                .setOutChannels(mapChannelConfig(channels))
                .setOutBitrate(32)
                .setOutSampleRate(44100);

        mAudioRecordParams.androidLame = lameBuilder.build();

        // startTime is kept if already set, so getDuration measures from the first start and, once
        // recording resumes, includes any paused time.
        if (mAudioRecordParams.startTime == 0) {
            mAudioRecordParams.startTime = System.currentTimeMillis();
            mAudioRecordParams.estimatedTime = mAudioRecordParams.startTime;
        }

        // Capture starts and isRecording is set before the thread launches, so the thread's first
        // loop already reads data.
        startRecording();
        encoderMp3();
    }

    public long getDuration(){
        return mAudioRecordParams.estimatedTime - mAudioRecordParams.startTime;
    }

    public void stop() throws Mp3RecordException {
    	// The encoder thread notices stop on its next loop iteration and then does the cleanup
    	// itself; this method does not wait for it.
    	mAudioRecordParams.isRecording = false;
        mAudioRecordParams.stop = true;
    }

    public void pause() throws Mp3RecordException {
        mAudioRecordParams.isRecording = false;
        // Unlike stop, this keeps the encoder thread, file and encoder alive, so restart resumes
        // writing to the same file.
        mAudioRecordParams.audioRecord.stop();
    }

    public void restart() throws Mp3RecordException {
        startRecording();
    }

    public boolean isRunning() {
        return mAudioRecordParams.isRecording;
    }

    private void startRecording() {

        mAudioRecordParams.audioRecord.startRecording();
        mAudioRecordParams.isRecording = true;
    }

    private void encoderMp3() {

        new Thread(() -> {

            if(mAudioRecordParams == null) {
                return;
            }

            int bufferRead;
            int minBufferSize = AudioRecord.getMinBufferSize(mAudioRecordParams.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, getFormat(mAudioRecordParams.bitDepth));

            // 16 bit samples
            int bytesPerFrame = 2;

            // Sized for 5 seconds of samples: 44100 * 2 * 5 = 441000 shorts, though each read asks
            // for at most minBufferSize shorts.
            int READ_BUFFER_SIZE = mAudioRecordParams.sampleRate * bytesPerFrame
                    * (5 /*second*/);
            short[] readBuffer = new short[READ_BUFFER_SIZE];

            // Worst-case MP3 output allowance, 1.25 times the input plus 7200: 441000 * 2 * 1.25 +
            // 7200 = 1109700 bytes.
            int MP3_BUFFER_SIZE = (int) (READ_BUFFER_SIZE * bytesPerFrame * 1.25 + 7200);
            final byte[] mp3Buffer = new byte[MP3_BUFFER_SIZE];

            while (!mAudioRecordParams.stop) {

                // While paused, the loop keeps spinning without reading until recording resumes or
                // stop is set.
                if (!mAudioRecordParams.isRecording) {
                    continue;
                }

                // Updated only while recording, so getDuration freezes during a pause.
                mAudioRecordParams.estimatedTime = System.currentTimeMillis();
                bufferRead = mAudioRecordParams.audioRecord.read(readBuffer, 0, minBufferSize);
               
                if(bufferRead>0) {
                    // The mono samples are passed as both the left and the right channel.
                    int bytesEncoded = mAudioRecordParams.androidLame.encode(readBuffer, readBuffer, bufferRead, mp3Buffer);

                    if (bytesEncoded > 0) {
                        // Checked again so that audio read just before a pause is not written.
                        if (mAudioRecordParams.isRecording) {
                            try {
                                mAudioRecordParams.outputStream.write(mp3Buffer, 0, bytesEncoded);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                	// A zero or error read pauses writing but does not end the loop; only stop
                	// does.
                	mAudioRecordParams.isRecording = false;
                }
            }

            // The recorder and encoder are released in finally so that they are freed even if
            // closing the file fails.
            try{
                mAudioRecordParams.outputStream.close();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                mAudioRecordParams.audioRecord.stop();
                mAudioRecordParams.audioRecord.release();
                mAudioRecordParams.androidLame.close();
            }

        }).start();
    }

    private int getFormat(int bitDepth) {
        // Any depth other than 8 maps to 16-bit PCM.
        return (bitDepth == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
    }

    private int mapChannelConfig(int channels){
        if (channels == 1) {
            return AudioFormat.CHANNEL_IN_MONO;
        }
        return AudioFormat.CHANNEL_IN_STEREO;
    }

    public AudioRecordParams getAudioRecordParams() {
        return mAudioRecordParams;
    }

    /**
     * The params object is kept, not copied, so changes the caller makes to it are seen here.
     */
    public Mp3Record(AudioRecordParams mAudioRecordParams){
        this.mAudioRecordParams = mAudioRecordParams;
    }
}
