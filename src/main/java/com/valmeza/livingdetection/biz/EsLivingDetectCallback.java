package com.valmeza.livingdetection.biz;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;

/**
 * Receives the result of one living detection.
 */
public interface EsLivingDetectCallback {
    void onFinish(EsLivingDetectResult result);
}
