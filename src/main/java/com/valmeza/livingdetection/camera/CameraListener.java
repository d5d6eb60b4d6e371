/*
 * Callbacks from CameraHelper: opened after the preview request runs, with size, orientation and
 * mirroring; each frame and its detector answer off the UI thread; closed; and errors.
 */
package com.valmeza.livingdetection.camera;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraDevice;
import android.util.Size;

import com.valmeza.livingdetection.jni.LDTResult;

public interface CameraListener {
    void onCameraOpened(CameraDevice camera, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    //预览帧，在非UI线程回调
    void onPreview(Bitmap preview);

    //检测器对预览帧的结果，在非UI线程回调
    void onStatus(LDTResult ldtResult);

    void onCameraClosed();

    void onCameraError(Exception e);
}
