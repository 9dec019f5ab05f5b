/*
 * Turns a strong shake of the phone into an entry event. When any accelerometer axis passes a
 * threshold, a pool thread checks AppConfig's rock switch. It then posts START_SHAKE to a
 * main-looper handler, which plays a sound and, 300 ms later, posts END_SHAKE. END_SHAKE clears
 * the isShaking flag and calls AppConfig's entry listener. isShaking blocks new triggers from the
 * first strong reading until END_SHAKE or a disabled switch clears it.
 */
package com.evtanix.znkflib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.ThreadPools;

import config.AppConfig;

public class RockManager implements SensorEventListener {

    private static final String TAG = "RockManager";

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            x = Math.abs(x);
            y = Math.abs(y);
            z = Math.abs(z);
            // Accelerometer values are in m/s². At rest one axis reads about 9.8 from gravity, so
            // only a hard shake passes 20: x=25 passes, and x=9.8, y=3 does not.
            if ((Math.abs(x) > ACCELERATE || Math.abs(y) > ACCELERATE || Math.abs(z) > ACCELERATE)) {
                if (!isShaking) {
                    isShaking = true;
                    // Only the first strong reading starts the runnable. Later events are ignored
                    // while the flag is set.
                    ThreadPools.getThreadPool().execute(rockRunnable);
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Threshold in m/s² for the absolute value of any single axis.
     */
    private static final int ACCELERATE = 20;
    /**
     * Delay in milliseconds between playing the sound and firing the entry event.
     */
    private static final int DEFAULT_TIME = 300;
    private static final int START_SHAKE = 0;
    private static final int END_SHAKE = 1;

    private boolean isShaking = false;

    private Context mContext;

    private SensorManager mSensorManager;

    private Sensor mAccelerometerSensor;

    private ShakeHandler mHandler;

    private ShakeRunnable rockRunnable;

    private SoundPool mSoundPool;

    private int mRockSoundId;

    private RockManager() {
        mContext = AppConfig.getInstance().getContext();
        mHandler = new ShakeHandler(Looper.getMainLooper());
        rockRunnable = new ShakeRunnable();
        // The pool plays at most one stream. load runs asynchronously and returns the id that
        // START_SHAKE plays.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mRockSoundId = mSoundPool.load(mContext, R.raw.yaoyiyao, 1);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public static final class InstanceHolder {
        public static final RockManager instance = new RockManager();

        public static RockManager getInstance() {
            return instance;
        }
    }

    public static RockManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public class ShakeHandler extends Handler {
        public ShakeHandler(Looper lo) {
            super(lo);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SHAKE:
                    mSoundPool.play(mRockSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    // END_SHAKE is delayed, so the entry event fires 300 ms after the sound
                    // starts.
                    mHandler.sendEmptyMessageDelayed(END_SHAKE, DEFAULT_TIME);
                    break;
                case END_SHAKE:
                    isShaking = false;
                    if (AppConfig.getInstance().getEntryListener() != null) {
                        AppConfig.getInstance().getEntryListener().onEntryZnkf();
                    }
                    break;
            }
        }
    }

    public class ShakeRunnable implements Runnable {

        public ShakeRunnable() {

        }

        @Override
        public void run() {
            if (AppConfig.getInstance().isRockSwitchOn()) {
                mHandler.sendEmptyMessage(START_SHAKE);
            } else {
                // With the switch off, the flag is cleared here, because no END_SHAKE will come to
                // clear it.
                isShaking = false;
            }
        }
    }

    /**
     * 注册重力感应器
     */
    public void registerListener() {
        // When the service mode is 1, nothing is registered; unregisterListener makes the same
        // check.
        if (AppConfig.getInstance().getServiceMode() == 1)
            return;

        boolean openRockSwitch = AppConfig.getInstance().isRockSwitchOn();
        ZnkfLog.d(TAG, "SP_ROCK_SWITCH_STATUS:" + openRockSwitch);
        if (openRockSwitch) {
            ZnkfLog.d(TAG, "register accelerator");
            if (mSensorManager != null) {
                mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // getDefaultSensor returns null on devices without an accelerometer; then no
                // listener is registered.
                if (mAccelerometerSensor != null) {
                    mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    public void unregisterListener() {
        if (AppConfig.getInstance().getServiceMode() == 1)
            return;
        ZnkfLog.d(TAG, "unregister accelerator:" + (mSensorManager != null));
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Drops any pending START_SHAKE or END_SHAKE. Resetting the flag matters because a dropped
     * END_SHAKE would otherwise leave shake detection blocked.
     */
    public void recycleRes() {
        mHandler.removeCallbacksAndMessages(null);
        isShaking = false;
    }
}
