/*
 * Drives a living-detection session from outside the UI. Init starts the native detector in the
 * background, verifyInit runs a blocking environment check, and startLivingDetect opens
 * FaceAuthActivity and forwards its result. The token given to startLivingDetect is stored
 * statically for that activity and set as the log business id. getLivingDetectVideo later hashes
 * the same token to find the video file and rename it.
 */
package com.valmeza.livingdetection;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.device.ByteUtils;
import com.valmeza.livingdetection.device.HashUtils;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.LogManager;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class EsLivingDetectionManager {
    private Context context;
    /**
     * Rejects overlapping starts on this instance; it is cleared only after the wrapped callback
     * has returned.
     */
    private boolean isRunning = false;

    /**
     * Token of the last accepted startLivingDetect; FaceAuthActivity copies it into a successful result.
     */
    public static String _token;

    public EsLivingDetectionManager(Context context) {
        this.context = context;
    }

    //异步执行
    public static void Init() {
        // Returns at once, and nothing here signals when EsLivingDetection.init() has finished.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                EsLivingDetection.init();
            }
        });
    }

    /**
     * 设置是否开启日志上传
     *
     * @param flag true 开启，会上传sdk日志。false 不开启
     */
    public void setUploadLogFlag(boolean flag) {
        LogManager.init(context, flag);
    }

    //环境检测接口
    public EsLivingDetectResult verifyInit(int frame_num) {
        EsLivingDetectResult result = new EsLivingDetectResult();
        LDTResult ldtResult = EsLivingDetection.verifyInit(context, frame_num);
        // Only a process of exactly 100 is success; any other value, including one above 100,
        // gives ELD_FAILED with the native message and data passed through.
        if (ldtResult.process == 100)
            result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, ldtResult.msg, ldtResult.data);
        else
            result.initWithCode(EsLivingDetectErrorCode.ELD_FAILED, ldtResult.msg, ldtResult.data);
        return result;
    }

    //开始前端活体检测
    public void startLivingDetect(String token, final EsLivingDetectCallback callback) {
        // A start while one is pending gets ELD_FAILED at once and leaves the pending token alone.
        // Because isRunning clears only after the caller's onFinish returns, a restart made from
        // inside that callback is rejected too.
        if (isRunning) {
            EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_FAILED, "活体检测正在执行", "");
            callback.onFinish(result);
            return;
        }
        _token = token;

        LogManager.setBusinessId(token);			//设置token，日志上传使用

        isRunning = true;
        FaceAuthActivity.startFaceAuthActivity(context, new EsLivingDetectCallback() {
            @Override
            public void onFinish(EsLivingDetectResult result) {
                callback.onFinish(result);
                isRunning = false;
            }
        });
    }

    //获取活体检测视频
    public String getLivingDetectVideo(String token) {
        String videoPath = null;

        try {
            // The file name is the hex MD5 of the Base64-decoded token plus .es, in the app's
            // external Movies directory.
            byte[] md5data = HashUtils.digest(HashUtils.HashAlgorithm.MD5.getAlgorithm(), Base64.decode(token, Base64.DEFAULT));
            String md5_str = ByteUtils.toHexString(md5data);

            String filename = md5_str + ".es";
            String path = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "/" + filename;
            File f = new File(path);
            if (f.exists()) {
                // Cutting two characters keeps the dot: .../abc.es becomes .../abc. and then
                // .../abc.mp4.
                String sub = path.substring(0, path.length() - 2);
                sub = sub+"mp4";
                File new_f = new File(sub);
                f.renameTo(new_f);
                videoPath = new_f.getPath();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null when no .es file exists or MD5 is unavailable. A repeat call after a successful
        // rename finds no .es file and so also returns null.
        return videoPath;
    }

}
