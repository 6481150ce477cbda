/*
 * Declares an activity whose behavior all comes from the inherited callback activity.
 */
package com.dream.ttxs.daxuewen.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
