/*
 * STAND-IN for the SDK's native liveness detector (a native library that cannot be had here). It
 * judges no face: it computes its answers from its input. init() loads it; verifyInit(context, n)
 * answers 100 with data made from the context and n when n > 0; detect(frame) counts the frames of
 * a detection to n and, at 100, writes them as the recording that
 * EsLivingDetectionManager.getLivingDetectVideo looks for and answers that recording's MD5 as data.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.device.ByteUtils;
import com.valmeza.livingdetection.device.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EsLivingDetection {
    private static boolean loaded;
    private static Context context;
    private static int frameNum;
    private static int count;
    private static ByteArrayOutputStream recording = new ByteArrayOutputStream();

    public static synchronized void init() {
        loaded = true;
    }

    public static synchronized LDTResult verifyInit(Context ctx, int frame_num) {
        context = ctx;
        frameNum = frame_num;
        restart();
        if (frame_num <= 0) return new LDTResult(0, "采集帧数须大于0: " + frame_num, "");
        return new LDTResult(100, "环境检测通过", ctx.getPackageName() + ";frames=" + frame_num);
    }

    public static synchronized LDTResult detect(Bitmap frame) {
        if (!loaded || frameNum <= 0) return new LDTResult(0, "检测器未初始化", "");
        frame.compress(Bitmap.CompressFormat.PNG, 100, recording);
        int process = ++count * 100 / frameNum;
        if (process < 100) return new LDTResult(process, "请保持面部在框内", "");
        String md5 = HashUtils.HashAlgorithm.MD5.getAlgorithm();
        try {
            String data = "frames=" + count + ";md5=" + ByteUtils.toHexString(HashUtils.digest(md5, recording.toByteArray()));
            String name = ByteUtils.toHexString(HashUtils.digest(md5, Base64.decode(EsLivingDetectionManager._token, Base64.DEFAULT))) + ".es";
            try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name))) {
                recording.writeTo(out);
            }
            return new LDTResult(100, "检测完成", data);
        } catch (Exception e) {
            return new LDTResult(0, "录像保存失败: " + e.getMessage(), "");
        } finally {
            restart();
        }
    }

    private static void restart() {
        count = 0;
        recording = new ByteArrayOutputStream();
    }
}
