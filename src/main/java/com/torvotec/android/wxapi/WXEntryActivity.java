/*
 * Adds no code; every callback behavior is inherited from AbsWXCallbackActivity.
 */
package com.torvotec.android.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
