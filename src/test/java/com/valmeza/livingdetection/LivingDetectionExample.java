/*
 * Walks one detection from end to end. It initialises, checks the environment, and starts a
 * detection with a callback that collects and prints each result. It then lets the played system
 * open the screen and feed frames until a result arrives, and finally prints the recording path
 * for the token.
 */
package com.valmeza.livingdetection;

import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.activity.ScreenPlay;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK as its caller uses it, under Robolectric, which plays the front camera and its frames.
 * Run: mvn test -Dtest=LivingDetectionExample
 */
@RunWith(RobolectricTestRunner.class)
public class LivingDetectionExample {
    private static void print(String call, EsLivingDetectResult result) {
        System.out.println(call + ": " + result.getCode() + " msg=" + result.getMsg() + " data=" + result.getData() + " token=" + result.getToken());
    }

    @Test
    public void run() throws Exception {
        String token = "ZXhhbXBsZS10b2tlbg==";
        EsLivingDetectionManager.Init();
        EsLivingDetectionManager manager = new EsLivingDetectionManager(ScreenPlay.app());
        manager.setUploadLogFlag(true);
        // With a frame count of 5, detection reaches 100 on the fifth frame (5 * 100 / 5).
        print("verifyInit", manager.verifyInit(5));

        final List<EsLivingDetectResult> results = new ArrayList<>();
        manager.startLivingDetect(token, result -> {
            results.add(result);
            print("startLivingDetect", result);
        });
        // Permissions and camera must be in place before the screen opens, and the surface before
        // any frame.
        ScreenPlay.grantPermissions();
        ScreenPlay.frontCamera();
        FaceAuthActivity screen = ScreenPlay.openScreen().get();
        ScreenPlay.surfaceAvailable(screen);
        ScreenPlay.framesUntilResult(screen, results);

        System.out.println("getLivingDetectVideo: " + manager.getLivingDetectVideo(token));
    }
}
