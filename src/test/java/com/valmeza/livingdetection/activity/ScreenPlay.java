/*
 * Test helpers that act as the system for the face-auth screen. They grant permissions, add one
 * front camera and open the activity the SDK asked for. They also trigger the surface and frame
 * callbacks a real TextureView would, idling the main looper so posted work runs.
 */
package com.valmeza.livingdetection.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;

import com.ifaa.esfaceauth.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.List;

/** Plays the system and the front camera for the face-auth screen under Robolectric. */
public final class ScreenPlay {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void frontCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // A sensor at 270 on a front lens gives CameraHelper a display orientation of 90 at
        // rotation 0.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // CameraHelper picks the size whose area is nearest the preview view's.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).addOutputSize(new Size(240, 240)).build());
        // Registered under id "1".
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("1", characteristics);
    }

    /** The system opens the screen that startLivingDetect asked for. */
    public static ActivityController<FaceAuthActivity> openScreen() {
        // Takes the intent startLivingDetect queued and runs the activity through create, start
        // and resume.
        return Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
    }

    /** The preview's SurfaceTexture becomes available. */
    public static void surfaceAvailable(FaceAuthActivity activity) {
        TextureView view = activity.findViewById(R.id.texture_preview);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Robolectric draws nothing, so the listener is called directly; idling then runs the
        // camera callbacks posted to the main looper.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        shadowOf(getMainLooper()).idle();
    }

    /** Preview frames, one every 20 ms, until the screen reports a result. */
    public static void framesUntilResult(FaceAuthActivity activity, List<?> results) throws InterruptedException {
        TextureView view = activity.findViewById(R.id.texture_preview);
        // At most 200 frames, about four seconds of sleeps; the loop stops as soon as any result
        // is listed.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            view.getSurfaceTextureListener().onSurfaceTextureUpdated(view.getSurfaceTexture());
            // The pause lets the frame worker thread run before the main looper is idled.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
