/*
 * STAND-IN for the hybrid-app runtime's WeChat Pay callback activity (a host program and a payment
 * service, not rebuilt here). It takes the intent WeChat opened it with, always answers unpaid
 * (RESULT_CANCELED) and closes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
