/*
 * Adds no code; payment callback handling is inherited entirely from AbsWXPayCallbackActivity.
 */
package com.torvotec.android.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
