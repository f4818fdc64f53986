/*
 * Shared string keys: the three actions AudioService listens for, the counter action and extra key
 * that carry elapsed seconds to FloatService, and a request code.
 */
package com.zallalor.androidlame.common;

/**
 *  常量类
 */
public class TandroidConstants {

    /***
     *    audio Service
     */
    public static final String TANDROID_AUDIO_START = "audiostart";
    public static final String TANDROID_AUDIO_STOP = "AUDIOSTOP";
    public static final String TANDROID_AUDIO_CANCLE = "audiocancle";
    public static final String TANDROID_AUDIO_COUNTER = "counter";
    public static final String TANDROID_AUDIO_COUNTER_ACTION = "counteraction";


    public static final int REQUEST_CODE_SELECT_IMAGE_FOLDER = 1003;

}
