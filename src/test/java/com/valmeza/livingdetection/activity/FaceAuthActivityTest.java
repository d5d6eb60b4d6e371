/*
 * Drives the face-auth screen through its outcomes with ScreenPlay: success after the configured
 * frames, denied permission, back button, timeout, detector error, and a camera that cannot be
 * opened. Each test starts a detection the same way and then expects exactly one result with a
 * given code. The success test also checks the progress ring, the status text, the one-second
 * close and the recording left for the token.
 */
package com.valmeza.livingdetection.activity;

import static android.os.Looper.getMainLooper;
import static com.valmeza.livingdetection.activity.ScreenPlay.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.widget.CircularProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceAuthActivityTest {
    private static final String TOKEN = "ZmFjZS10b2tlbg==";

    private final EsLivingDetectionManager manager = new EsLivingDetectionManager(app());
    private final List<EsLivingDetectResult> results = new ArrayList<>();

    /**
     * Permissions and camera are set up before the screen opens; verifyInit(3) makes the detector
     * finish on the third frame (3 * 100 / 3 = 100).
     */
    private ActivityController<FaceAuthActivity> start(boolean granted, boolean camera) {
        if (granted) ScreenPlay.grantPermissions();
        if (camera) ScreenPlay.frontCamera();
        EsLivingDetectionManager.Init();
        manager.verifyInit(3);
        manager.startLivingDetect(TOKEN, results::add);
        return ScreenPlay.openScreen();
    }

    private EsLivingDetectErrorCode onlyResult() {
        // Exactly one result: any second report from the screen fails the test.
        assertEquals(1, results.size());
        return results.get(0).getCode();
    }

    @Test
    public void oneDetectionAtATimeReachingHundredSucceedsThenClosesAndLeavesTheVideo() throws Exception {
        FaceAuthActivity activity = start(true, true).get();
        manager.startLivingDetect(TOKEN, results::add);
        // A second start while one is running is answered at once with this message, which is
        // removed so only the screen's result remains.
        assertEquals("活体检测正在执行", results.remove(0).getMsg());
        ScreenPlay.surfaceAvailable(activity);
        ViewGroup.LayoutParams preview = activity.findViewById(R.id.texture_preview).getLayoutParams();
        // The preview is laid out square.
        assertEquals(preview.width, preview.height);
        ScreenPlay.framesUntilResult(activity, results);

        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, onlyResult());
        assertEquals(TOKEN, results.get(0).getToken());
        // Data as the detector answers at 100: the frame count and the MD5 of the recorded frames.
        assertTrue(results.get(0).getData().startsWith("frames=3;md5="));
        // Runs what is pending on the main looper before the ring and status text are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(100f, ((CircularProgressView) activity.findViewById(R.id.m_CircularProgressView)).getProgress(), 0f);
        assertEquals("前端活体检测完成", ((TextView) activity.findViewById(R.id.tv_face_status)).getText().toString());
        // Still open right after success; it closes only once a second has passed.
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());

        String video = manager.getLivingDetectVideo(TOKEN);
        assertTrue(video.endsWith(".mp4") && new File(video).exists());
        // Another token has no recording.
        assertNull(manager.getLivingDetectVideo("b3RoZXI="));

        manager.startLivingDetect(TOKEN, results::add);
        // After the first detection has ended, a new start opens the screen again.
        assertEquals(FaceAuthActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionReportsItAndCloses() {
        FaceAuthActivity activity = start(false, true).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both requested permissions denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, onlyResult());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonCancels() {
        ActivityController<FaceAuthActivity> controller = start(true, true);
        controller.get().findViewById(R.id.btn_back).performClick();
        // The cancel result is expected once the screen is paused and stopped after the back
        // click.
        controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_CANCLE, onlyResult());
    }

    @Test
    public void frameAfterThirtySecondsTimesOut() throws Exception {
        FaceAuthActivity activity = start(true, true).get();
        ScreenPlay.surfaceAvailable(activity);
        // Moves the start time 31 seconds back, so the first frame already falls past the
        // thirty-second limit.
        activity.startTime -= 31000;
        ScreenPlay.framesUntilResult(activity, results);
        assertEquals(EsLivingDetectErrorCode.ELD_TIMEOUT, onlyResult());
    }

    @Test
    public void detectorErrorReportsAnException() throws Exception {
        FaceAuthActivity activity = start(true, true).get();
        // Resets the detector with zero frames after the screen opened, so each detect answers 0
        // and the screen reports an exception.
        manager.verifyInit(0);
        ScreenPlay.surfaceAvailable(activity);
        ScreenPlay.framesUntilResult(activity, results);
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, onlyResult());
    }

    @Test
    public void cameraThatCannotBeOpenedReportsOnlyAnException() {
        // No camera is registered, so openCamera fails and the error is the only result, even
        // after the screen stops.
        ActivityController<FaceAuthActivity> controller = start(true, false);
        ScreenPlay.surfaceAvailable(controller.get());
        controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, onlyResult());
    }
}
