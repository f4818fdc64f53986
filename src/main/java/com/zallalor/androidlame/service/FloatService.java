/*
 * Shows a small overlay window that displays elapsed recording time, can be dragged, and opens the
 * recording screen when tapped. onCreate picks the overlay window type, inflates the layout, adds
 * it to the window manager, wires the touch and click handlers and registers for counter
 * broadcasts. onStartCommand stores the isBack flag and save path, which a tap forwards to
 * Mp3AudioRecordActivity. Each counter broadcast carries whole seconds, which the receiver
 * converts to milliseconds for display. onDestroy unregisters the receiver and removes the
 * overlay.
 */
package com.zallalor.androidlame.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalor.androidlame.AudioUtils;
import com.zallalor.androidlame.MiExToast;
import com.zallalor.androidlame.Mp3Record;
import com.zallalor.androidlame.R;
import com.zallalor.androidlame.activity.Mp3AudioRecordActivity;
import com.zallalor.androidlame.common.TandroidConstants;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 浮窗
 */
public class FloatService extends Service {
    private final String TAG = getClass().getSimpleName();
    /**
     * 悬浮窗类型
     */
    public static final int TYPE_MI6 = 0;
    /**
     * Passed to initWindowParams to choose the window type.
     */
    public static final int TYPE_NOTMI6 = 1;
    /**
     * Returned from onTouch. When true the gesture is consumed, so a drag does not also count as a
     * click.
     */
    private boolean mScrolling;
    /**
     * 记录滑动之前的位置
     */
    private int mStartX;
    /**
     * Raw screen coordinates of the touch-down point.
     */
    private int mStartY;
    /**
     * 记录滑动之后的位置
     */
    private int mEndX;
    private int mEndY;

    /**
     * 悬浮窗显示控件
     */
    private ImageView mPercentTv;

    /**
     * 控制悬浮窗显示控件
     */
    private WindowManager mWindowManager;
    /**
     * 悬浮窗口布局参数
     */
    private WindowManager.LayoutParams wmParams;

    private View mWindowView;

    /**
     * Kept from an earlier start command when a later intent lacks the extra.
     */
    private boolean isBack = false;
    private MiExToast miToast;
    private Mp3Record mp3Record;
    private LinearLayout linearLayoutFloat;
    private String savePath;
    private TextView text_float;
    private CounterReceiver counterReceiver;


    /**
     * The holder defers construction until the first call.
     */
    public static synchronized FloatService getInstance() {
        return FloatServiceHolder.INSTANCE;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //在小米6的机器上进行兼容性处理
        if (Integer.parseInt(Build.VERSION.SDK) > 22 && Build.MODEL.toLowerCase().contains("mi")) {
            initWindowParams(TYPE_NOTMI6);
        } else {
            initWindowParams(TYPE_MI6);
        }
        // Order matters: params must exist before the view is added, and the view must be inflated
        // before handlers are attached.
        initView();
        addWindowView2Window();
        initClick();
        counterReceiver = new CounterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TandroidConstants.TANDROID_AUDIO_COUNTER_ACTION);
        //注册广播
        registerReceiver(counterReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service; the earlier values then
        // stay.
        if (intent != null) {
            isBack = intent.getBooleanExtra("isBack", isBack);
            savePath = intent.getStringExtra("savePath");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(counterReceiver);//注销计时广播
        removeWindowView();
        super.onDestroy();
    }

    private void initClick() {
        linearLayoutFloat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On up the method returns the flag from the last move, so a gesture that ended as
                // a drag suppresses the click while a short tap lets it through.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        mScrolling = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        mEndX = (int) event.getRawX();
                        mEndY = (int) event.getRawY();
                        // Distance is measured from the down point, not the previous move, so
                        // moving back within 30 px of the start stops the drag.
                        if (needIntercept()) {
                            // With LEFT|TOP gravity, x and y are top-left offsets, so subtracting
                            // half the measured size centres the window on the finger.
                            wmParams.x = (int) event.getRawX() - mWindowView.getMeasuredWidth() / 2;
                            wmParams.y = (int) event.getRawY() - mWindowView.getMeasuredHeight() / 2;
                            mWindowManager.updateViewLayout(mWindowView, wmParams);
                            mScrolling = true;
                        } else {
                            mScrolling = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return mScrolling;
            }
        });
        linearLayoutFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatService.this, Mp3AudioRecordActivity.class);
                intent.putExtra("isBack", isBack);
                intent.putExtra("savePath", savePath);
                // Starting an activity from a service context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//不加没效果
                startActivity(intent);
            }
        });

    }

    private boolean needIntercept() {
        // Example: down at (100, 200) and move to (120, 240) gives dx 20 and dy 40; 40 > 30, so it
        // drags.
        if (Math.abs(mStartX - mEndX) > 30 || Math.abs(mStartY - mEndY) > 30) {
            return true;
        }
        return false;
    }

    private boolean isAppAtBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void initView() {
        // With a null root, the layout's own root params are ignored; wmParams sets the size.
        mWindowView = LayoutInflater.from(getApplication()).inflate(R.layout.layout_float, null);
        linearLayoutFloat = (LinearLayout) mWindowView.findViewById(R.id.ll_float);
        mPercentTv = (ImageView) mWindowView.findViewById(R.id.percentTv);
        text_float = (TextView) mWindowView.findViewById(R.id.text_float);
    }

    /**
     * 初始化windowManager
     *
     * @param type
     */
    private void initWindowParams(int type) {
        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // From API 26 both types use APPLICATION_OVERLAY; below that TYPE_NOTMI6 uses
        // SYSTEM_ALERT, and TYPE_MI6 uses TYPE_PHONE up to API 18 and SYSTEM_ALERT above it.
        if (type == TYPE_NOTMI6) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Integer.parseInt(Build.VERSION.SDK) <= 18) {//<=4.3版本要设置这个才会随系统
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

        }
        wmParams.format = PixelFormat.TRANSLUCENT;
        // The overlay never takes key focus, and touches outside it pass to the windows behind.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void removeWindowView() {
        if (null != mWindowView) {
            try {
                // removeView throws if the view is not attached; the error is only logged.
                mWindowManager.removeView(mWindowView);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    private void addWindowView2Window() {
        mWindowManager.addView(mWindowView, wmParams);
    }

    /**
     * 计时器的计数
     */
    private long counter;

    /**
     * 接收计时广播，更新浮窗显示的时间
     */
    class CounterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whole seconds from AudioService; 0 if the extra is missing.
            counter = intent.getLongExtra(TandroidConstants.TANDROID_AUDIO_COUNTER, 0);
            long timelong = counter * 1000;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(timelong);
            // Example: 3725 seconds gives ss 5, mm 2 and hh 1.
            long ss = seconds - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timelong));
            long mm = TimeUnit.MILLISECONDS.toMinutes(timelong) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timelong));
            long hh = TimeUnit.MILLISECONDS.toHours(timelong);
            // showTime receives milliseconds, hence the ×1000 above.
            text_float.setText(AudioUtils.showTime(timelong));
        }
    }

    private static final class FloatServiceHolder {
        public static final FloatService INSTANCE = new FloatService();
    }
}
