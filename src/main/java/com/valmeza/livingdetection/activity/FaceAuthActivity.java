/*
 * Runs the on-screen front-camera check and reports its outcome through the static callback set by
 * startFaceAuthActivity. Setup is ordered: onCreate waits for the first layout pass,
 * onGlobalLayout sizes the round preview and obtains permissions, and only then does initCamera
 * build and start CameraHelper with this activity as listener. Status frames reach onStatus and
 * are handled on the main thread, where they either update the ring and text or end the session.
 * isCheck marks a live session: close clears it, stops the camera and finishes a second later, and
 * onStop reports a cancel while it is still set.
 */
package com.valmeza.livingdetection.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.camera.CameraHelper;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.widget.CircularProgressView;
import com.valmeza.livingdetection.widget.RoundTextureView;
import com.ifaa.esfaceauth.R;

public class FaceAuthActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener, CameraListener {
    // 授权请求码
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    // 请求授权数组
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.CAMERA
            ,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //回调接口
    private static EsLivingDetectCallback esLivingDetectCallback;

    // 打开相机ID
    private static final String CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT + "";
    // 打开的预览
    private RoundTextureView textureView;
    private TextView textView;
    /**
     * Null until initCamera builds it, which is why onResume and close check it before use.
     */
    private CameraHelper cameraHelper;
    private ImageButton btn_back;
    // 显示识别回调内容
    private ImageView callback_image;

    // 环形进度条
    CircularProgressView m_CircularProgressView;
    // 超时设置值
    long OVER_TIME = 30000;
    // 开始时间
    long startTime;
    // 相机启动状态
    private boolean isCheck = true;

    // 环形体检动画执行的时间
    int progressAnimationTime = 500;

    Bitmap backInversedBitmap = null;

    /**
     * 启动FaceAuthActivity
     *
     * @param context 启动Activity的context
     */
    public static void startFaceAuthActivity(Context context, EsLivingDetectCallback callback) {
        MyLog.debug("FaceAuthActivity startFaceAuthActivity");
        Intent intent = new Intent(context, FaceAuthActivity.class);
        // NEW_TASK lets a non-Activity context, such as an application context, start this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Any earlier callback is replaced here and stops receiving results.
        esLivingDetectCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.debug("FaceAuthActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_living_auth);
        //保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //锁定当前屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // initView only registers the layout listener; camera work waits for onGlobalLayout
        // because it needs the preview's measured size.
        initView();
    }

    /**
     * 检查权限
     *
     * @param neededPermissions 需要的权限
     * @return 是否获取到权限
     */
    protected boolean checkPermissions(String[] neededPermissions) {
        MyLog.debug("BaseActivity checkPermissions");
        //判断当前权限
        if (neededPermissions == null || neededPermissions.length == 0) {
            // A null or empty permission list counts as granted.
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            // The &= keeps checking every permission instead of stopping early; a single denial
            // makes the result false.
            allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * 权限申请回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MyLog.debug("BaseActivity onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves isAllGranted true, so the request is handled as
        // granted and initCamera runs.
        boolean isAllGranted = true;
        for (int grantResult : grantResults) {
            isAllGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        onRequestPermissionResult(requestCode, isAllGranted);
    }

    private void initView() {
        MyLog.debug("FaceAuthActivity initView");
        textureView = findViewById(R.id.texture_preview);
        // The listener fires once width and height are known from layout; onGlobalLayout removes
        // it again.
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        //在布局结束后才做初始化操作
        callback_image = findViewById(R.id.callback_image);

        m_CircularProgressView = findViewById(R.id.m_CircularProgressView);
        textView = findViewById(R.id.tv_face_status);

        //返回按键
        btn_back = findViewById(R.id.btn_back);
        textView.getPaint().setFakeBoldText(true);

        // finish leads to onStop, which reports ELD_CANCLE while isCheck is still true.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    void initCamera() {
        MyLog.debug("FaceAuthActivity initCamera");
        try {
            //判断前置摄像头是否可用
            boolean canUse = CameraHelper.isCameraCanUse(Integer.valueOf(CAMERA_ID));
            MyLog.debug("cameraCanUse ： "+canUse);

            // Reports ELD_EXCEPTION and closes the activity.
            if (!canUse) {
                EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION, "前置摄像头不可用", "");
                esLivingDetectCallback.onFinish(result);
                close();
                return;
            }

            // The preview size passed is the square layout size set in onGlobalLayout, for example
            // 810 x 810.
            cameraHelper = new CameraHelper.Builder().cameraListener(this).specificCameraId(CAMERA_ID)
                    .context(getApplicationContext()).previewOn(textureView)
                    .previewViewSize(new Point(textureView.getLayoutParams().width, textureView.getLayoutParams().height))
                    .rotation(getWindowManager().getDefaultDisplay().getRotation()).build();

            MyLog.debug("即将打开摄像头");
            cameraHelper.start();

            // The progress ring gets the same layout size as the preview so the two match.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_CircularProgressView.getLayoutParams();
            layoutParams.width = textureView.getLayoutParams().width;
            layoutParams.height = textureView.getLayoutParams().height;
            m_CircularProgressView.setLayoutParams(layoutParams);

            // Reset here so the 30000 ms timeout in onStatus counts from camera start, not from
            // activity creation.
            isCheck = true;
            startTime = System.currentTimeMillis();

        } catch (Exception ex) {
            EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION, "打开摄像头失败: " + ex.getMessage(), "");
            esLivingDetectCallback.onFinish(result);
            close();
        }

    }

    /**
     * 申请权限回调
     *
     * @param requestCode  requestCode
     * @param isAllGranted 是否获得权限
     */
    protected void onRequestPermissionResult(int requestCode, boolean isAllGranted) {
        MyLog.debug("FaceAuthActivity onRequestPermissionResult");
        // Results for any other request code are ignored.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (isAllGranted) {
                this.initCamera();
            } else {
                EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PERMISSION, "申请摄像头权限被拒绝", "");
                esLivingDetectCallback.onFinish(result);
                close();
            }
        }
    }

    /**
     * 在{@link #textureView}第一次布局完成后，去除该监听，并且进行相机的初始化
     */
    @Override
    public void onGlobalLayout() {
        MyLog.debug("FaceAuthActivity onGlobalLayout");
        // Removed first so the resize below, which causes another layout pass, does not rerun
        // camera setup.
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        // The preview becomes a square of three quarters of the smaller side: a 1080 x 1500 view
        // gives 1080 * 3 / 4 = 810 for both width and height.
        int wh = Math.min(textureView.getWidth(), textureView.getHeight());
        lp.width = wh * 3 / 4;
        lp.height = wh * 3 / 4;
        textureView.setLayoutParams(lp);
        textureView.turnRound();

        // 判断授权，并初始摄像头
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            this.initCamera();
        }
    }


    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraOpened(CameraDevice camera, String cameraId, final Size previewSize, final int displayOrientation, boolean isMirror) {
        MyLog.debug("FaceAuthActivity onCameraOpened");
        // Layout changes are posted to the UI thread, since this listener callback may arrive on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 设置预览等大小
                ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                // Height is fitted to the preview aspect, swapping axes for 90 or 270 degrees.
                // With width 810 and a 1280 x 720 preview, 0 degrees gives 810 * 720 / 1280 = 455
                // and 90 degrees gives 810 * 1280 / 720 = 1440.
                if (displayOrientation % 180 == 0) {
                    lp.height = lp.width * previewSize.getHeight() / previewSize.getWidth();
                } else {
                    lp.height = lp.width * previewSize.getWidth() / previewSize.getHeight();
                }

                textureView.setLayoutParams(lp);

                // 设置圆形预览半径
                int radius = Math.min(textureView.getWidth(), textureView.getHeight());
                radius = radius / 2;
                textureView.setRadius(radius);
                textureView.turnRound();
            }
        });
    }

    @Override
    public void onPreview(final Bitmap preview) {
    }

    @Override

    public void onStatus(final LDTResult ldtResult) {
        MyLog.debug("FaceAuthActivity onStatus");
        // Negative process values are dropped without touching the UI; all others are handed to
        // the main thread.
        if (isCheck) {
            if (ldtResult.process < 0)
                return;

            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Frames already queued when close() ran are dropped here too.
                    if (!isCheck) return;
                    EsLivingDetectResult result = new EsLivingDetectResult();
                    // Branch order matters: a failure (0) wins over the timeout, and the timeout
                    // wins over success. So a frame reaching 100 after 30000 ms is reported as
                    // ELD_TIMEOUT, and the timeout is tested only when a frame arrives.
                    if (ldtResult.process == 0) {
                        result.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, ldtResult.msg, "");
                        esLivingDetectCallback.onFinish(result);
                        close();
                    } else if (System.currentTimeMillis() - startTime > OVER_TIME) {     //超时
                        result.initWithCode(EsLivingDetectErrorCode.ELD_TIMEOUT, "检测超时, 超时时间为：" + OVER_TIME, "");
                        esLivingDetectCallback.onFinish(result);
                        close();
                    } else if (ldtResult.process >= 100) {
                        m_CircularProgressView.setProgress(100, progressAnimationTime);
                        textView.setText("前端活体检测完成");

                        result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, "前端活体检测完成", ldtResult.data);
                        result.setToken(EsLivingDetectionManager._token);
                        esLivingDetectCallback.onFinish(result);
                        close();
                    } else {
                        // Values between 0 and 100 only move the ring and show the native message.
                        m_CircularProgressView.setProgress(ldtResult.process, progressAnimationTime);
                        textView.setText(ldtResult.msg);
                    }
                }
            });

        }
    }

    @Override
    public void onCameraError(Exception e) {
        MyLog.debug("FaceAuthActivity onCameraError");
        // A camera error ends the session with ELD_EXCEPTION and the exception's message.
        EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION, e.getMessage(), "");
        esLivingDetectCallback.onFinish(result);
        close();
    }

    private void close(){
        // Clearing isCheck first makes onStatus and onStop ignore anything that arrives during the
        // delay before finish.
        isCheck = false;
        if (cameraHelper != null) cameraHelper.stop();
        //延迟关闭当前activity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FaceAuthActivity.this.finish();
            }
        }, 1000);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        /* 用户主动取消界面，需要返回给用户活体检测
        * 强制取消：按 return back
        * */
        if(isCheck) {
            EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_CANCLE, "用户主动取消", "");
            esLivingDetectCallback.onFinish(result);
            isCheck = false;
            close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cameraHelper is still null on the first resume because it is built after the first
        // layout; later resumes restart it.
        if (cameraHelper != null) cameraHelper.start();
    }
}
