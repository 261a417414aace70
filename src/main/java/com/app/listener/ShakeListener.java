/*
 * Detects shakes from the accelerometer. start registers this object with the SensorManager, and
 * stop unregisters it. onSensorChanged turns each reading into the acceleration above gravity. It
 * calls the callback when that value passes the threshold and the last shake was more than a
 * second ago. The listening flag keeps start from registering twice and tells stop whether there
 * is anything to unregister.
 */
package com.app.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：start 后监听加速度传感器，手机被用力摇动时通知 ShakeCallback（两次通知至少相隔一秒），stop 停止监听。
 * 没有加速度传感器的设备上什么也不做
 */
public class ShakeListener implements SensorEventListener {
    /** 去掉重力后的加速度超过这个值（m/s²）算一次摇动 */
    private static final float SHAKE_THRESHOLD = 15f;
    /**
     * Shakes that come closer together than this in milliseconds are ignored.
     */
    private static final long MIN_INTERVAL_MS = 1000;

    public interface ShakeCallback {
        void onShake();
    }

    private final SensorManager sensorManager;
    private ShakeCallback callback;
    private boolean listening = false;
    private long lastShakeTime = 0;

    public ShakeListener(Context context) {
        // The application context is used, so this object holds no reference to an Activity.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCallback(ShakeCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (listening || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // listening takes the result of registerListener, so a failed registration leaves
            // start free to try again.
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (listening && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Reset even when nothing was registered, so a later start always attempts registration.
        listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the magnitude minus gravity: a phone at rest reads about 9.81 and gives about 0.
        // A reading of (20, 5, 10) gives sqrt(525) ≈ 22.9, and 22.9 − 9.81 ≈ 13.1 is below 15, so
        // it is no shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first strong reading always counts; the time is
        // updated even when no callback is set.
        if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > MIN_INTERVAL_MS) {
            lastShakeTime = now;
            if (callback != null) {
                callback.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
