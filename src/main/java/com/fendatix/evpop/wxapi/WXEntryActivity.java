package com.fendatix.evpop.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信回调界面(若使用微信分享,该Activity必须声明在AndroidManifest.xml中)
 */
public class WXEntryActivity extends WXCallbackActivity {}
