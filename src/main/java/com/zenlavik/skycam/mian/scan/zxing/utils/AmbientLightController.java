/*
 * Listens to the default light sensor between start and stop and turns each reading into a torch
 * call on the CameraController passed to start; readings up to 45 lux switch it on, 450 lux and
 * above switch it off.
 */
package com.zenlavik.skycam.mian.scan.zxing.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenlavik.skycam.mian.scan.zxing.camera.CameraController;

/**
 * Switches the torch by the light sensor while the scanner runs: on in the dark, off in bright
 * light, unchanged in between.
 */
public final class AmbientLightController implements SensorEventListener {

    /**
     * The gap up to BRIGHT_ENOUGH_LUX keeps the torch from flickering: after 30 lux turns it on, a
     * reading of 200 leaves it on until one reaches 450.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraController cameraManager;

    public AmbientLightController(Context context) {
        this.context = context;
    }

    public void start(CameraController cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // With no light sensor nothing registers, and this class never switches the torch.
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        // Events already queued then see null and are ignored.
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float lux = sensorEvent.values[0];
        if (cameraManager == null) {
            return;
        }
        if (lux <= TOO_DARK_LUX) {
            cameraManager.setTorch(true);
        } else if (lux >= BRIGHT_ENOUGH_LUX) {
            cameraManager.setTorch(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The accuracy does not change the decision.
    }
}
