/*
 * Outcome codes an EsLivingDetectResult carries for one detection request.
 */
package com.valmeza.livingdetection.constants;

public enum EsLivingDetectErrorCode {
    ELD_SUCCESS,
    ELD_FAILED,
    ELD_EXCEPTION,
    ELD_PERMISSION,
    ELD_TIMEOUT,
    ELD_CANCLE
}
