/*
 * STAND-IN for the hybrid-app runtime's WeChat share/sign-in callback activity (a host program,
 * not rebuilt here). It takes the intent WeChat opened it with and closes.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
