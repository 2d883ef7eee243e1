/*
 * A one-method interface; any camera class giving a framing Rect can serve the viewfinder.
 */
package com.zenlavik.skycam.mian.scan.zxing.camera;

import android.graphics.Rect;

/**
 * What the viewfinder needs of the camera: the scan square on screen, null while no camera is open.
 */
public interface CameraManager {

    Rect getFramingRect();
}
