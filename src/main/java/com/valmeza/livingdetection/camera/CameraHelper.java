/*
 * Drives one camera preview through Camera2 and feeds its frames to the detector. start registers
 * this helper as the view's surface listener and opens the camera once the surface exists.
 * openCamera works out mirroring, display orientation and preview size, and on open startPreview
 * binds the view's surface to a repeating preview request. Camera and session callbacks run on the
 * main looper and write cameraDevice and captureSession, which stop closes and clears. While
 * cameraDevice is set, every surface update becomes a bitmap queued on a static single-thread
 * executor, which calls onPreview and then onStatus with the detector's answer.
 */
package com.valmeza.livingdetection.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.valmeza.livingdetection.jni.EsLivingDetection;

import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Opens one camera with Camera2 and previews it on a TextureView. Each preview update's bitmap goes
 * to onPreview and to the detector on one background thread, in order, and the detector's result
 * to onStatus.
 */
public class CameraHelper implements TextureView.SurfaceTextureListener {
    /**
     * Static, so every helper shares one worker thread: frames are handled one at a time in the
     * order they were queued, even across helpers.
     */
    private static final Executor FRAMES = Executors.newSingleThreadExecutor();

    //相机回调在主线程
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final CameraListener cameraListener;
    private final String specificCameraId;
    private final Context context;
    private final TextureView previewDisplayView;
    private final Point previewViewSize;
    private final int rotation;

    /**
     * Guards start against a second registration; stop clears it so the helper can be started
     * again.
     */
    private boolean started;
    /**
     * Non-null from onOpened until stop; onSurfaceTextureUpdated takes frames only while it is
     * set.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;

    private CameraHelper(Builder builder) {
        cameraListener = builder.cameraListener;
        specificCameraId = builder.specificCameraId;
        context = builder.context;
        previewDisplayView = builder.previewDisplayView;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
    }

    //能否打开该摄像头
    public static boolean isCameraCanUse(int cameraId) {
        // Uses the legacy Camera API by integer id; any RuntimeException while opening, such as a
        // busy or absent camera, counts as not usable.
        try {
            Camera.open(cameraId).release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public synchronized void start() {
        if (started) return;
        started = true;
        previewDisplayView.setSurfaceTextureListener(this);
        // The listener is set first, so if the surface is not ready yet, onSurfaceTextureAvailable
        // opens the camera later.
        if (previewDisplayView.isAvailable()) openCamera();
    }

    public synchronized void stop() {
        started = false;
        if (captureSession != null) captureSession.close();
        if (cameraDevice != null) cameraDevice.close();
        captureSession = null;
        cameraDevice = null;
        // Called even when nothing was open, so the listener may hear of closing more than once.
        cameraListener.onCameraClosed();
    }

    private void openCamera() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(specificCameraId);
            final boolean isMirror = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // The quarter-turn rotation is added for the front lens and subtracted for the back
            // one. Front lens, sensor 270, rotation 0: (360 - 270) % 360 = 90. Back lens, sensor
            // 90, rotation 1: (90 - 90 + 360) % 360 = 0.
            final int displayOrientation = isMirror ? (360 - (sensorOrientation + rotation * 90) % 360) % 360
                    : (sensorOrientation - rotation * 90 + 360) % 360;
            // The supported size whose area is nearest the preview view's.
            Size previewSize = null;
            int viewArea = previewViewSize.x * previewViewSize.y;
            for (Size size : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class)) {
                // The strict less-than keeps the earlier size on a tie. With a 240x240 view (area
                // 57600), 640x480 is off by 249600 and 240x240 by 0, so 240x240 wins.
                if (previewSize == null || Math.abs(size.getWidth() * size.getHeight() - viewArea)
                        < Math.abs(previewSize.getWidth() * previewSize.getHeight() - viewArea)) previewSize = size;
            }
            final Size chosenSize = previewSize;
            manager.openCamera(specificCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Set before the session is configured, so surface updates are forwarded to
                    // the detector from here on.
                    cameraDevice = camera;
                    startPreview(camera, chosenSize, displayOrientation, isMirror);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    stop();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    // stop runs first, so the listener gets onCameraClosed before onCameraError.
                    stop();
                    cameraListener.onCameraError(new Exception("摄像头错误: " + error));
                }
            }, handler);
        } catch (Exception e) {
            cameraListener.onCameraError(e);
        }
    }

    private void startPreview(final CameraDevice camera, final Size previewSize, final int displayOrientation, final boolean isMirror) {
        try {
            SurfaceTexture texture = previewDisplayView.getSurfaceTexture();
            // Sizes the texture's buffers to the chosen preview size. The same surface is the
            // session's only output and the request's target; Camera2 requires a request target to
            // be one of the session's outputs.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Kept so stop can close it.
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(request.build(), null, handler);
                        // Reported as opened only after the repeating request was accepted; a
                        // failure here goes to onCameraError instead.
                        cameraListener.onCameraOpened(camera, specificCameraId, previewSize, displayOrientation, isMirror);
                    } catch (Exception e) {
                        cameraListener.onCameraError(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    cameraListener.onCameraError(new Exception("预览配置失败"));
                }
            }, handler);
        } catch (Exception e) {
            cameraListener.onCameraError(e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stop();
        // True tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (cameraDevice == null) return;
        // The frame is read from the view here, before queuing, so the worker gets a bitmap rather
        // than the live view.
        final Bitmap frame = previewDisplayView.getBitmap();
        FRAMES.execute(new Runnable() {
            @Override
            public void run() {
                // onPreview sees the frame before the detector does; both calls run on the worker
                // thread.
                cameraListener.onPreview(frame);
                cameraListener.onStatus(EsLivingDetection.detect(frame));
            }
        });
    }

    /**
     * Fields are not checked at build time; rotation defaults to 0 quarter turns.
     */
    public static final class Builder {
        private CameraListener cameraListener;
        private String specificCameraId;
        private Context context;
        private TextureView previewDisplayView;
        private Point previewViewSize;
        private int rotation;

        public Builder cameraListener(CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(String specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder previewOn(TextureView previewDisplayView) {
            this.previewDisplayView = previewDisplayView;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
