/*
 * Measures outgoing network throughput and reports it to a listener as a formatted string. speed()
 * records a baseline of total transmitted bytes and starts a Timer. Every second the Timer
 * computes bytes per second since the previous sample. The result is posted through a Handler, so
 * the listener runs on the handler's thread rather than the timer thread. stopTask cancels the
 * timer, after which speed() can start a new one.
 */
package com.brarara.wcs.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class WcsNetSpeed {

    private ShowNetSpeedListener mSpeedListener;

    public WcsNetSpeed(ShowNetSpeedListener mSpeedListener) {
        this.mSpeedListener = mSpeedListener;
    }

    private NumberFormat formatter = new DecimalFormat("#0.00");
    private long lastTotalTxBytes = 0;
    private long lastTimeStamp = 0;
    /**
     * Message code that tags speed updates; handleMessage forwards only messages with this code.
     */
    private int UPDATE = 100;
    Timer timer;
    private static final double GB_FACTOR = 1024.0 * 1024.0 * 1024.0;
    private static final double MB_FACTOR = 1024.0 * 1024.0;
    private static final double KB_FACTOR = 1024.0;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construct it on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == UPDATE) {
                mSpeedListener.getSpeed((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    //传递经过格式化后的实时网络速度
    public interface ShowNetSpeedListener {
        public void getSpeed(String netSpeed);
    }


    private long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    private synchronized void showNetSpeed() {

        long nowTxBytes = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // 时间戳相同时速度记为0，避免除以零
        long speed = nowTimeStamp != lastTimeStamp
                ? ((nowTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp)) : 0;

        // Moving the baseline here means each tick measures only its own interval. For example,
        // 51200 bytes over 1000 ms gives 51200 B/s, shown as 50.00K/s.
        lastTimeStamp = nowTimeStamp;
        lastTotalTxBytes = nowTxBytes;

        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE;
        msg.obj = String.valueOf(parse(speed));//将网络速度保存到消息中
        mHandler.sendMessage(msg);


    }

    //启动定时器，开始上传速度
    public synchronized void speed() {
        lastTotalTxBytes = getTotalTxBytes();
        lastTimeStamp = System.currentTimeMillis();
        // The guard keeps a single timer, so a repeated call only resets the baseline. The first
        // sample arrives one second after the call.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showNetSpeed();
                }
            }, 1000, 1000);
        }
    }

    //上传结束，停止速度显示
    public void stopTask() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be rescheduled, so nulling it lets the next speed() call
            // create a fresh one.
            timer = null;
        }
    }

//在此方法中对速度经行格式化输出
    private String parse(long netSpeed) {
        // Picks the largest binary unit whose value is at least 1. Rates below 1024 B/s still show
        // in K, for example 512 gives 0.50K/s.
        double gb = netSpeed / GB_FACTOR;
        if (gb >= 1) {
            return formatter.format(gb) + "G/s";
        }
        double mb = netSpeed / MB_FACTOR;
        if (mb >= 1) {
            return formatter.format(mb) + "M/s";
        }
        double kb = netSpeed / KB_FACTOR;
        return formatter.format(kb) + "K/s";
    }

}
