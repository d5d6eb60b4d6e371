/*
 * Checks two manager behaviours under Robolectric. First, verifyInit's code and data for a
 * positive and a zero frame count. Second, that the debug log file is written, with the detection
 * token as business id, only while the upload-log flag is on.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.util.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<EsLivingDetectResult> results = new ArrayList<>();

    @Test
    public void verifyInitSucceedsWithDataOnlyForAPositiveFrameCount() {
        EsLivingDetectionManager manager = new EsLivingDetectionManager(app);
        EsLivingDetectResult ok = manager.verifyInit(5);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, ok.getCode());
        // The detector's data is the package name plus the frame count, as
        // EsLivingDetection.verifyInit builds it.
        assertEquals("com.torvotec.android;frames=5", ok.getData());
        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, manager.verifyInit(0).getCode());
    }

    @Test
    public void uploadLogKeepsDebugLinesWithTheBusinessIdOnlyWhileOn() throws Exception {
        File log = new File(app.getFilesDir(), LogManager.LOG_FILE);
        EsLivingDetectionManager off = new EsLivingDetectionManager(app);
        off.setUploadLogFlag(false);
        off.startLivingDetect("b2Zm", results::add);
        // With the flag off LogManager has no file, so none is created.
        assertFalse(log.exists());

        EsLivingDetectionManager on = new EsLivingDetectionManager(app);
        on.setUploadLogFlag(true);
        on.startLivingDetect("b24=", results::add);
        // Turned off again so later writes in this run go nowhere; the expected line is the token,
        // a space, then the message.
        on.setUploadLogFlag(false);
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("b24= FaceAuthActivity startFaceAuthActivity"));
    }
}
